/*
 * Holds a registration reply: a Message and the user id as an int, which reads 0 until set.
 */
package com.galvolia.entity;

public class RegisterEntity {
private String Message ;
private int UserID ;

public void setMessage(String Message) {
	this.Message = Message;
}

public void setUserID(int UserID) {
	this.UserID = UserID;
}

public String getMessage() {
	return Message;
}

public int getUserID() {
	return UserID;
}


}

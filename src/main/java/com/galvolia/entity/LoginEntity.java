/*
 * Holds a user id, a message text and an int Result code, each settable and readable.
 */
package com.galvolia.entity;

public class LoginEntity {
	private String UserId;
	private String Message;
	private int Result;
	public String getUserID() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public int getResult() {
		return Result;
	}
	public void setResult(int result) {
		Result = result;
	}
	
	
}

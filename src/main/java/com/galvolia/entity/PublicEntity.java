/*
 * Generic reply holder with only a numeric Result code and a Message text, each stored as given.
 */
package com.galvolia.entity;

//公共信息
public class PublicEntity {
	private int Result ;
	private String Message ;
	public void setMessage(String Message) {
		this.Message = Message;
	}
	public void setResult(int Result) {
		this.Result = Result;
	}
	public String getMessage() {
		return Message;
	}
	public int getResult() {
		return Result;
	}
}

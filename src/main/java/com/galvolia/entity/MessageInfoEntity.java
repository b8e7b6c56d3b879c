/*
 * A read-only reply for one message: Result and Message give the request status, and the other
 * four fields hold its title, post date, content and user name.
 */
package com.galvolia.entity;

/**
 * 消息详情
 */
public class MessageInfoEntity {

	private int Result;
	private String Message;
	private String Title;
	private String PostDate;
	private String Content;
	private String UserName;

	public int getResult() {
		return Result;
	}

	public String getMessage() {
		return Message;
	}

	public String getTitle() {
		return Title;
	}

	public String getPostDate() {
		return PostDate;
	}

	public String getContent() {
		return Content;
	}

	public String getUserName() {
		return UserName;
	}
}

package com.galvolia.entity;

/**
 * What the worker sees before delivering: the task or order and the employer.
 */
public class WitKeyPayEntity {
	/**
	 * There are only getters, so every field stays null (Result 0) until a reply is read in.
	 */
	private int Result;
	private String Message;
	private String Title;//任务或服务名称
	private String NickName;//雇主
	private String Phone;//联系电话
	private String UserId;//雇主ID

	public int getResult() {
		return Result;
	}
	public String getMessage() {
		return Message;
	}
	public String getTitle() {
		return Title;
	}
	public String getNickName() {
		return NickName;
	}
	public String getPhone() {
		return Phone;
	}
	public String getUserId() {
		return UserId;
	}
}

/*
 * Stores an int state paired with a text message for the nickname, and another such pair for the
 * ID card. It adds two boolean flags and a Result code. All are plain fields with accessors.
 */
package com.galvolia.entity;

/**
 * 获取用户跟新的状态
 */
public class UserInfoStatusEntity {
	
	
	private int NickNameState;
	private String NickNameStateMessge;
	/**
	 * Each state int and its message are set separately, and nothing here keeps the two
	 * consistent.
	 */
	private int IdCardState;
	private String  IdCardStateMessge;
	/**
	 * The boolean fields use is-prefixed getters, isMessageSate and isTaskState, while the other
	 * fields use get-prefixed getters.
	 */
	private boolean MessageSate;
	private boolean TaskState;
	private int Result;
	public int getNickNameState() {
		return NickNameState;
	}
	public void setNickNameState(int nickNameState) {
		NickNameState = nickNameState;
	}
	public String getNickNameStateMessge() {
		return NickNameStateMessge;
	}
	public void setNickNameStateMessge(String nickNameStateMessge) {
		NickNameStateMessge = nickNameStateMessge;
	}
	public int getIdCardState() {
		return IdCardState;
	}
	public void setIdCardState(int idCardState) {
		IdCardState = idCardState;
	}
	public String getIdCardStateMessge() {
		return IdCardStateMessge;
	}
	public void setIdCardStateMessge(String idCardStateMessge) {
		IdCardStateMessge = idCardStateMessge;
	}
	public boolean isMessageSate() {
		return MessageSate;
	}
	public void setMessageSate(boolean messageSate) {
		MessageSate = messageSate;
	}
	public boolean isTaskState() {
		return TaskState;
	}
	public void setTaskState(boolean taskState) {
		TaskState = taskState;
	}
	public int getResult() {
		return Result;
	}
	public void setResult(int result) {
		Result = result;
	}
	
	

}

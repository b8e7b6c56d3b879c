/*
 * Holds a status message, a set-status flag and a Result code, as plain fields with accessors.
 */
package com.galvolia.entity;

public class UserStatusEntity {//是否设置支付密码

	private String Message;

	private int SetStatus;//1是表示已经设置，0是表示未设置
	
	private int Result;//0是表示账气取钱失败，1是表示成功

	public String getMessage() {
		return Message;
	}

	/**
	 * Message is written through setIsMessage. The class has no method named setMessage.
	 */
	public void setIsMessage(String isMessage) {
		Message = isMessage;
	}

	public int getSetStatus() {
		return SetStatus;
	}

	public void setSetStatus(int setStatus) {
		SetStatus = setStatus;
	}

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}
	
	
	
}

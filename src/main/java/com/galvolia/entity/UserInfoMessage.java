/*
 * Holds a message count and a task-flow count, both as strings, plus a Result code.
 */
package com.galvolia.entity;

/**
 * 获取任务流程的数量
 */
public class UserInfoMessage {
	
	/**
	 * Both counts are strings. They must be parsed before any arithmetic, and they are null if
	 * never set.
	 */
	private String MessageNum;//消息的数量
	
	private String DealNum;//任务流程
	
	private int Result;//1是成功

	public String getMessageNum() {
		return MessageNum;
	}

	public void setMessageNum(String messageNum) {
		MessageNum = messageNum;
	}

	public String getDealNum() {
		return DealNum;
	}

	public void setDealNum(String dealNum) {
		DealNum = dealNum;
	}

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}
	

}

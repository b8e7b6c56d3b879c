/*
 * Holds int counters or flags for several trading and task areas, each with a getter and a setter,
 * plus a Result code and a Message. No field is computed from another and no range is enforced, so
 * each one reads 0 until it is set. Operation3 and Operation4 are declared before Operation1 and
 * Operation2, and their accessors follow that same order. Nothing in the class depends on this
 * order.
 */
package com.galvolia.entity;

public class TransactionNumberEntity {

	/**
	 * 是否有店铺权限
	 */
	private int IsShop;
	
	
	
	/**
	 * BuyService has no comment of its own. Like the other counters it is a plain int that
	 * defaults to 0.
	 */
	private int BuyService;
	/**
	 * 卖服务
	 */
	private int SellService;
	/**
	 * 接任务任务
	 */
	private int Operation3;

	/**
	 * 接任务任务
	 */
	private int Operation4;

	/**
	 * 简历
	 */
	private int Operation1;

	/**
	 * 擂台
	 */
	private int Operation2;

	/**
	 * 发布任务
	 */
	private int PublishTask;

	/**
	 * 接任务任务
	 */
	private int ParticipatTask;

	/**
	 * Result and Message are stored as given, and this class does not interpret them.
	 */
	private int Result;

	private String Message;

	public int getIsShop() {
		return IsShop;
	}

	public void setIsShop(int isShop) {
		IsShop = isShop;
	}

	public int getBuyService() {
		return BuyService;
	}

	public void setBuyService(int buyService) {
		BuyService = buyService;
	}

	public int getSellService() {
		return SellService;
	}

	public void setSellService(int sellService) {
		SellService = sellService;
	}

	public int getOperation3() {
		return Operation3;
	}

	public void setOperation3(int operation3) {
		Operation3 = operation3;
	}

	public int getOperation4() {
		return Operation4;
	}

	public void setOperation4(int operation4) {
		Operation4 = operation4;
	}

	public int getOperation1() {
		return Operation1;
	}

	

	public void setOperation1(int operation1) {
		Operation1 = operation1;
	}

	public int getOperation2() {
		return Operation2;
	}

	public void setOperation2(int operation2) {
		Operation2 = operation2;
	}

	public int getPublishTask() {
		return PublishTask;
	}

	public void setPublishTask(int publishTask) {
		PublishTask = publishTask;
	}

	public int getParticipatTask() {
		return ParticipatTask;
	}

	public void setParticipatTask(int participatTask) {
		ParticipatTask = participatTask;
	}

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

}

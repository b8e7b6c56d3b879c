/*
 * A read-only reply with only getters; Result and Message give the recharge request's status next
 * to OrderNumber.
 */
package com.galvolia.entity;

/**
 * 充值订单：银联时OrderNumber为交易流水号(tn)，微信时为支付参数的JSON文本
 */
public class RechargeEntity {

	private int Result;
	private String Message;
	private String OrderNumber;

	public int getResult() {
		return Result;
	}

	public String getMessage() {
		return Message;
	}

	public String getOrderNumber() {
		return OrderNumber;
	}
}

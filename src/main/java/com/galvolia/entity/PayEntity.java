/*
 * A read-only reply: Result and Message give the payment status, and UserId names the payee.
 */
package com.galvolia.entity;

/**
 * Reply of a payment.
 */
public class PayEntity {
	private int Result;
	private String Message;
	private String UserId;//收款人ID

	public int getResult() {
		return Result;
	}
	public String getMessage() {
		return Message;
	}
	public String getUserId() {
		return UserId;
	}
}

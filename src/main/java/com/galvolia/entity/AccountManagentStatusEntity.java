/*
 * Plain holder of two boolean states and an int Result; the booleans default to false and Result
 * to 0 until set.
 */
package com.galvolia.entity;

public class AccountManagentStatusEntity {
	private boolean PayPwdSate;// 支付密码状态
	private boolean SafeSate;// 安全认证状态
	private int Result;

	public boolean isPayPwdSate() {
		return PayPwdSate;
	}

	public void setPayPwdSate(boolean payPwdSate) {
		PayPwdSate = payPwdSate;
	}

	public boolean isSafeSate() {
		return SafeSate;
	}

	public void setSafeSate(boolean safeSate) {
		SafeSate = safeSate;
	}

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}
}

package com.galvolia.entity;

/**
 * The reply of AppTask GET: the user's usable balance and whether a pay password is set (0 = not
 * set).
 */
public class UserBalanceEntity {
	private int Result;
	private String Message;
	/**
	 * Kept as text; parse it before doing arithmetic or comparing it with an amount.
	 */
	private String Balance;
	/**
	 * 0 means no pay password is set; the code does not tell other values apart.
	 */
	private int IsPayPwd;

	public int getResult() {
		return Result;
	}

	public void setResult(int Result) {
		this.Result = Result;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String Message) {
		this.Message = Message;
	}

	public String getBalance() {
		return Balance;
	}

	public void setBalance(String Balance) {
		this.Balance = Balance;
	}

	public int getIsPayPwd() {
		return IsPayPwd;
	}

	public void setIsPayPwd(int IsPayPwd) {
		this.IsPayPwd = IsPayPwd;
	}
}

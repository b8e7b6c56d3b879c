package com.galvolia.entity;

/**
 * Reply of a service trusteeship: IsCheck 1 no pay password, 2 balance too low, 3 price changed to NewMoney.
 */
public class TrusteeshipEntity {
	private String Message;
	private int IsCheck;//1设置密码，2充值，3修改金额
	/**
	 * Kept as text; it only means something when IsCheck is 3.
	 */
	private String NewMoney;//新的金额

	public String getMessage() {
		return Message;
	}
	public int getIsCheck() {
		return IsCheck;
	}
	public String getNewMoney() {
		return NewMoney;
	}
}

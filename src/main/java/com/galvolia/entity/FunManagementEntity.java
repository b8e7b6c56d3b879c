/*
 * Holds a user's profile basics (avatar, nickname, phone) and balance figures for money and
 * virtual currency, all as Strings, plus an int Result.
 */
package com.galvolia.entity;

public class FunManagementEntity {

	private String Avatar;
	private String NickName;
	private String Phone;
	/**
	 * Totals, balances and frozen amounts are text, so callers must parse them before any
	 * arithmetic; nothing here checks that a total matches its parts.
	 */
	private String TotalBalance;
	private String Balance;
	private String FrozenAmount;
	private String TotalVirtualCurrency;
	private String VirtualCurrency;
	private String FrozenVirtualCurrency;
	/**
	 * ExtractCurrency is a separate String, not derived from Balance or the frozen amounts.
	 */
	private String	ExtractCurrency;
	/**
	 * Result is the only numeric field; it defaults to 0.
	 */
	private int Result;
	
	
	
	
	public String getExtractCurrency() {
		return ExtractCurrency;
	}

	public void setExtractCurrency(String extractCurrency) {
		ExtractCurrency = extractCurrency;
	}

	public String getAvatar() {
		return Avatar;
	}

	public void setAvatar(String avatar) {
		Avatar = avatar;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getTotalBalance() {
		return TotalBalance;
	}

	public void setTotalBalance(String totalBalance) {
		TotalBalance = totalBalance;
	}

	public String getBalance() {
		return Balance;
	}

	public void setBalance(String balance) {
		Balance = balance;
	}

	public String getFrozenAmount() {
		return FrozenAmount;
	}

	public void setFrozenAmount(String frozenAmount) {
		FrozenAmount = frozenAmount;
	}

	public String getTotalVirtualCurrency() {
		return TotalVirtualCurrency;
	}

	public void setTotalVirtualCurrency(String totalVirtualCurrency) {
		TotalVirtualCurrency = totalVirtualCurrency;
	}

	public String getVirtualCurrency() {
		return VirtualCurrency;
	}

	public void setVirtualCurrency(String virtualCurrency) {
		VirtualCurrency = virtualCurrency;
	}

	public String getFrozenVirtualCurrency() {
		return FrozenVirtualCurrency;
	}

	public void setFrozenVirtualCurrency(String frozenVirtualCurrency) {
		FrozenVirtualCurrency = frozenVirtualCurrency;
	}

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}

	

}

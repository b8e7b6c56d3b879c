/*
 * Holds card details (bank, number, image), a default card id and flag, ExtractCurrency and Num as
 * text, and an int Result.
 */
package com.galvolia.entity;

/**
 * 提现实体类
 */
public class DrawCashEntity { 
	private String Bank;
	private String CardNumber;
	/**
	 * CardNum and CardNumber are separate fields with separate accessors; setting one leaves the
	 * other unchanged.
	 */
	private String CardNum;
	private String DefaultCardId;
	private String  ExtractCurrency;
	private String CardImgUrl;
	private boolean IsDefault;
	private String Num;
	

	public boolean isIsDefault() {
		return IsDefault;
	}

	public void setIsDefault(boolean isDefault) {
		IsDefault = isDefault;
	}

	/**
	 * Declared below the IsDefault accessors but is an ordinary field like the rest, defaulting to
	 * 0.
	 */
	private int Result;

	public String getBank() {
		return Bank;
	}

	public void setBank(String bank) {
		Bank = bank;
	}

	public String getCardNumber() {
		return CardNumber;
	}

	public void setCardNumber(String cardNumber) {
		CardNumber = cardNumber;
	}

	public String getCardImgUrl() {
		return CardImgUrl;
	}

	public void setCardImgUrl(String cardImgUrl) {
		CardImgUrl = cardImgUrl;
	}

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}

	public String getExtractCurrency() {
		return ExtractCurrency;
	}

	public void setExtractCurrency(String extractCurrency) {
		ExtractCurrency = extractCurrency;
	}

	public String getDefaultCardId() {
		return DefaultCardId;
	}

	public void setDefaultCardId(String defaultCardId) {
		DefaultCardId = defaultCardId;
	}

	public String getCardNum() {
		return CardNum;
	}

	public void setCardNum(String cardNum) {
		CardNum = cardNum;
	}

	public String getNum() {
		return Num;
	}

	public void setNum(String num) {
		Num = num;
	}
	

}

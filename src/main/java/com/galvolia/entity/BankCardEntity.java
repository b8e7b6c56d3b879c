/*
 * Plain data holder for one bank card: bank, card number, image URL, branch, id and a default
 * flag. It has a getter and setter per field and no checks.
 */
package com.galvolia.entity;

public class BankCardEntity {

	private boolean IsDefault;
	private String Bank;
	private String CardNumber;
	private String CardImgUrl;
	private String AccountingBranch;
	private String Id;

	/**
	 * Bean accessor for IsDefault; the doubled Is comes from the field's own name.
	 */
	public boolean isIsDefault() {
		return IsDefault;
	}

	public void setIsDefault(boolean isDefault) {
		IsDefault = isDefault;
	}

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

	public String getAccountingBranch() {
		return AccountingBranch;
	}

	public void setAccountingBranch(String accountingBranch) {
		AccountingBranch = accountingBranch;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}

}

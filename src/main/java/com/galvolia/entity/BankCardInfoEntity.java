/*
 * Holds a display name, a card image URL and a basic data id as Strings, each null until its
 * setter is called.
 */
package com.galvolia.entity;

/**
 * 获取银行卡类型
 */
public class BankCardInfoEntity { 
	private String  DisplayName ;
	private String  CardImgUrl;
	private  String BasicDataId;
	public String getBasicDataId() {
		return BasicDataId;
	}
	public void setBasicDataId(String basicDataId) {
		BasicDataId = basicDataId;
	}
	public String getDisplayName() {
		return DisplayName;
	}
	public void setDisplayName(String displayName) {
		DisplayName = displayName;
	}
	public String getCardImgUrl() {
		return CardImgUrl;
	}
	public void setCardImgUrl(String cardImgUrl) {
		CardImgUrl = cardImgUrl;
	}
	 
	
}

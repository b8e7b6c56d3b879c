/*
 * Holds a profile summary: nickname, avatar, level image, phone number, three double scores, a
 * praise rate, a money total and a success count, along with IsResult, Result and Message. These
 * are plain fields with accessors, and nothing is computed from them.
 */
package com.galvolia.entity;

public class WitKeyInfoEntity {

	private String NickName;
	
	private String Avatar;
	
	private String LvImage;
	
	private String PhoneNumber;
	
	/**
	 * IsResult and Result are separate ints, and setting one leaves the other unchanged.
	 */
	private int IsResult;
	
	private double Score04;
	
	private double Score05;
	
	private double Score06;
	
	/**
	 * PraiseRate is a string, while the scores and MoneyTotal are doubles. It has to be parsed
	 * before it can be compared as a number.
	 */
	private String PraiseRate;
	
	private double MoneyTotal;
	
	/**
	 * SuccessTotal is an int count and MoneyTotal is a double, so mixing the two in arithmetic
	 * widens the result to double.
	 */
	private int SuccessTotal;

	private int Result;

	private String Message;

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getAvatar() {
		return Avatar;
	}

	public void setAvatar(String avatar) {
		Avatar = avatar;
	}

	public String getLvImage() {
		return LvImage;
	}

	public void setLvImage(String lvImage) {
		LvImage = lvImage;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}

	public int getIsResult() {
		return IsResult;
	}

	public void setIsResult(int isResult) {
		IsResult = isResult;
	}

	public double getScore04() {
		return Score04;
	}

	public void setScore04(double score04) {
		Score04 = score04;
	}

	public double getScore05() {
		return Score05;
	}

	public void setScore05(double score05) {
		Score05 = score05;
	}

	public double getScore06() {
		return Score06;
	}

	public void setScore06(double score06) {
		Score06 = score06;
	}

	public String getPraiseRate() {
		return PraiseRate;
	}

	public void setPraiseRate(String praiseRate) {
		PraiseRate = praiseRate;
	}

	public double getMoneyTotal() {
		return MoneyTotal;
	}

	public void setMoneyTotal(double moneyTotal) {
		MoneyTotal = moneyTotal;
	}

	public int getSuccessTotal() {
		return SuccessTotal;
	}

	public void setSuccessTotal(int successTotal) {
		SuccessTotal = successTotal;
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

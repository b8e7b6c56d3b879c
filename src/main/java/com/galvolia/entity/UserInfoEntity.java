/*
 * Holds a user's avatar, nickname, phone number, level image URL and certification state, together
 * with a request Result code. The fields are plain and have accessors but no logic.
 */
package com.galvolia.entity;

/***
 * 用户信息的接口， 此次接口有认证评级
 */
public class UserInfoEntity {
	
	/**
	 * 头像
	 */
	private String Avatar;
	/**
	 * 昵称
	 */
	private String NickName;
	/**
	 * 手机号
	 */
	private String PhoneNumber;
	
	/**
	 * 返回认证评级的图片
	 */
	private String LevelImgUrl;
	/**
	 * 认证状态(0表示没有认证，1表示已经认证,2表示没有通过，待审核)
	 */
	private int IsRenZheng;
	/**
	 * 请求状态 1成功，其余失败
	 */
	private int Result;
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
	public String getPhoneNumber() {
		return PhoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}
	public String getLevelImgUrl() {
		return LevelImgUrl;
	}
	public void setLevelImgUrl(String levelImgUrl) {
		LevelImgUrl = levelImgUrl;
	}
	/**
	 * Returns the raw certification code. Because 2 is also non-zero, a test for "certified" must
	 * compare the value with 1.
	 */
	public int getIsRenZheng() {
		return IsRenZheng;
	}
	public void setIsRenZheng(int isRenZheng) {
		IsRenZheng = isRenZheng;
	}
	/**
	 * Any value other than 1 counts as failure, and that includes 0 on an object whose Result was
	 * never set.
	 */
	public int getResult() {
		return Result;
	}
	public void setResult(int result) {
		Result = result;
	}
	
	

}

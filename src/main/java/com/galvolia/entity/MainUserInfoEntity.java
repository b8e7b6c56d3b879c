/*
 * Holds a user's summary data: avatar, nickname, phone number and level image URL as Strings,
 * several int counters and markers, and a Result code with a Message.
 */
package com.galvolia.entity;

public class MainUserInfoEntity { 
	private String  Avatar;
	private String  NickName; 
	private String PhoneNumber;
	private String LevelImgUrl;
	/**
	 * IsRenZheng and IsModerator are ints, not booleans, so any value set is kept as is.
	 */
	private int IsRenZheng;
	private int IsModerator;
	/**
	 * The three totals are plain ints defaulting to 0; no method here adds or checks them.
	 */
	private int  ModeratorTotal;
	private int  TaskTotal;
	private int MsgTotal;
	/**
	 * Result and Message are kept alongside the user fields, so one object carries both the data
	 * and its status.
	 */
	private int Result;
	private String Message;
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
	public int getIsRenZheng() {
		return IsRenZheng;
	}
	public void setIsRenZheng(int isRenZheng) {
		IsRenZheng = isRenZheng;
	}
	public int getIsModerator() {
		return IsModerator;
	}
	public void setIsModerator(int isModerator) {
		IsModerator = isModerator;
	}
	public int getModeratorTotal() {
		return ModeratorTotal;
	}
	public void setModeratorTotal(int moderatorTotal) {
		ModeratorTotal = moderatorTotal;
	}
	public int getTaskTotal() {
		return TaskTotal;
	}
	public void setTaskTotal(int taskTotal) {
		TaskTotal = taskTotal;
	}
	public int getMsgTotal() {
		return MsgTotal;
	}
	public void setMsgTotal(int msgTotal) {
		MsgTotal = msgTotal;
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

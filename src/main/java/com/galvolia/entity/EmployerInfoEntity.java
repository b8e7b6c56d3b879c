/*
 * A read-only reply: Result and Message give the request status, and the other fields hold an
 * employer's nickname, avatar, three scores stored as doubles, and a praise rate stored as text.
 * It has only getters, so every value comes from whatever builds the object.
 */
package com.galvolia.entity;

/**
 * Profile and rating figures of a user as employer.
 */
public class EmployerInfoEntity {
	private int Result;
	private String Message;
	private String NickName;
	private String Avatar;
	private int IsResult;
	private double Score01;
	private double Score02;
	private double Score03;
	private String PraiseRate;//好评率

	public int getResult() {
		return Result;
	}
	public String getMessage() {
		return Message;
	}
	public String getNickName() {
		return NickName;
	}
	public String getAvatar() {
		return Avatar;
	}
	public int getIsResult() {
		return IsResult;
	}
	public double getScore01() {
		return Score01;
	}
	public double getScore02() {
		return Score02;
	}
	public double getScore03() {
		return Score03;
	}
	public String getPraiseRate() {
		return PraiseRate;
	}
}

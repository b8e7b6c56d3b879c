/*
 * Wraps a list of ManuscriptEntity items together with a TransactionMode code, an IsJoin value, a
 * Result and a Message. These are plain fields with accessors.
 */
package com.galvolia.entity;

import java.util.ArrayList;

public class WitKeyListEntity {

	/**
	 *任务状态 （0：担保金没有达到，1：可以投标）
	 */
	private int TransactionMode;
	
	private int Result;

	private String Message;

	private int IsJoin;

	private ArrayList<ManuscriptEntity> List;

	/**
	 * The TransactionMode field here carries the codes noted on it. These differ from the meanings
	 * listed on the field of the same name in TaskInfoEntity.
	 */
	public int getTransactionMode() {
		return TransactionMode;
	}

	public void setTransactionMode(int transactionMode) {
		TransactionMode = transactionMode;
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

	public int getIsJoin() {
		return IsJoin;
	}

	public void setIsJoin(int isJoin) {
		IsJoin = isJoin;
	}

	/**
	 * Returns the stored list itself, so changes made through it affect this object. It returns
	 * null until setList is called.
	 */
	public ArrayList<ManuscriptEntity> getList() {
		return List;
	}

	public void setList(ArrayList<ManuscriptEntity> list) {
		List = list;
	}
	
}

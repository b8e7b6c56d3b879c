/*
 * Holds counts of good, general and bad comments, a list of CommentInfoEntity items, and a Result
 * code with a Message.
 */
package com.galvolia.entity;

import java.util.ArrayList;

public class CommentEntity { 
	/**
	 * The three counts are set separately from CommentList and are not checked against its size.
	 */
	private int GoodComment;
	private int GeneralComment;
	private int BadComment;
	private ArrayList<CommentInfoEntity> CommentList;
	private int Result;
	private String Message;
	public int getGoodComment() {
		return GoodComment;
	}
	public void setGoodComment(int goodComment) {
		GoodComment = goodComment;
	}
	public int getGeneralComment() {
		return GeneralComment;
	}
	public void setGeneralComment(int generalComment) {
		GeneralComment = generalComment;
	}
	public int getBadComment() {
		return BadComment;
	}
	public void setBadComment(int badComment) {
		BadComment = badComment;
	}
	/**
	 * Returns the stored list itself, so changes made by the caller show in this entity; it is
	 * null until setCommentList is called.
	 */
	public ArrayList<CommentInfoEntity> getCommentList() {
		return CommentList;
	}
	public void setCommentList(ArrayList<CommentInfoEntity> commentList) {
		CommentList = commentList;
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

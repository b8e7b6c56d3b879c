/*
 * Holds a service's comment page reply: a Result code and Message, the list of comments, and
 * summary counts for positive rate, total reviews and bad reviews. The counts are stored
 * independently, so nothing here keeps them in step with the list's size.
 */
package com.galvolia.entity;

import java.util.ArrayList;

public class ServiceCommentListEntity {
	private int  Result ;
	private String Message;
	private ArrayList<CommentInfoEntity> ServeCommentList;
	private int Praise;   //   好评率
	private int Evaluation;     //  （总）评价数
	private int BadReview;    // 差评
	public int getResult() {
		return Result;
	}
	public void setResult(int Result) {
		this.Result = Result;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String Message) {
		this.Message = Message;
	}
	/**
	 * Returns the stored list itself; it is null until set.
	 */
	public ArrayList<CommentInfoEntity> getServeCommentList() {
		return ServeCommentList;
	}
	public void setServeCommentList(
			ArrayList<CommentInfoEntity> ServeCommentList) {
		this.ServeCommentList = ServeCommentList;
	}
	public int getPraise() {
		return Praise;
	}
	public void setPraise(int Praise) {
		this.Praise = Praise;
	}
	public int getEvaluation() {
		return Evaluation;
	}
	public void setEvaluation(int Evaluation) {
		this.Evaluation = Evaluation;
	}
	public int getBadReview() {
		return BadReview;
	}
	public void setBadReview(int BadReview) {
		this.BadReview = BadReview;
	}


}

/*
 * Describes one task in a task list: id, title, reward, deadline, submission count, trust state
 * and trade mode. Reward, deadline, trust state and trade mode are all text, so no date or money
 * parsing happens here.
 */
package com.galvolia.entity;

public class TaskEntity {
	private String TaskID ;//任务ID
	private String Title ;//任务名
	private String MoneyReward ;//任务金钱
	private String FinishDate ;//截止日期
	/**
	 * An int that reads 0 until set, so an unset count looks the same as a task with no
	 * submissions.
	 */
	private int Submission;//投稿 人数
	private String TrustState;//托管状态
	private String TransactionMode;//交易方式
	public String getTransactionMode() {
		return TransactionMode;
	}
	public void setTransactionMode(String TransactionMode) {
		this.TransactionMode = TransactionMode;
	}
	public String getTrustState() {
		return TrustState;
	}
	public void setTrustState(String TrustState) {
		this.TrustState = TrustState;
	}
	public String getTaskID() {
		return TaskID;
	}
	public void setTaskID(String TaskID) {
		this.TaskID = TaskID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String Title) {
		this.Title = Title;
	}
	public String getMoneyReward() {
		return MoneyReward;
	}
	public void setMoneyReward(String MoneyReward) {
		this.MoneyReward = MoneyReward;
	}
	public String getFinishDate() {
		return FinishDate;
	}
	public void setFinishDate(String FinishDate) {
		this.FinishDate = FinishDate;
	}
	public int getSubmission() {
		return Submission;
	}
	public void setSubmission(int Submission) {
		this.Submission = Submission;
	}

}

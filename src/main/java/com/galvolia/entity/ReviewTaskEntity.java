/*
 * Describes one task in a review list with id, title, reward, post date and submission count. The
 * reward is kept as text, so it is shown as stored and must be parsed before any sum or
 * comparison; the count is an int that defaults to 0.
 */
package com.galvolia.entity;

public class ReviewTaskEntity {
	private String TaskID ;//任务ID
	private String Title ;//任务名
	private String MoneyReward ;//任务金钱
	private String PostDate ;//日期
	private int Submission;//投稿 人数
	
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
	public String getPostDate() {
		return PostDate;
	}
	public void setPostDate(String PostDate) {
		this.PostDate = PostDate;
	}
	public int getSubmission() {
		return Submission;
	}
	public void setSubmission(int Submission) {
		this.Submission = Submission;
	}

}

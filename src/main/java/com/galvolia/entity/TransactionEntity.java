/*
 * Describes one task row in a transaction listing: its ids, title, budget, post date, submission
 * count, and a state code with a display name. The fields are plain and have paired accessors,
 * with no validation. The three flag fields hold small int codes. IsAdequate also has a -1 case
 * for when no pay password is set, so a check for enough funds must test for 1 and not just for a
 * non-zero value.
 */
package com.galvolia.entity;

public class TransactionEntity {
	/**是否已经投标（0：没有，1：已经投标）*/
	private int IsTender;
	/**是否设置支付密码（0：没有，1：设置）*/
	private int IsSetPayPwd;
	/**交易保证金是否充足（-1：未设置支付密码，0：数额不够，1：足够）*/
	private int IsAdequate;
	
	/**
	 * UserId and TaskId are held as strings.
	 */
	private String UserId;
	
	private String TaskId;
	
	
	//任务名称
	private String Title;
	
	//任务预算
	private String MoneyReward;

	//提交次数
	private int Submission;
	
	//托管时间
	private String PostDate;
	
	
	//任务状态
	private int State;
	
	
	//状态名称
	private String StateName;

	public int getIsTender() {
		return IsTender;
	}

	public void setIsTender(int isTender) {
		IsTender = isTender;
	}

	public int getIsSetPayPwd() {
		return IsSetPayPwd;
	}

	public void setIsSetPayPwd(int isSetPayPwd) {
		IsSetPayPwd = isSetPayPwd;
	}

	public int getIsAdequate() {
		return IsAdequate;
	}

	public void setIsAdequate(int isAdequate) {
		IsAdequate = isAdequate;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getTaskId() {
		return TaskId;
	}

	public void setTaskId(String taskId) {
		TaskId = taskId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getMoneyReward() {
		return MoneyReward;
	}

	public void setMoneyReward(String moneyReward) {
		MoneyReward = moneyReward;
	}

	public int getSubmission() {
		return Submission;
	}

	public void setSubmission(int submission) {
		Submission = submission;
	}

	public String getPostDate() {
		return PostDate;
	}

	public void setPostDate(String postDate) {
		PostDate = postDate;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}

	public String getStateName() {
		return StateName;
	}

	public void setStateName(String stateName) {
		StateName = stateName;
	}
	
	

}

/*
 * Holds the details of one task as plain fields, each with a getter and a setter, and has no logic
 * of its own. Every value read back is the one last set, or the Java default until then: 0 for the
 * int fields and null for the strings and the image list. Status values such as progress,
 * transaction mode, task type and audit state are stored as raw ints, and nothing here checks them
 * against the codes listed in their comments. Result and Message sit in the same object as the
 * task fields.
 */
package com.galvolia.entity;

import java.util.ArrayList;

public class TaskInfoEntity {

	/**
	 * 任务进度状态  0为未托管  1为第一次托管  2为已打回
	 */
	private int TaskProgress;
	
	/**
	 * 交易模式状态  0为普通交易，，1为保证金
	 */
	private  int TransactionMode;

	/**
	 * TrustState is a String, unlike the int status codes around it, so callers must compare it as
	 * text rather than as a number.
	 */
	private String TrustState;
	
	
	//任务类型(0:普通,1:悬赏,2:雇佣,3:招标 )
	private int TaskType;
	
	/**
	 * Result is stored as a plain int next to Message, and this class gives neither of them any
	 * meaning.
	 */
	private int Result;

	private String Message;

	private String UserID;

	private String NickName;

	private String Avatar;

	private String CategoryID;

	private String TaskID;

	private String Title;

	private String Description;

	/**
	 * MoneyReward, FinishDate and EndDate are kept as strings, so any sum or date comparison has
	 * to parse them first.
	 */
	private String MoneyReward;

	private String FinishDate;

	private String EndDate;

	/**
	 * The setter stores the list reference it is given, and the getter returns that same list.
	 * Rows added or removed through either reference are therefore seen by every holder of this
	 * entity, and the getter returns null until setImageList is called.
	 */
	private ArrayList<ImageInfoEntity> ImageList;

	private int DraftNo;

	private int AttachmentNo;
	
	/**
	 * IsJoin is an int, not a boolean, so callers test it against a number. Its default is 0.
	 */
	private int IsJoin;
	
	private String Voice;
	
	/**
	 * AuditState is an int with no range check. Its accessors are declared apart from the field
	 * order, which has no effect on behaviour.
	 */
	private int AuditState;

	public int getTaskProgress() {
		return TaskProgress;
	}

	public void setTaskProgress(int taskProgress) {
		TaskProgress = taskProgress;
	}

	public int getTransactionMode() {
		return TransactionMode;
	}

	public void setTransactionMode(int transactionMode) {
		TransactionMode = transactionMode;
	}

	public String getTrustState() {
		return TrustState;
	}

	public void setTrustState(String trustState) {
		TrustState = trustState;
	}

	public int getTaskType() {
		return TaskType;
	}

	public void setTaskType(int taskType) {
		TaskType = taskType;
	}

	public int getAuditState() {
		return AuditState;
	}

	public void setAuditState(int auditState) {
		AuditState = auditState;
	}

	public int getIsJoin() {
		return IsJoin;
	}

	public void setIsJoin(int isJoin) {
		IsJoin = isJoin;
	}

	public int getDraftNo() {
		return DraftNo;
	}

	public void setDraftNo(int draftNo) {
		DraftNo = draftNo;
	}

	public int getAttachmentNo() {
		return AttachmentNo;
	}

	public void setAttachmentNo(int attachmentNo) {
		AttachmentNo = attachmentNo;
	}

	public String getCategoryID() {
		return CategoryID;
	}

	public void setCategoryID(String categoryID) {
		CategoryID = categoryID;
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

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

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

	public String getTaskID() {
		return TaskID;
	}

	public void setTaskID(String taskID) {
		TaskID = taskID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getMoneyReward() {
		return MoneyReward;
	}

	public void setMoneyReward(String moneyReward) {
		MoneyReward = moneyReward;
	}

	public String getFinishDate() {
		return FinishDate;
	}

	public void setFinishDate(String finishDate) {
		FinishDate = finishDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public String getVoice() {
		return Voice;
	}

	public void setVoice(String voice) {
		Voice = voice;
	}

	public ArrayList<ImageInfoEntity> getImageList() {
		return ImageList;
	}

	public void setImageList(ArrayList<ImageInfoEntity> imageList) {
		ImageList = imageList;
	}

}

/*
 * Holds one submitted draft as shown in a task's draft list: who submitted it, the task and
 * publisher it belongs to, and display flags such as selection, like, read and trust. Every field
 * is a plain property with a getter and setter, and nothing is validated or derived, so each value
 * is exactly what a caller last stored. Reference fields start null, ints start at 0 and booleans
 * start false until set.
 */
package com.galvolia.entity;

public class ManuscriptEntity {
	private String Avatar ;
	private String NickName; //用户名
	private String WitkeyId; //自由人ID
	private String EmployerId; //发布者ID
	/**
	 * Stored as an int, not a boolean, and no range is enforced, so callers decide which numbers
	 * mean selected.
	 */
	private int  IsResult; //发布的这条稿件是否被选为最终
	private String DraftID; //稿件ID
	private String TaskID; //任务ID
	private String Content;	//稿件评价（表格的备注）
	private boolean DraftState;   //未点赞,点了改TRUE
	private boolean IsRead;	//是否可读
	private int IsAdequate;//是否达标
	private String LvUrl ; //等级Url
	private int TaskState;//任务状态
	private int IsSetPayPwd;//是否设置支付密码
	/**
	 * Both amounts are kept as text, so no rounding or parsing happens here; callers must parse
	 * them before any arithmetic.
	 */
	private String BidMoney;//中标价格  用于支付时显示
	private String NewMoney;//维权里显的金钱
	private boolean Trust ; //有√或没有
	private String PostDate ; //日期
	public String getNewMoney() {
		return NewMoney;
	}
	public void setNewMoney(String NewMoney) {
		this.NewMoney = NewMoney;
	}
	public String getBidMoney() {
		return BidMoney;
	}
	public void setBidMoney(String BidMoney) {
		this.BidMoney = BidMoney;
	}
	public int getIsSetPayPwd() {
		return IsSetPayPwd;
	}
	public void setIsSetPayPwd(int IsSetPayPwd) {
		this.IsSetPayPwd = IsSetPayPwd;
	}
	public int getIsAdequate() {
		return IsAdequate;
	}
	public void setIsAdequate(int IsAdequate) {
		this.IsAdequate = IsAdequate;
	}
	public String getWitkeyId() {
		return WitkeyId;
	}
	public void setWitkeyId(String WitkeyId) {
		this.WitkeyId = WitkeyId;
	}
	public int getTaskState() {
		return TaskState;
	}
	public void setTaskState(int TaskState) {
		this.TaskState = TaskState;
	}
	public int getIsResult() {
		return IsResult;
	}
	public void setIsResult(int IsResult) {
		this.IsResult = IsResult;
	}
	public String getEmployerId() {
		return EmployerId;
	}
	public void setEmployerId(String EmployerId) {
		this.EmployerId = EmployerId;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String NickName) {
		this.NickName = NickName;
	}
	public String getAvatar() {
		return Avatar;
	}
	public void setAvatar(String Avatar) {
		this.Avatar = Avatar;
	}
	public String getLvUrl() {
		return LvUrl;
	}
	public void setLvUrl(String LvUrl) {
		this.LvUrl = LvUrl;
	}
	public String getDraftID() {
		return DraftID;
	}
	public void setDraftID(String DraftID) {
		this.DraftID = DraftID;
	}
	public String getTaskID() {
		return TaskID;
	}
	public void setTaskID(String TaskID) {
		this.TaskID = TaskID;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String Content) {
		this.Content = Content;
	}
	public boolean isDraftState() {
		return DraftState;
	}
	public void setDraftState(boolean DraftState) {
		this.DraftState = DraftState;
	}
	/**
	 * The getter is named isIsRead because the boolean field itself starts with Is, and callers
	 * must use that exact name.
	 */
	public boolean isIsRead() {
		return IsRead;
	}
	public void setIsRead(boolean IsRead) {
		this.IsRead = IsRead;
	}
	public boolean isTrust() {
		return Trust;
	}
	public void setTrust(boolean Trust) {
		this.Trust = Trust;
	}

	public String getPostDate() {
		return PostDate;
	}
	public void setPostDate(String PostDate) {
		this.PostDate = PostDate;
	}
}

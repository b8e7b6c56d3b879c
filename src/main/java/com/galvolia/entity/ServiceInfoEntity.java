/*
 * Holds the detail reply for one service: Result code and Message, its images, title, price, sales
 * and review counts, details text, and the owning user's id, name, avatar and level image. It also
 * carries an Identity number and an IsResult flag as ints. Each property is set and read as given,
 * with no validation or derived values.
 */
package com.galvolia.entity;

import java.util.ArrayList;

public class ServiceInfoEntity {
	private int Result;
	private String Message;
	/**
	 * ImgList is returned as the same list object that was set and is null before that, so callers
	 * must check it before iterating.
	 */
	private ArrayList<ImageInfoEntity> ImgList;
	private String ServeId; //服务ID
	private String ServeTitle;//服务名称
	private String ServeMoney;//服务价格
	private int SalesVolume;  //销售量
	private int AllEvaluation;//评价数量
	/**
	 * UserID is text here, whereas RegisterEntity keeps a user id as an int, so ids from the two
	 * must be converted before comparing.
	 */
	private String UserID ;//用户ID
	private String NickName ;//用户名
	private String Avatar ;//用户头像路径
    private String LvImage ;//用户等级路径
    private String ServeDetails ;//服务详情
    /**
     * Both ints accept any value; the class gives no meaning to particular numbers.
     */
    private int Identity;//身份
    private int IsResult;//雇主是否被中标
	
	public String getServeDetails() {
		return ServeDetails;
	}
	public void setServeDetails(String ServeDetails) {
		this.ServeDetails = ServeDetails;
	}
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
	public ArrayList<ImageInfoEntity> getImgList() {
		return ImgList;
	}
	public void setImgList(ArrayList<ImageInfoEntity> ImgList) {
		this.ImgList = ImgList;
	}
	
	public String getServeId() {
		return ServeId;
	}
	public void setServeId(String ServeId) {
		this.ServeId = ServeId;
	}
	public String getServeTitle() {
		return ServeTitle;
	}
	public void setServeTitle(String ServeTitle) {
		this.ServeTitle = ServeTitle;
	}
	public String getServeMoney() {
		return ServeMoney;
	}
	public void setServeMoney(String ServeMoney) {
		this.ServeMoney = ServeMoney;
	}
	public int getSalesVolume() {
		return SalesVolume;
	}
	public void setSalesVolume(int SalesVolume) {
		this.SalesVolume = SalesVolume;
	}
	public int getAllEvaluation() {
		return AllEvaluation;
	}
	public void setAllEvaluation(int AllEvaluation) {
		this.AllEvaluation = AllEvaluation;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String UserID) {
		this.UserID = UserID;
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
	public String getLvImage() {
		return LvImage;
	}
	public void setLvImage(String LvImage) {
		this.LvImage = LvImage;
	}
	public int getIsResult() {
		return IsResult;
	}
	public void setIsResult(int IsResult) {
		this.IsResult = IsResult;
	}
	public int getIdentity() {
		return Identity;
	}
	public void setIdentity(int Identity) {
		this.Identity = Identity;
	}

}

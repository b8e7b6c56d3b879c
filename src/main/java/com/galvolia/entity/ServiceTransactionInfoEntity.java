/*
 * Describes one service order row: the service's id, image, title and price, its state as both a
 * number and a display name, the update time, the counterpart's name, the order number and an
 * amount. The numeric state and StateName are set separately, so nothing here keeps them
 * consistent.
 */
package com.galvolia.entity;

public class ServiceTransactionInfoEntity {
	private String ServeId;//服务ID
	private String ServeImg;//服务图片
	private String ServeTitle;//服务标题
	/**
	 * Both ServeMoney and Money are kept as text, so the class never compares or rounds them; they
	 * can differ and are shown as stored.
	 */
	private String ServeMoney;//服务价格
	private int ServeState;//服务状态
	private String UpdateDate;//服务时间
	private String NickName;//用户名称
	private String  OrderNo;//服务订单ID
	private String Money;//金额
	private String StateName;//服务状态
	public String getMoney() {
		return Money;
	}
	public void setMoney(String Money) {
		this.Money = Money;
	}
	public String getStateName() {
		return StateName;
	}
	public void setStateName(String StateName) {
		this.StateName = StateName;
	}
	public String getServeId() {
		return ServeId;
	}
	public void setServeId(String ServeId) {
		this.ServeId = ServeId;
	}
	public String getServeImg() {
		return ServeImg;
	}
	public void setServeImg(String ServeImg) {
		this.ServeImg = ServeImg;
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
	public int getServeState() {
		return ServeState;
	}
	public void setServeState(int ServeState) {
		this.ServeState = ServeState;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String NickName) {
		this.NickName = NickName;
	}
	public String getOrderNo() {
		return OrderNo;
	}
	public void setOrderNo(String OrderNo) {
		this.OrderNo = OrderNo;
	}
	public String getUpdateDate() {
		return UpdateDate;
	}
	public void setUpdateDate(String UpdateDate) {
		this.UpdateDate = UpdateDate;
	}
   
}

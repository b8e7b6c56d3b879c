/*
 * Describes one service offer in a listing: id, image path, title, price, rating, sales count and
 * seller name, all as plain properties.
 */
package com.galvolia.entity;

public class ServiceEntity {
	private String ServeId;//服务ID
	private String ServeImg;//服务图片路径
	private String ServeTitle;//服务名称
	private String ServeMoney;//服务价格
	/**
	 * A double, so fractional rates are kept; the price above is text, so only this value can be
	 * used in arithmetic directly.
	 */
	private double GoodRate;//好评率
	private int SalesVolume;//销售量
	private String NickName;//用户名
	public double getGoodRate() {
		return GoodRate;
	}
	public void setGoodRate(double GoodRate) {
		this.GoodRate = GoodRate;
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
	public int getSalesVolume() {
		return SalesVolume;
	}
	public void setSalesVolume(int SalesVolume) {
		this.SalesVolume = SalesVolume;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String NickName) {
		this.NickName = NickName;
	}
	
}

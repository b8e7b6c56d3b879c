/*
 * Holds a service-list filter: a category id and a money bracket as ints, each paired with a
 * display label. A new instance starts with both ids 0 and both labels 全部 (all); the setters
 * change an id and its label separately, so callers must set both to keep them matching.
 */
package com.galvolia.entity;

import java.io.Serializable;

public class ServiceFilterEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int categoryid = 0;
	private int money = 0;
	private String categoryString = "全部";
	private String moneyString = "全部";
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getCategoryString() {
		return categoryString;
	}
	public void setCategoryString(String categoryString) {
		this.categoryString = categoryString;
	}
	public String getMoneyString() {
		return moneyString;
	}
	public void setMoneyString(String moneyString) {
		this.moneyString = moneyString;
	}
	public int getCategoryid() {
		return categoryid;
	}
	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	

}

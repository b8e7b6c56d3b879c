package com.galvolia.entity;

import java.io.Serializable;

/**
 * The task list's filter, passed to and back from the filter screen. 0 means "all" in every field:
 * type 0|1 (transaction mode), money 0-3, time 0-4 (deadline), state 0 (trust state), categoryid.
 */
public class TaskFilterEntity implements Serializable {
	/**
	 * Keep this fixed: the filter travels as a Serializable extra to the filter screen and back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts at 0, so a new filter shows all tasks.
	 */
	private int categoryid = 0;
	private int type = 0;
	private int money = 0;
	private int state = 0;
	private int time = 0;

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}

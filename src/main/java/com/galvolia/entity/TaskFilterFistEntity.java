package com.galvolia.entity;

import java.util.ArrayList;

/**
 * A parent category of the task filter, with its children (AppCategory without ParentId answers a
 * bare array of these).
 */
public class TaskFilterFistEntity {
	private String CategoryName;
	private String CategoryImgUrl;
	/**
	 * Starts as an empty list, so a new parent can be looped over without a null check;
	 * setCategorySon can still store null.
	 */
	private ArrayList<TaskFilterSecondEntity> CategorySon = new ArrayList<TaskFilterSecondEntity>();

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String CategoryName) {
		this.CategoryName = CategoryName;
	}

	public String getCategoryImgUrl() {
		return CategoryImgUrl;
	}

	public void setCategoryImgUrl(String CategoryImgUrl) {
		this.CategoryImgUrl = CategoryImgUrl;
	}

	public ArrayList<TaskFilterSecondEntity> getCategorySon() {
		return CategorySon;
	}

	public void setCategorySon(ArrayList<TaskFilterSecondEntity> CategorySon) {
		this.CategorySon = CategorySon;
	}
}

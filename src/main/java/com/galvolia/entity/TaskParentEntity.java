/*
 * Holds one reply of the category request: a result code, a message and the list of categories.
 * The list starts empty, so getCategoryList returns a non-null list until setCategoryList is given
 * null.
 */
package com.galvolia.entity;

import java.util.ArrayList;

/**
 * The categories under one parent (AppCategory?ParentId=...).
 */
public class TaskParentEntity {
	private int Result;
	private String Message;
	private ArrayList<ParentEntity> CategoryList = new ArrayList<ParentEntity>();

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

	public ArrayList<ParentEntity> getCategoryList() {
		return CategoryList;
	}

	public void setCategoryList(ArrayList<ParentEntity> categoryList) {
		CategoryList = categoryList;
	}
}

/*
 * Describes one sub-category entry under a task type, with its id, display name and icon path, as
 * plain properties.
 */
package com.galvolia.entity;

public class ParentEntity {
	private int TaskType ;//任务类型Id
	private String CategoryId ;//小类Id
	private String CategoryName ;//小类名称
	private String CategoryIcoUrl ;//小类Ico路径
	public int getTaskType() {
		return TaskType;
	}
	public void setTaskType(int TaskType) {
		this.TaskType = TaskType;
	}
	public String getCategoryId() {
		return CategoryId;
	}
	/**
	 * Named setCategoryID while the getter is getCategoryId, so callers must use this exact
	 * spelling.
	 */
	public void setCategoryID(String CategoryId) {
		this.CategoryId = CategoryId;
	}
	public String getCategoryName() {
		return CategoryName;
	}
	public void setCategoryName(String CategoryName) {
		this.CategoryName = CategoryName;
	}
	public String getCategoryIcoUrl() {
		return CategoryIcoUrl;
	}
	public void setCategoryIcoUrl(String CategoryIcoUrl) {
		this.CategoryIcoUrl = CategoryIcoUrl;
	}
}

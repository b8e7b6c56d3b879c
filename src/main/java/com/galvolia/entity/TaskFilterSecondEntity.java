package com.galvolia.entity;

/**
 * A child category of the task filter. choice is the screen's own mark of the picked child, not
 * part of the reply.
 */
public class TaskFilterSecondEntity {
	private int CategoryId;
	private String CategoryName;
	/**
	 * transient leaves choice out of serialized copies; it starts false, so a newly built child is
	 * never shown as picked.
	 */
	private transient boolean choice;

	public int getCategoryId() {
		return CategoryId;
	}

	public void setCategoryId(int CategoryId) {
		this.CategoryId = CategoryId;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String CategoryName) {
		this.CategoryName = CategoryName;
	}

	public boolean isChoice() {
		return choice;
	}

	public void setChoice(boolean choice) {
		this.choice = choice;
	}
}

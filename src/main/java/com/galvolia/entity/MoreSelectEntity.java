/*
 * Models one option in a multi-select list: its label text, a number, and whether it is currently
 * ticked, which starts false.
 */
package com.galvolia.entity;

public class MoreSelectEntity {
	private String selectType;
	private int number;
	private boolean isSelected;
	public void setSelectType(String selectType) {
		this.selectType = selectType;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public String getSelectType() {
		return selectType;
	}
	public int getNumber() {
		return number;
	}
	public boolean getIsSelected() {
		return isSelected;
	}
}

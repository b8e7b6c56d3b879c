/*
 * Pairs a numeric BasicDataID with the text shown for it; both are set and read as given, reading
 * 0 and null before any set.
 */
package com.galvolia.entity;

public class SafeQuestionEntity {
	private int BasicDataID;
	private String DisplayName;
	public void setBasicDataID(int BasicDataID) {
		this.BasicDataID = BasicDataID;
	}
	public void setDisplayName(String DisplayName) {
		this.DisplayName = DisplayName;
	}
	public int getBasicDataID() {
		return BasicDataID;
	}
	public String getDisplayName() {
		return DisplayName;
	}

}

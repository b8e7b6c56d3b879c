/*
 * A read-only pair of a place's id and display name.
 */
package com.galvolia.entity;

/**
 * 省份或城市
 */
public class CityEntity {

	private String CityID;
	private String CityName;

	public String getCityID() {
		return CityID;
	}

	public String getCityName() {
		return CityName;
	}
}

/*
 * Holds one fee rule: an id, a Methods string and four double values for minimum and maximum
 * amount, rate and minimum cost.
 */
package com.galvolia.entity;

public class DrawCashFeeEntity {
	private String TariffRulesID;
	private String Methods;
	/**
	 * All four numbers default to 0.0 and are stored as given; no check keeps MinAmount at or
	 * below MaxAmount.
	 */
	private double MinAmount;
	private double MaxAmount;
	private double Rate;
	private double MinCost;

	public String getTariffRulesID() {
		return TariffRulesID;
	}

	public void setTariffRulesID(String tariffRulesID) {
		TariffRulesID = tariffRulesID;
	}

	public String getMethods() {
		return Methods;
	}

	public void setMethods(String methods) {
		Methods = methods;
	}

	public double getMinAmount() {
		return MinAmount;
	}

	public void setMinAmount(double minAmount) {
		MinAmount = minAmount;
	}

	public double getMaxAmount() {
		return MaxAmount;
	}

	public void setMaxAmount(double maxAmount) {
		MaxAmount = maxAmount;
	}

	public double getRate() {
		return Rate;
	}

	public void setRate(double rate) {
		Rate = rate;
	}

	public double getMinCost() {
		return MinCost;
	}

	public void setMinCost(double minCost) {
		MinCost = minCost;
	}

}

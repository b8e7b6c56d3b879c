/*
 * Holds a service transaction page reply: a Result code and Message, per-stage order counts, and
 * the list of order rows. The counts are separate ints set by the caller, so they are not
 * recomputed from MyServeList and may not equal its size or each other's sum.
 */
package com.galvolia.entity;

import java.util.ArrayList;

public class ServiceTransactionListEntity {
	private int Result;
	private String Message;
	/**
	 * All counts read 0 until set, which looks the same as an actual count of zero.
	 */
	private int Total ;//全部状态
	private int Trusteeship ;//托管
	private int Delivery;//交稿
	private int Payment;//付款
	private int Evaluation;//评价
	private int EndEvaluation;//已评价未完结
	private int EndTransaction;//已完结
	private ArrayList<ServiceTransactionInfoEntity> MyServeList;//任务交易信息列表
	public int getTotal() {
		return Total;
	}
	public void setTotal(int Total) {
		this.Total = Total;
	}
	public int getTrusteeship() {
		return Trusteeship;
	}
	public void setTrusteeship(int Trusteeship) {
		this.Trusteeship = Trusteeship;
	}
	public int getDelivery() {
		return Delivery;
	}
	public void setDelivery(int Delivery) {
		this.Delivery = Delivery;
	}
	public int getPayment() {
		return Payment;
	}
	public void setPayment(int Payment) {
		this.Payment = Payment;
	}
	public int getEvaluation() {
		return Evaluation;
	}
	public void setEvaluation(int Evaluation) {
		this.Evaluation = Evaluation;
	}
	public int getEndEvaluation() {
		return EndEvaluation;
	}
	public void setEndEvaluation(int EndEvaluation) {
		this.EndEvaluation = EndEvaluation;
	}
	public int getEndTransaction() {
		return EndTransaction;
	}
	public void setEndTransaction(int EndTransaction) {
		this.EndTransaction = EndTransaction;
	}
	public int getResult() {
		return Result;
	}
	public void setResult(int Result) {
		this.Result = Result;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String Message) {
		this.Message = Message;
	}
	/**
	 * Returns the stored list itself, null until set; edits through it change this entity's list.
	 */
	public ArrayList<ServiceTransactionInfoEntity> getMyServeList() {
		return MyServeList;
	}
	public void setMyServeList(
			ArrayList<ServiceTransactionInfoEntity> MyServeList) {
		this.MyServeList = MyServeList;
	}

}

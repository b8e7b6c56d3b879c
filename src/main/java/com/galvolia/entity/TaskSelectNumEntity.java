/*
 * Carries a group of int counters, each with a getter and a setter, together with a Result code, a
 * Message and a Total. Nothing ties Total to the other counters. It is set on its own and is not
 * the sum of the counters, so the object holds whatever values were last assigned. Every counter
 * reads 0 until it is set.
 */
package com.galvolia.entity;

public class TaskSelectNumEntity {

	/**
	 * Submission has no comment of its own. Like the other counters it is a plain int that
	 * defaults to 0.
	 */
	private int Submission;
	
	/**
	 * 待付款。
	 */
	private int Payment;
	
	/**
	 * 待结束评价
	 */
	private int EndEvaluation;
	
	/**
	 * 待结束交易
	 */
	private int EndTransaction;
	
	/**
	 * 待托管
	 */
	private int Trusteeship;
	
	
	/**
	 * 待提交
	 */

	private int Manuscript;
	
	
	
	/**
	 * 待交付
	 */
	private int Delivery;
	 
	/**
	 * 评价
	 */
	private int Evaluation;

	private int Result;

	private String Message;

	/**
	 * Total is stored separately, so setting any single counter leaves it unchanged.
	 */
	private int Total;

	public int getSubmission() {
		return Submission;
	}

	public void setSubmission(int submission) {
		Submission = submission;
	}

	public int getPayment() {
		return Payment;
	}

	public void setPayment(int payment) {
		Payment = payment;
	}

	public int getEndEvaluation() {
		return EndEvaluation;
	}

	public void setEndEvaluation(int endEvaluation) {
		EndEvaluation = endEvaluation;
	}

	public int getEndTransaction() {
		return EndTransaction;
	}

	public void setEndTransaction(int endTransaction) {
		EndTransaction = endTransaction;
	}

	public int getTrusteeship() {
		return Trusteeship;
	}

	public void setTrusteeship(int trusteeship) {
		Trusteeship = trusteeship;
	}

	public int getManuscript() {
		return Manuscript;
	}

	public void setManuscript(int manuscript) {
		Manuscript = manuscript;
	}

	public int getDelivery() {
		return Delivery;
	}

	public void setDelivery(int delivery) {
		Delivery = delivery;
	}

	public int getEvaluation() {
		return Evaluation;
	}

	public void setEvaluation(int evaluation) {
		Evaluation = evaluation;
	}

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

	public int getTotal() {
		return Total;
	}

	public void setTotal(int total) {
		Total = total;
	}

	

}

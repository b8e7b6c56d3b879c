/*
 * Wraps a list of TransactionEntity rows together with the same status counters as
 * TaskSelectNumEntity, a PendingAudit count, a Result code, a Message and a Total. All values are
 * plain fields with paired accessors. The list is null until setTaskList is called, and the
 * counters start at 0. Neither Total nor the counters are derived from the list, so they can
 * differ from TaskList.size().
 */
package com.galvolia.entity;

import java.util.ArrayList;

public class TransactionListEntity {

	
	/**
	 * getTaskList returns the stored list itself, so adding or removing rows through the returned
	 * list changes this object.
	 */
	private ArrayList<TransactionEntity> TaskList;
	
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
	
	//待审核草稿箱
	private int PendingAudit;

	private String Message;

	/**
	 * Total is set on its own and is not recomputed from the counters or from the list.
	 */
	private int Total;

	public ArrayList<TransactionEntity> getTaskList() {
		return TaskList;
	}

	public void setTaskList(ArrayList<TransactionEntity> taskList) {
		TaskList = taskList;
	}

	/**
	 * PendingAudit has accessors like every other counter and is read back unchanged.
	 */
	public int getPendingAudit() {
		return PendingAudit;
	}

	public void setPendingAudit(int pendingAudit) {
		PendingAudit = pendingAudit;
	}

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

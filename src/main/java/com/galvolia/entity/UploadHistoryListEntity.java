package com.galvolia.entity;

import java.util.ArrayList;

/**
 * The delivery history of a task or order.
 */
public class UploadHistoryListEntity {
	private int Result;
	private String Message;
	/**
	 * Unlike the other list replies there is no default list, so List may be null; check it before
	 * looping.
	 */
	private ArrayList<UploadHistoryEntity> List;//提交记录

	public int getResult() {
		return Result;
	}
	public String getMessage() {
		return Message;
	}
	public ArrayList<UploadHistoryEntity> getList() {
		return List;
	}
}

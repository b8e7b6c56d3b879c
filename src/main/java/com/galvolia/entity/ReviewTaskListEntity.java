package com.galvolia.entity;

import java.util.ArrayList;

/**
 * One page of the tasks waiting for review (待审核任务); an empty List marks the end of paging.
 */
public class ReviewTaskListEntity {
	private int Result;
	private String Message;
	/**
	 * Starts as an empty list, so it is never null unless setList(null) is called. An empty list
	 * also marks the last page.
	 */
	private ArrayList<ReviewTaskEntity> List = new ArrayList<ReviewTaskEntity>();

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

	public ArrayList<ReviewTaskEntity> getList() {
		return List;
	}

	public void setList(ArrayList<ReviewTaskEntity> list) {
		List = list;
	}
}

package com.galvolia.entity;

import java.util.ArrayList;

/**
 * One page of the task list (抢任务); an empty TaskList marks the end of paging.
 */
public class TaskListEntity {
	private int Result;
	private String Message;
	/**
	 * Starts empty rather than null, so a new object already reads as an empty page, the end of
	 * paging.
	 */
	private ArrayList<TaskEntity> TaskList = new ArrayList<TaskEntity>();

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

	public ArrayList<TaskEntity> getTaskList() {
		return TaskList;
	}

	public void setTaskList(ArrayList<TaskEntity> taskList) {
		TaskList = taskList;
	}
}

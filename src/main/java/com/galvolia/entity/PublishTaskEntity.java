/*
 * Holds the reply to publishing a task: the Result code, the Message, and the id of the task it
 * refers to; TaskId stays null until set.
 */
package com.galvolia.entity;

public class PublishTaskEntity {
	private String Message ;
	private String TaskId ;
	private int Result ;

	
	public String getMessage() {
		return Message;
	}
	public void setMessage(String Message) {
		this.Message = Message;
	}
	public String getTaskId() {
		return TaskId;
	}
	public void setTaskId(String TaskId) {
		this.TaskId = TaskId;
	}
	public int getResult() {
		return Result;
	}
	public void setResult(int Result) {
		this.Result = Result;
	}
	
}

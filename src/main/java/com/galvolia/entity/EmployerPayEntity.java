package com.galvolia.entity;

import java.util.ArrayList;

/**
 * What the employer sees before paying: the task or order, the worker, and the delivered files.
 */
public class EmployerPayEntity {
	private int Result;
	private String Message;
	private String Title;//任务或服务名称
	private String NickName;//交付人
	private String Phone;//联系电话
	private String UserId;//交付人ID
	/**
	 * Any value other than 1 means the employer cannot pay yet.
	 */
	private int IsAnnex;//1时可以付款
	/**
	 * There is no default list here, unlike the paging entities, so this is null when not filled.
	 */
	private ArrayList<DownLoadFileEntity> FileList;//交付的文件和留言

	public int getResult() {
		return Result;
	}
	public String getMessage() {
		return Message;
	}
	public String getTitle() {
		return Title;
	}
	public String getNickName() {
		return NickName;
	}
	public String getPhone() {
		return Phone;
	}
	public String getUserId() {
		return UserId;
	}
	public int getIsAnnex() {
		return IsAnnex;
	}
	public ArrayList<DownLoadFileEntity> getFileList() {
		return FileList;
	}
}

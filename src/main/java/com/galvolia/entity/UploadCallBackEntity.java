package com.galvolia.entity;

/**
 * Reply of an attachment upload.
 */
public class UploadCallBackEntity {
	/**
	 * There are no setters, so these fields stay null or 0 until a reply is read in.
	 */
	private int Result;
	private String FileId;//附件ID

	public int getResult() {
		return Result;
	}
	public String getFileId() {
		return FileId;
	}
}

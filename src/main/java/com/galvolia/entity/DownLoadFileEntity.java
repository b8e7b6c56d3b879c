/*
 * Describes one attachment: name, path, size as a double, a remark and two int markers, with plain
 * getters and setters.
 */
package com.galvolia.entity;

/**
 * 文件下载类
 */
public class DownLoadFileEntity { 
	private String AttachmentName;
	/**
	 * Size is a double with no unit fixed here; it defaults to 0.0.
	 */
	private double AttachmentSize;
	private String  AttachmentPath;
	private String ReMark;
	/**
	 * IsReMark and IsUpload are ints, not booleans; their setters store any value without checks.
	 */
	private int IsReMark;
	private int IsUpload;
	public String getAttachmentName() {
		return AttachmentName;
	}
	public void setAttachmentName(String attachmentName) {
		AttachmentName = attachmentName;
	}
	public double getAttachmentSize() {
		return AttachmentSize;
	}
	public void setAttachmentSize(double attachmentSize) {
		AttachmentSize = attachmentSize;
	}
	public String getAttachmentPath() {
		return AttachmentPath;
	}
	public void setAttachmentPath(String attachmentPath) {
		AttachmentPath = attachmentPath;
	}
	public String getReMark() {
		return ReMark;
	}
	public void setReMark(String reMark) {
		ReMark = reMark;
	}
	public int getIsReMark() {
		return IsReMark;
	}
	public void setIsReMark(int isReMark) {
		IsReMark = isReMark;
	}
	public int getIsUpload() {
		return IsUpload;
	}
	public void setIsUpload(int isUpload) {
		IsUpload = isUpload;
	}
	 
	
}

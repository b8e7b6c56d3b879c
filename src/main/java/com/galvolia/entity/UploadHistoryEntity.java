/*
 * Records one uploaded attachment: its file name, a remark, a review flag, an upload flag and the
 * post date. These are plain fields with accessors and no logic.
 */
package com.galvolia.entity;

public class UploadHistoryEntity {
	

	private String AttachmentName;//文件名字
	
	private String ReMark;//备注
	
	/**
	 * Both flags are ints read as 0 or 1, but their setters accept any int value.
	 */
	private int IsReMark;//0为没有审核，1已经审核
	
	private int IsUpload;//是否提交（0：没有提交，1：已经提交）
	
	/**
	 * The post date is kept as text, so it must be parsed before dates can be compared.
	 */
	private String PostDate;//提交日期

	public String getAttachmentName() {
		return AttachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		AttachmentName = attachmentName;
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

	public String getPostDate() {
		return PostDate;
	}

	public void setPostDate(String postDate) {
		PostDate = postDate;
	}


	

}

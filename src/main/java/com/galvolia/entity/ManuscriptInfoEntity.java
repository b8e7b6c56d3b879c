/*
 * Carries one draft's detail reply: a Result code and Message alongside the draft text, a voice
 * path, an attachment count and its images. Values are stored and returned as given, with no
 * checks.
 */
package com.galvolia.entity;

import java.util.ArrayList;

public class ManuscriptInfoEntity {
	private int Result;
	private String Message;
	private int AttachmentNo;
	private String Content;
	private String Voice ;//语音路径
	private ArrayList<ImageInfoEntity> ImageList;
	public int getAttachmentNo() {
		return AttachmentNo;
	}
	public void setAttachmentNo(int AttachmentNo) {
		this.AttachmentNo = AttachmentNo;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String Content) {
		this.Content = Content;
	}
	public String getVoice() {
		return Voice;
	}
	public void setVoice(String Voice) {
		this.Voice = Voice;
	}
	public int getResult() {
		return Result;
	}
	public void setResult(int Result) {
		this.Result = Result;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String Message) {
		this.Message = Message;
	}
	/**
	 * Returns the stored list itself, so changes a caller makes to it show up here; it is null
	 * until setImageList is called.
	 */
	public ArrayList<ImageInfoEntity> getImageList() {
		return ImageList;
	}
	public void setImageList(ArrayList<ImageInfoEntity> ImageList) {
		this.ImageList = ImageList;
	}

}

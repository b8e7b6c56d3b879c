package com.galvolia.entity;

/**
 * 消息列表项。MessageID is a String: it travels to the detail screen as a String extra.
 */
public class MessageEntity {

	private String MessageID;
	private String Title;
	private String PostDate;
	private boolean MsgState;// true已读，false未读

	public String getMessageID() {
		return MessageID;
	}

	public String getTitle() {
		return Title;
	}

	public String getPostDate() {
		return PostDate;
	}

	public boolean isMsgState() {
		return MsgState;
	}

	/**
	 * The only setter, so the read state can be changed after the entity is filled.
	 */
	public void setMsgState(boolean msgState) {
		MsgState = msgState;
	}
}

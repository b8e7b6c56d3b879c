package com.galvolia.entity;

/**
 * One comment in a comment list.
 */
public class CommentInfoEntity {
	private String NickName;//评论人
	private String Avatar;//头像
	private String LvImage;//等级图标
	private String Content;//评论内容
	private String PostDate;//评论时间
	/**
	 * Compare with 0, not 1: only 0 is given a meaning, which is to hide the icon.
	 */
	private int IsResult;//0时不显示类型图标

	public String getNickName() {
		return NickName;
	}
	public String getAvatar() {
		return Avatar;
	}
	public String getLvImage() {
		return LvImage;
	}
	public String getContent() {
		return Content;
	}
	public String getPostDate() {
		return PostDate;
	}
	public int getIsResult() {
		return IsResult;
	}
}

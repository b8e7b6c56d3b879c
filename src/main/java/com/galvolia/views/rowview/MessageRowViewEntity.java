/*
 * Carries the data one MessageRowView shows; the view reads these fields directly during
 * notifyDataChange.
 */
package com.galvolia.views.rowview;

import com.galvolia.interfaces.OnRowViewClickListener;

public class MessageRowViewEntity extends BaseRowViewEntity {
	/** {R.drawable.渲染的id} **/
	public int imageId = 0;
	/** {R.string.渲染的id } **/
	public int label;
	public String label2;
	public String content;// 右边内容
	public RowViewAction action;
	public OnRowViewClickListener listener;

	/**
	 * No action or listener is set, so the row is not clickable.
	 */
	public MessageRowViewEntity(int imageId, int label, String content) {
		this.content = content;
		this.imageId = imageId;
		this.label = label;
	}

	public MessageRowViewEntity(int imageId, int label, String content, RowViewAction action,
			OnRowViewClickListener listener) {
		this.imageId = imageId;
		this.label = label;
		this.action = action;
		this.content = content;
		this.listener = listener;
	}

	/**
	 * label2 is shown in place of a label resource, with a colon added.
	 */
	public MessageRowViewEntity(int imageId, String label2, String content) {
		this.imageId = imageId;
		this.label2 = label2;
		this.content = content;
	}

}

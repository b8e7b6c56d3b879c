/*
 * Carries the data one RowView shows; the view reads imageId, label, action and listener directly
 * in notifyDataChange.
 */
package com.galvolia.views.rowview;

import com.galvolia.interfaces.OnRowViewClickListener;

public class RowViewEntity extends BaseRowViewEntity {
	/** {R.drawable.渲染的id} **/
	public int imageId = 0;
	/** {R.string.渲染的id } **/
	public int label;
    public String promptText;
	public RowViewAction action;
	public OnRowViewClickListener listener;

	/**
	 * With no action set, the row is not clickable.
	 */
	public RowViewEntity(int imageId, int label) {
		this.imageId = imageId;
		this.label = label;
	}

	public RowViewEntity(int imageId, int label, RowViewAction action, OnRowViewClickListener listener) {
		this.imageId = imageId;
		this.label = label;
		this.action = action;
		this.listener = listener;
	}

	/**
	 * imageId stays 0, so RowView hides the icon.
	 */
	public RowViewEntity(int label, RowViewAction action, OnRowViewClickListener listener) {
		this.label = label;
		this.action = action;
		this.listener = listener;
	}
}

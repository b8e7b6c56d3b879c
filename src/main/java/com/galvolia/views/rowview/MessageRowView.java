/*
 * Renders one labelled row from a MessageRowViewEntity. initData only stores the entity, and
 * notifyDataChange must then be called to copy its icon, label, content, action and click listener
 * into the inflated layout. A row with an action is clickable and shows a right-hand arrow, and a
 * click forwards the entity's action to its listener. setContent, setContentTextColor and
 * setRightText adjust single fields after binding.
 */
package com.galvolia.views.rowview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.interfaces.OnRowViewClickListener;
import com.galvolia.utils.StringUtils;

public class MessageRowView extends LinearLayout implements View.OnClickListener {
	private MessageRowViewEntity mMessageRowViewEntity;
	private OnRowViewClickListener mOnRowViewClickListener;
	private Context context;
	private ImageView rowview_image;
	private TextView rowview_text;
	private ImageView rowview_rightimage;
	private TextView rowview_content;
	private TextView rowview_text2;

	private RowViewAction action;

	public MessageRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MessageRowView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.message_rowview, this);
		rowview_image = (ImageView) findViewById(R.id.rowview_image);
		rowview_text = (TextView) findViewById(R.id.rowview_text);
		rowview_rightimage = (ImageView) findViewById(R.id.rowview_rightimage);
		rowview_content = (TextView) findViewById(R.id.rowview_content);
		rowview_text2 = (TextView) findViewById(R.id.rowview_text2);
	}

	public void initData(MessageRowViewEntity mMessageRowViewEntity) {
		this.mMessageRowViewEntity = mMessageRowViewEntity;
	}

	public void notifyDataChange() {
		if (mMessageRowViewEntity != null) {
			action = mMessageRowViewEntity.action;
			mOnRowViewClickListener = mMessageRowViewEntity.listener;
			// 设置图片
			if (mMessageRowViewEntity.imageId != 0) {
				rowview_image.setVisibility(View.VISIBLE);
				rowview_image.setBackgroundResource(mMessageRowViewEntity.imageId);
			} else {
				rowview_image.setVisibility(View.GONE);
			}
			// 设置标签
			if (!StringUtils.isEmpty(mMessageRowViewEntity.label2)) {
				// A non-empty label2 takes priority over the label resource and gets a full-width
				// colon appended, so "Name" shows as "Name：".
				rowview_text.setText(mMessageRowViewEntity.label2 + "：");
			} else {
				// Here label is used as a string resource id, so entities built without label2
				// need a valid one.
				rowview_text.setText(getResources().getString(mMessageRowViewEntity.label));
			}
			// 设置内容

			if (!StringUtils.isEmpty(mMessageRowViewEntity.content)) {
				// Content is skipped when empty, so text from setContent or an earlier binding
				// stays in place.
				rowview_content.setText(mMessageRowViewEntity.content);
			}

			// 设置行被点击的事件

			if (action != null) {
				// The click listener is attached only here; rows without an action get a plain
				// white background and no arrow.
				setOnClickListener(this);
				setBackgroundResource(R.drawable.rowview_bg);
				rowview_rightimage.setVisibility(View.VISIBLE);
			} else {
				setBackgroundColor(Color.WHITE);
				rowview_rightimage.setVisibility(View.GONE);
			}
		} else {
			// A null entity hides the whole row.
			setVisibility(View.GONE);
		}
	}

	public void setContentTextColor(int colorId) {
		// The int goes to setTextColor as a colour value, not as a resource id.
		rowview_content.setTextColor(colorId);
	}

	public void setContent(String content) {
		rowview_content.setText(content);
	}

	public void setRightText(int id) {
		rowview_text2.setVisibility(View.VISIBLE);
		// Makes the second text visible and fills it from a string resource.
		rowview_text2.setText(getResources().getString(id));
	}

	/** 当前行被点击 **/
	@Override
	public void onClick(View arg0) {
		if (mOnRowViewClickListener != null) {
			mOnRowViewClickListener.onRowViewClick(mMessageRowViewEntity.action);
		}
	}
}

/*
 * Renders one settings-style row from a RowViewEntity, with an icon, a label, a right-hand prompt
 * badge, an arrow and an optional switch. initData only stores the entity. notifyDataChange copies
 * its icon, label, action and listener into the inflated layout, and a click forwards the entity's
 * action to that listener. The prompt setters differ in what text they accept and how they style
 * the badge. showSwitchButton swaps the arrow for the switch.
 */
package com.galvolia.views.rowview;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.interfaces.OnRowViewClickListener;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.switchbutton.SwitchButton;

public class RowView extends LinearLayout implements View.OnClickListener {
	private RowViewEntity mRowViewEntity;
	private OnRowViewClickListener mOnRowViewClickListener;
	private Context context;
	private ImageView rowview_image;
	private TextView rowview_text;
	private ImageView rowview_rightimage;
	private TextView rowview_number;
	private SwitchButton switchbutton;

	private RowViewAction action;

	public RowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public RowView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.rowview, this);
		rowview_image = (ImageView) findViewById(R.id.rowview_image);
		rowview_text = (TextView) findViewById(R.id.rowview_text);
		rowview_rightimage = (ImageView) findViewById(R.id.rowview_rightimage);
		rowview_number = (TextView) findViewById(R.id.rowview_number);
		switchbutton = (SwitchButton) findViewById(R.id.switchbutton);
	}

	public void initData(RowViewEntity mRowViewEntity) {
		this.mRowViewEntity = mRowViewEntity;
	}

	public void notifyDataChange() {
		if (mRowViewEntity != null) {
			action = mRowViewEntity.action;
			mOnRowViewClickListener = mRowViewEntity.listener;
			// 设置图片
			if (mRowViewEntity.imageId != 0) {
				rowview_image.setVisibility(View.VISIBLE);
				rowview_image.setBackgroundResource(mRowViewEntity.imageId);
			} else {
				rowview_image.setVisibility(View.GONE);
			}
			// 设置标签
			rowview_text.setText(getResources().getString(mRowViewEntity.label));

			// 设置行被点击的事件

			if (action != null) {
				// Only rows with an action get a click listener, the pressed background and the
				// arrow.
				setOnClickListener(this);
				setBackgroundResource(R.drawable.rowview_bg);
				rowview_rightimage.setVisibility(View.VISIBLE);
			} else {
				setBackgroundColor(Color.WHITE);
				rowview_rightimage.setVisibility(View.GONE);
			}
		} else {
			// A null entity hides the row.
			setVisibility(View.GONE);
		}
	}

	public void setLabelText(Spanned text) {
		rowview_text.setText(text);
	}

	public void setLabelText(String text) {
		rowview_text.setText(text);
	}

	public void setPromptText(String text) {
		// Shows only counts of at least 1: "3" is shown, while "0" or empty text leaves the badge
		// invisible, and non-numeric text throws NumberFormatException.
		if (!StringUtils.isEmpty(text) && Integer.parseInt(text) >= 1) {
			rowview_number.setText(text);
			rowview_number.setVisibility(VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space in the layout.
			rowview_number.setVisibility(INVISIBLE);
		}

	}

	public void setPromptTextForNew(String text) {
		// Any non-empty text is shown, with no numeric check.
		if (StringUtils.isEmpty(text)) {
			rowview_number.setVisibility(INVISIBLE);
		} else {
			rowview_number.setText(text);
			rowview_number.setVisibility(VISIBLE);
		}
	}

	public void setPromptTextForCHN(String text) {
		if (StringUtils.isEmpty(text)) {
			rowview_number.setVisibility(INVISIBLE);
		} else {
			rowview_number.setText(text);
			rowview_number.setVisibility(VISIBLE);
			// The transparent background and gray text stay on the badge for later calls, because
			// no setter restores them.
			rowview_number.setBackgroundResource(R.color.transparent);
			rowview_number.setTextColor(getResources().getColor(R.color.text_gray2));
		}
	}

	/**
	 * 设置右侧提示语颜色
	 */
	public void setPromptTextForCHN(String text, int color) {
		if (StringUtils.isEmpty(text)) {
			rowview_number.setVisibility(INVISIBLE);
		} else {
			rowview_number.setText(text);
			rowview_number.setVisibility(VISIBLE);
			rowview_number.setBackgroundResource(R.color.transparent);
			// Here color is a colour resource id, resolved through getColor.
			rowview_number.setTextColor(getResources().getColor(color));
		}
	}
	
	/**
	 * 开关button
	 */
	public void showSwitchButton(){
		switchbutton.setVisibility(VISIBLE);
		// notifyDataChange makes the arrow visible again for rows with an action, so this must be
		// called after binding.
		rowview_rightimage.setVisibility(GONE);
	}
	
	public SwitchButton getSwitchButton(){
		return switchbutton;
	}

	/** 当前行被点击 **/
	@Override
	public void onClick(View arg0) {
		// Forwards the action stored on the entity, not the copy kept in the action field.
		if (mOnRowViewClickListener != null) {
			mOnRowViewClickListener.onRowViewClick(mRowViewEntity.action);
		}
	}
}

/*
 * Builds a horizontal row of radio segments from an array of labels, with a divider image between
 * neighbours, and keeps one segment checked. Buttons and dividers share the child list, so item i
 * sits at child 2i. setDefaultItem and onClick convert item indexes to child indexes, store the
 * checked child in lastIndex, and getCurItem converts it back. An optional click listener hears
 * every click; an optional change listener hears only clicks on a different item.
 */
package com.galvolia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.galvolia.R;

public class SegmentPanel extends LinearLayout implements android.view.View.OnClickListener {

	private OnSegmentPanelItemClickListener onSegmentPanelItemClickListener;
	private OnSegmentPanelItemChangeListener onSegmentPanelItemChangeListener;

	public SegmentPanel(Context context) {
		super(context);
	}

	public SegmentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Clears old children first, so calling it again rebuilds the panel. Each button's tag holds
	 * its item index for onClick, and weight 1.0 on every button splits leftover width equally.
	 */
	public void setItems(String[] texts) {
		removeAllViews(); // 清除所有子项
		int index = 0;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		LayoutParams params;
		int len = texts.length;
		RadioButton btnItem;
		ImageView img_sp;
		for (String text : texts) {
			btnItem = (RadioButton) inflater.inflate(
					R.layout.segmentpanel_item, null);
			btnItem.setText(text);
			btnItem.setTag(index++);
			btnItem.setOnClickListener(this); // 统一监听器
			btnItem.setGravity(Gravity.CENTER); // 设置按钮内容居中
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 1.0f);
			btnItem.setLayoutParams(params);
			addView(btnItem);
			// index is already incremented here, so this is false only after the last label: three
			// labels yield button, divider, button, divider, button.
			if(index != len) {
				img_sp = new ImageView(getContext());
				img_sp.setBackgroundResource(R.drawable.menu_sp);
				img_sp.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				addView(img_sp);
			}
		}
	}

	public void setDefaultItem(int index) { // 设置默认子项
		// setItems must have run and index must be in range, otherwise getChildAt yields null and
		// setChecked fails.
		index = index == 0 ? index : index * 2; // 默认子项前面的分隔线也要除去
		((RadioButton) getChildAt(lastIndex)).setChecked(false);
		((RadioButton) getChildAt(index)).setChecked(true);
		lastIndex = index;
	}
	
	/**
	 * Holds a child index, not an item index. getCurItem halves it, so item 2 reads back as 2.
	 */
	int lastIndex = 0;
	
	public int getCurItem() {
		return lastIndex / 2;
	}
	 
	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		if (onSegmentPanelItemClickListener != null)
			onSegmentPanelItemClickListener.OnSegmentPanelItemClick(index);
		if (onSegmentPanelItemChangeListener != null) {
			// Comparing with the halved child index lets a repeat click on the current item return
			// before the checked state changes, but this happens only when a change listener is
			// set.
			if((lastIndex / 2) == index) { //判断是否是当前的索引
				return;
			}
			onSegmentPanelItemChangeListener.OnSegmentPanelItemChange(index);
		}
		index = index == 0 ? index : index * 2; // 默认子项前面的分隔线也要除去
		((RadioButton) getChildAt(lastIndex)).setChecked(false);
		((RadioButton) getChildAt(index)).setChecked(true);
		lastIndex = index;
	}

	public void setOnSegmentPanelItemClickListener(OnSegmentPanelItemClickListener onSegmentPanelItemClickListener) {
		this.onSegmentPanelItemClickListener = onSegmentPanelItemClickListener;
	}

	public void setOnSegmentPanelItemChangeListener(OnSegmentPanelItemChangeListener onSegmentPanelItemChangeListener) {
		this.onSegmentPanelItemChangeListener = onSegmentPanelItemChangeListener;
	}

	public interface OnSegmentPanelItemClickListener {
		void OnSegmentPanelItemClick(int index);
	}

	public interface OnSegmentPanelItemChangeListener {
		void OnSegmentPanelItemChange(int index);
	}
}

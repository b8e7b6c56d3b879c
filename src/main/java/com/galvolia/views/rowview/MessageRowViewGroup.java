/*
 * Stacks MessageRowViews vertically, one per entity, with thin divider lines between them.
 * initData stores the list and sets a white background. notityDataChange rebuilds every child from
 * that list, so later changes to the list appear only after another rebuild.
 */
package com.galvolia.views.rowview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galvolia.R;
import com.galvolia.utils.Common;

import java.util.ArrayList;

public class MessageRowViewGroup extends LinearLayout {
	private Context context;

	private ArrayList<MessageRowViewEntity> rowViewEntities;
	private boolean isLongLine = false;

	public MessageRowViewGroup(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public MessageRowViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MessageRowViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public void initData(ArrayList<MessageRowViewEntity> rowViewEntities) {
		this.setBackgroundColor(Color.WHITE);
		this.rowViewEntities = rowViewEntities;
	}

	public void setLongLine() {
		isLongLine = true;
	}

	public void notityDataChange() {
		// Rebuilds from scratch, so earlier rows and their tags are dropped.
		this.removeAllViews();
		// A null or empty list hides the whole group; rows show it again.
		int size = rowViewEntities == null ? 0 : rowViewEntities.size();
		if (rowViewEntities == null || size <= 0) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
			for (int i = 0; i < size; i++) {
				MessageRowView rowView = new MessageRowView(context);
				rowView.initData(rowViewEntities.get(i));
				rowView.notifyDataChange();
				// Tags start at 1, so getRowViewWithTag(1) returns the first row.
				rowView.setTag(i + 1);
				this.addView(rowView);
				// 添加横线
				if (i != size - 1) {
					View line = new View(context);
					LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
					// Lines are indented 36 dp unless setLongLine was called before this rebuild.
					if (!isLongLine) {
						params.leftMargin = Common.dip2px(context, 36);
					}
					line.setBackgroundResource(R.color.line);
					this.addView(line, params);
				}
			}
		}
	}

	public MessageRowView getRowViewWithTag(int position) {
		// findViewWithTag compares with equals, so the boxed int matches the Integer tag; a
		// position with no row gives null.
		return (MessageRowView) findViewWithTag(position);
	}

}

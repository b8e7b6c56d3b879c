package com.galvolia.views.rowview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galvolia.R;
import com.galvolia.utils.Common;

import java.util.ArrayList;

public class RowViewGroup extends LinearLayout {

	private Context context;
	private ArrayList<RowViewEntity> rowViewEntities;

	private boolean isLongLine = false;

	public RowViewGroup(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public RowViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
	}

	public void initData(ArrayList<RowViewEntity> rowViewEntities) {
		this.setBackgroundColor(Color.WHITE);
		this.rowViewEntities = rowViewEntities;
	}

	/**
	 * Only affects dividers built afterwards, so call it before notityDataChange.
	 */
	public void setLongLine() {
		isLongLine = true;
	}

	/**
	 * Rows get tags 1 to size and divider n sits below row n, so three rows give 1, line1, 2,
	 * line2, 3. Earlier rows are cleared first. Null or empty data hides the whole group, and data
	 * shows it again.
	 */
	public void notityDataChange() {
		removeAllViews();
		int size = rowViewEntities == null ? 0 : rowViewEntities.size();
		if (rowViewEntities != null && size > 0) {
			setVisibility(View.VISIBLE);
			for (int i = 0; i < size; i++) {
				RowView rowView = new RowView(context);
				rowView.initData(rowViewEntities.get(i));
				rowView.notifyDataChange();
				rowView.setTag(i + 1);
				addView(rowView);
				// divider between rows, tagged "line" + row number
				if (i != size - 1) {
					View line = new View(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 1);
					if (!isLongLine) {
						params.leftMargin = Common.dip2px(context, 36);
					}
					line.setBackgroundResource(R.color.line);
					line.setTag("line" + (i + 1));
					addView(line, params);
				}
			}
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * Position is 1-based. Hides the divider below the row, or the one above for the last row,
	 * which has none below: with three rows, hiding 3 hides line2. A single row has no divider.
	 */
	public void hideRowViewWithTag(int position) {
		findViewWithTag(position).setVisibility(View.GONE);
		if (findViewWithTag("line" + position) == null) {
			if (findViewWithTag("line" + (position - 1)) != null) {
				findViewWithTag("line" + (position - 1)).setVisibility(View.GONE);
			}
		} else {
			findViewWithTag("line" + position).setVisibility(View.GONE);
		}
	}

	public void showRowViewWithTag(int position) {
		findViewWithTag(position).setVisibility(View.VISIBLE);
		if (findViewWithTag("line" + position) == null) {
			if (findViewWithTag("line" + (position - 1)) != null) {
				findViewWithTag("line" + (position - 1)).setVisibility(View.VISIBLE);
			}
		} else {
			findViewWithTag("line" + position).setVisibility(View.VISIBLE);
		}
	}

	public RowView getRowViewWithTag(int position) {
		return (RowView) findViewWithTag(position);

	}

}

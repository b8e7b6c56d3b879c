/*
 * Lays out every item of a BaseAdapter as a child of this vertical LinearLayout, with no view
 * recycling. setAdapter stores the adapter and rebuilds all rows through notifyChange. Each row
 * wraps the adapter's view, an optional divider and a click handler that reports the position and
 * item.
 */
package com.galvolia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.galvolia.R;
import com.galvolia.utils.Common;

/**
 * 模仿listview展示
 */
public class LinearLayoutListView extends LinearLayout{
	private BaseAdapter adapter;
	private MyOnItemClickListener onItemClickListener;
	private boolean showLine = false;

	public LinearLayoutListView(Context context) {
		super(context);
		initAttr(null);
	}

	public LinearLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttr(attrs);
	}

	public void notifyChange() {
		this.removeAllViews();
		// After removeAllViews this is always 0, so the loop rebuilds from the first item.
		int count = this.getChildCount();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// The adapter must be set first, and setAdapter calls this itself. getView receives no
		// convertView, so each rebuild makes fresh item views.
		for (int i = count; i < adapter.getCount(); i++) {
			final int index = i;
			final LinearLayout layout = new LinearLayout(getContext());
			layout.setLayoutParams(lp);
			layout.setOrientation(VERTICAL);
			View v = adapter.getView(i, null, null);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set after the rows are
					// built.
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(
								LinearLayoutListView.this, layout, index,
								adapter.getItem(index));
					}
				}
			});
			layout.addView(v);
			// 最后一项不加分隔线
			if (showLine && i != adapter.getCount() - 1) {
				LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
				// 分隔线左边距
				lineParams.leftMargin = Common.dip2px(getContext(), 36);
				View view = new View(getContext());
				view.setBackgroundResource(R.color.line);
				view.setLayoutParams(lineParams);
				layout.addView(view);
			}
			addView(layout,index);
		}
	}

	public void showLine() {
		showLine = true;
	}

	public void initAttr(AttributeSet attrs) {
		this.setOrientation(VERTICAL);
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adpater) {
		this.adapter = adpater;
		notifyChange();
	}

	public void setOnItemClickListener(MyOnItemClickListener onClickListener) {
		this.onItemClickListener = onClickListener;

	}

	public interface MyOnItemClickListener {
		public void onItemClick(ViewGroup parent, View view, int position, Object item);
	}
}

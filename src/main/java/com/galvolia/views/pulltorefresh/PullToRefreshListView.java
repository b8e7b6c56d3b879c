/*
 * Wraps a ListView for the pull-to-refresh base. It builds the list from this view's own XML
 * attributes and passes adapter and item-click setup straight to it. It also tells the base
 * whether the list sits at its top or bottom edge, so that a pull may start there. A missing or
 * empty adapter counts as ready at both ends.
 */
package com.galvolia.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新列表: a ListView (built from this view's XML attributes) that pulls to refresh at
 * both ends.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The same attrs go to the inner list, so attributes set on this view in XML also style
		// the list.
		ListView listView = new ListView(context, attrs);
		// The XML id belongs to this view; the inner list gets its own.
		listView.setId(android.R.id.list);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// With nothing to scroll, a pull may start at once.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View first = list.getChildAt(0);
		// The first item must be fully shown below the top padding. For example, a first row
		// scrolled 10px up has a top of -10, which is less than a padding of 0, so the pull is
		// refused.
		return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// Before layout there are no children, so this asks for index -1. getChildAt then gives
		// null and the check below answers false.
		View last = list.getChildAt(list.getChildCount() - 1);
		// The last adapter row must be on screen, and its bottom must lie above the bottom
		// padding.
		return list.getLastVisiblePosition() == adapter.getCount() - 1 && last != null
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}

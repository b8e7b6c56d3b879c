package com.galvolia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose adapters give their child rows through getRealChildView and
 * getRealChildrenCount. Groups open and close at once (no animation is drawn).
 */
public class AnimatedExpandableListView extends ExpandableListView {

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The adapter the list takes: subclasses give the child rows and their count.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		public AnimatedExpandableListAdapter() {
		}

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		/**
		 * final, so a subclass cannot bypass getRealChildView: the list always gets exactly what
		 * getRealChildView returns.
		 */
		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		/**
		 * final like getChildView, so the count always comes from getRealChildrenCount and agrees
		 * with the rows given.
		 */
		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}

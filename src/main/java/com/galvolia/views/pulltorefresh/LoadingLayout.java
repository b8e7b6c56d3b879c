/*
 * A row of a 24 dp spinner and a grey label that PullToRefreshBase moves between three states:
 * pull, release and refreshing, with the spinner shown only while refreshing. Header and footer
 * differ only in their pull and release texts; the refreshing text is shared.
 */
package com.galvolia.views.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvolia.R;

/**
 * The header (pull-down) or footer (pull-up) of a PullToRefreshBase: a spinner and a label that
 * tells the user to pull, to let go, or that it is loading.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
	private final ProgressBar mProgress;
	private final TextView mLabel;
	private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;

	LoadingLayout(Context context, boolean header) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// One size sets both the spinner's square and the label's gap, a third of it (8 dp).
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		mProgress = new ProgressBar(context);
		addView(mProgress, new LayoutParams(size, size));
		mLabel = new TextView(context);
		mLabel.setPadding(size / 3, 0, 0, 0);
		mLabel.setTextColor(getResources().getColor(R.color.gray));
		addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mPullLabel = context.getString(header ? R.string.ptr_pull_label : R.string.ptr_from_bottom_pull_label);
		mReleaseLabel = context.getString(header ? R.string.ptr_release_label : R.string.ptr_from_bottom_release_label);
		mRefreshingLabel = context.getString(R.string.ptr_refreshing_label);
		// Starts in the pull state, so a new layout shows its pull text with the spinner hidden.
		pullToRefresh();
	}

	/** The height it has while refreshing, which a pull must reach to start one. */
	int getRefreshHeight() {
		// At density 2 this is 96 px; PullToRefreshBase compares the pulled distance with it and
		// sets the layout to this height while a refresh runs.
		return (int) (48 * getResources().getDisplayMetrics().density);
	}

	void pullToRefresh() {
		mProgress.setVisibility(View.GONE);
		mLabel.setText(mPullLabel);
	}

	void releaseToRefresh() {
		mProgress.setVisibility(View.GONE);
		mLabel.setText(mReleaseLabel);
	}

	void refreshing() {
		mProgress.setVisibility(View.VISIBLE);
		mLabel.setText(mRefreshingLabel);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mProgress.setIndeterminateDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		// The label setters only store the text; it appears at the next call to the matching state
		// method.
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mLabel.setTypeface(tf);
	}
}

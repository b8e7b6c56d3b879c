package com.galvolia.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载的容器: the refreshable view (T) between a header and a footer loading layout.
 * Pulling the view down while it shows its start (or up while it shows its end) and letting go past
 * the loading layout's height starts a refresh from that end; the listener is told which end, and
 * the caller ends it with onRefreshComplete(). setRefreshing() starts a refresh from the start, as
 * if the user had pulled down.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends may be pulled. */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** Told of a refresh from the start (pull-down) or from the end (pull-up). */
	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The finger moves this many times farther than the loading layout grows. */
	private static final float FRICTION = 2.0f;

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout, mFooterLayout;
	private Mode mMode = Mode.PULL_FROM_START;
	/** The end being pulled or refreshing. */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mInitialY;
	private int mPullDistance;
	private final int mTouchSlop;
	private OnRefreshListener2<T> mOnRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Movement under the system touch slop stays with the child, so taps and small jitters are
		// not taken as pulls.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		// Called from this constructor before the subclass's field initializers run, so
		// implementations must not rely on their own fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// Header and footer start at height 0; only their heights change while pulling. The
		// refreshable view takes the rest through weight 1.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** Makes the view that scrolls and is refreshed; attrs are the XML attributes of this view. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its very start, so a pull-down may begin. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view shows its very end, so a pull-up may begin. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Starts a refresh from the start (the listener's onPullDownToRefresh), unless one runs. */
	public final void setRefreshing() {
		if (!mRefreshing) {
			// A refresh started from code always uses the header, whatever mMode allows.
			mCurrentMode = Mode.PULL_FROM_START;
			startRefreshing();
		}
	}

	/** Ends the running refresh: the loading layouts fold away. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		// Clears any drag too. Setting 0 folds both layouts, since the inactive one is always set
		// to 0.
		mBeingDragged = false;
		setPullDistance(0);
	}

	private void startRefreshing() {
		mRefreshing = true;
		LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		layout.refreshing();
		// Held open at the refresh height until onRefreshComplete.
		setPullDistance(layout.getRefreshHeight());
		// The listener runs after the layout shows its refreshing state; with no listener the
		// refresh lasts until onRefreshComplete.
		if (mOnRefreshListener != null) {
			if (mCurrentMode == Mode.PULL_FROM_START) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	/** Shows the loading layout of the current end at this height, the other one not at all. */
	private void setPullDistance(int distance) {
		mPullDistance = distance;
		// The inactive end is always set to 0, so header and footer never show at once.
		boolean start = mCurrentMode == Mode.PULL_FROM_START;
		setHeight(mHeaderLayout, start ? distance : 0);
		setHeight(mFooterLayout, start ? 0 : distance);
	}

	private static void setHeight(View view, int height) {
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		// Skips setLayoutParams when the height is unchanged, saving a layout pass on each move.
		if (params.height != height) {
			params.height = height;
			view.setLayoutParams(params);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While disabled or refreshing, touches go straight to the child.
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Every gesture starts over at DOWN.
			mInitialY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				float dy = event.getY() - mInitialY;
				// Past the slop downward pulls the header, upward pulls the footer, each only if
				// the mode permits it and the child is at that end.
				if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
					startDrag(Mode.PULL_FROM_START, event.getY());
				} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
					startDrag(Mode.PULL_FROM_END, event.getY());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture from the child, and later events come to
		// onTouchEvent.
		return mBeingDragged;
	}

	private void startDrag(Mode end, float y) {
		mBeingDragged = true;
		mCurrentMode = end;
		// The origin moves to where the drag was recognised, so the slop distance is not counted
		// in the pull.
		mInitialY = y;
		(end == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout).pullToRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a drag recognised in onInterceptTouchEvent is handled here.
		if (mMode == Mode.DISABLED || mRefreshing || !mBeingDragged) {
			return false;
		}
		LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// FRICTION halves the movement: a 200 px finger move grows the layout by 100 px.
			float dy = (event.getY() - mInitialY) / FRICTION;
			// Measured toward the pulled end and never negative; moving back past the origin just
			// folds the layout.
			int distance = Math.max(0, Math.round(mCurrentMode == Mode.PULL_FROM_START ? dy : -dy));
			setPullDistance(distance);
			// At or past the refresh height the label switches to release.
			if (distance >= layout.getRefreshHeight()) {
				layout.releaseToRefresh();
			} else {
				layout.pullToRefresh();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			// Only a lift refreshes; a cancel past the height folds back without calling the
			// listener.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && mPullDistance >= layout.getRefreshHeight()) {
				startRefreshing();
			} else {
				setPullDistance(0);
			}
			return true;
		default:
			return true;
		}
	}
}

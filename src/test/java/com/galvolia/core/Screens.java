package com.galvolia.core;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvolia.Stand;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the core tests do to the screens: let time pass, pull a list, read a row. */
public class Screens {

	/** Lets the main looper's clock run on (the lists start loading 500 ms after they are built). */
	static void wait(int millis) {
		// Runs everything posted to the main looper that falls due within millis, moving its clock
		// forward that far.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps a bottom tab and lets its fragment be built (a new list starts loading 500 ms later). */
	static void tab(android.app.Activity main, int id) {
		main.findViewById(id).performClick();
		// Runs what the click posted, such as the fragment transaction, before any time passes.
		shadowOf(Looper.getMainLooper()).idle();
		wait(500);
	}

	/** Waits until the list shows at least this many rows. */
	static ListView rows(PullToRefreshListView list, int count) {
		ListView view = list.getRefreshableView();
		// "At least" lets a wait for page 1 also pass once more pages are loaded. The wait also
		// needs the refresh to be over, so rows still loading are not counted.
		Stand.until(() -> !list.isRefreshing() && view.getAdapter() != null && view.getAdapter().getCount() >= count);
		return view;
	}

	/** The text of view id in the row at position, as the adapter binds it. */
	static String text(ListView list, int position, int id) {
		// A null convertView makes the adapter inflate and bind a fresh row, rather than read the
		// one on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Scrolls the list to its end and drags it up, as a finger pulling for the next page. */
	public static void pullUp(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		// On an empty adapter this asks for position -1.
		view.setSelection(view.getAdapter().getCount() - 1);
		wait(50);
		// The drag runs from 80% to 20% of the height. On a list 1000 px high that is y 800 up to
		// y 200.
		float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f;
		drag(list, x, y, y - list.getHeight() * 0.6f);
	}

	static void drag(View view, float x, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// Ten moves, 10 ms apart, each a tenth of the way. From 800 to 200 each step moves 60 px.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		// The up comes 20 ms after the last move, at the end point.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
	}
}

package com.galvolia.services;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.galvolia.Stand;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The pull-to-refresh lists of these screens: their first load starts 500 ms after the screen opens. */
class Lists {

	/** Lets the delayed first load run, waits for its reply, and gives the list with its rows laid out. */
	static ListView loaded(Activity activity, int id) {
		PullToRefreshListView view = activity.findViewById(id);
		// Idles past the 500 ms delay, so the first load has been posted before the wait on
		// isRefreshing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Stand.until(() -> !view.isRefreshing());
		return view.getRefreshableView();
	}

	/** The rows the list shows, headers and footers aside. */
	static int rows(ListView list) {
		// The adapter counts header and footer views too: 17 entries with one header and one
		// footer are 15 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}

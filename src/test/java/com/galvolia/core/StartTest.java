/*
 * Launches the app through its manifest launcher into MainActivity and checks the task list
 * against the store from Stand.backend(). The list shows 15 tasks per page, newest first. Pulling
 * up pages on until the end-of-data toast appears, and pulling down at the top starts again from
 * page one. Clicking a row opens TaskInfoActivity. A second test checks that a pull-up run inside
 * Stand.failing leaves the count unchanged and that the next pull-up still fetches page two. setUp
 * reads the store before each test, and newestFirst reverses the store's order so that it matches
 * the screen.
 */
package com.galvolia.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.MainActivity;
import com.galvolia.activity.TaskInfoActivity;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start: the launcher opens MainActivity, whose task list pages through the stand-in's tasks. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Store store;

	@Before
	public void setUp() {
		store = Stand.backend().store;
	}

	/** The launcher named in the manifest, started as the home screen would. */
	static MainActivity launch() {
		// The package filter limits the query to this app's own launcher entries. assertEquals(1,
		// ...) then fails if the manifest declares none or more than one.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		assertEquals(1, found.size());
		Class<? extends Activity> launcher;
		try {
			// The class named in the manifest is loaded by name. asSubclass throws
			// ClassCastException if that class is not an Activity, and a missing class turns into
			// a test failure.
			launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		Activity splash = Robolectric.buildActivity(launcher, main).setup().get();
		// The launcher must have started MainActivity during setup and be finishing. Its started
		// intent is then used to build MainActivity, so MainActivity sees whatever the launcher
		// put into it.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** The stand-in's tasks, newest first. */
	private List<Store.Task> newestFirst() {
		// The tasks are copied before reversing, so store.tasks keeps its own order. The
		// last-added task becomes index 0.
		List<Store.Task> tasks = new ArrayList<Store.Task>(store.tasks);
		java.util.Collections.reverse(tasks);
		return tasks;
	}

	@Test
	public void launcherShowsTheTaskListAndPullUpPagesOn() {
		MainActivity main = launch();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.list_robtask);
		// The list starts loading 500 ms after it is built, so the looper clock is run on before
		// waiting for rows.
		Screens.wait(500);
		List<Store.Task> tasks = newestFirst();
		// Paging below needs more tasks than one page of 15.
		assertTrue("the seed holds more than one page", tasks.size() > 15);
		ListView rows = Screens.rows(list, 15);
		assertEquals(15, rows.getAdapter().getCount());
		assertEquals(tasks.get(0).title, Screens.text(rows, 0, R.id.tx_robtask_itemtask));
		assertEquals(tasks.get(0).finishDate, Screens.text(rows, 0, R.id.tx_robtask_itemdate));
		assertEquals(tasks.get(0).submissions + "人投稿", Screens.text(rows, 0, R.id.tx_robtask_itemnumber));

		// Each pull-up adds at most one page, and min caps the last page at the remainder. For 40
		// tasks, shown goes 15, 30, 40, and then the loop stops.
		for (int shown = 15; shown < tasks.size(); ) {
			Screens.pullUp(list);
			shown = Math.min(shown + 15, tasks.size());
			Screens.rows(list, shown);
		}
		// Row 15 is the first row of page two, so it must hold the 16th-newest task.
		assertEquals(tasks.get(15).title, Screens.text(rows, 15, R.id.tx_robtask_itemtask));
		Screens.pullUp(list);
		Stand.until(() -> "没有更多的数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(tasks.size(), rows.getAdapter().getCount());

		// A task published meanwhile: pulling down at the top starts again from page 1.
		Store.Task fresh = new Store.Task();
		fresh.id = store.newId();
		fresh.ownerId = tasks.get(0).ownerId;
		fresh.title = "刚发布的任务";
		fresh.money = 66;
		fresh.finishDate = tasks.get(0).finishDate;
		// Once added to store.tasks, this task is the newest. After the refresh it is expected at
		// row 0, and the former newest moves to row 1.
		store.tasks.add(fresh);
		rows.setSelection(0);
		Screens.wait(50);
		// A drag from 20% down to 80% of the height with row 0 selected is a pull-down. The wait
		// then expects the list to fall back to a single page of 15.
		Screens.drag(list, list.getWidth() / 2f, list.getHeight() * 0.2f, list.getHeight() * 0.8f);
		Stand.until(() -> !list.isRefreshing() && rows.getAdapter().getCount() == 15);
		assertEquals("刚发布的任务", Screens.text(rows, 0, R.id.tx_robtask_itemtask));
		assertEquals("¥66", Screens.text(rows, 0, R.id.tx_robtask_itemmoney));

		// Row 1 now holds the former newest task, so its click must pass that task's id as
		// item_id_value.
		rows.getAdapter().getView(1, null, rows).performClick();
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(TaskInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(tasks.get(0).id, info.getStringExtra("item_id_value"));
	}

	@Test
	public void aFailedPullUpAsksForTheSamePageAgain() {
		MainActivity main = launch();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.list_robtask);
		Screens.wait(500);
		List<Store.Task> tasks = newestFirst();
		ListView rows = Screens.rows(list, 15);
		// The pull-up runs while GetRobTaskList is failing, and the code waits only until
		// refreshing stops. The count must stay at 15.
		Stand.failing("GetRobTaskList", () -> {
			Screens.pullUp(list);
			Stand.until(() -> !list.isRefreshing());
		});
		assertEquals(15, rows.getAdapter().getCount());
		Screens.pullUp(list);
		// Waiting for 16 rows and comparing row 15 with tasks.get(15) shows that the retry asked
		// for page two again rather than skipping ahead.
		Screens.rows(list, 16);
		assertEquals(tasks.get(15).title, Screens.text(rows, 15, R.id.tx_robtask_itemtask));
	}
}

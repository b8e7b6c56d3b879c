/*
 * Checks that the task list and the service market each show only the entries that match the picks
 * made on their filter screens. Each test writes its rows straight into the backend store, then
 * opens MainActivity and drives every picker through Robolectric. Each started screen is built
 * from the intent its caller started. `answer` then returns that screen's result to the caller,
 * innermost screen first. `shows` waits for the refresh to end before it reads the adapter's rows.
 */
package com.galvolia.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.MainActivity;
import com.galvolia.activity.RobTaskSelectActivity;
import com.galvolia.activity.ServiceFilterActivity;
import com.galvolia.activity.TaskFilterSecondeActivity;
import com.galvolia.activity.TaskFilterThirdActivity;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;
import com.galvolia.views.rowview.RowViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Filtering the task list and the service market by the filter screens' picks. */
@RunWith(RobolectricTestRunner.class)
public class TaskFilterTest {

	private Store store;

	@Before
	public void setUp() {
		store = Stand.backend().store;
	}

	/**
	 * Adds a task to the store under a new owner and returns it; `days` moves the deadline that
	 * many days from now, so 5 gives a deadline 432,000,000 ms ahead, written as "yyyy-MM-dd
	 * HH:mm".
	 */
	private Store.Task task(String title, int category, int mode, double money, int days) {
		Store.Task task = new Store.Task();
		task.id = store.newId();
		// The suffix (int)(1000 + random * 8999) lies in 1000..9998, so each call asks for a user
		// with its own random phone.
		task.ownerId = Stand.user("1360000" + (int) (1000 + Math.random() * 8999), "123456").id;
		task.title = title;
		task.categoryId = category;
		task.mode = mode;
		task.money = money;
		// The long literal makes the product long, so a large day count cannot overflow int.
		task.finishDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(System.currentTimeMillis() + days * 86400000L);
		store.tasks.add(task);
		return task;
	}

	/**
	 * Advances the main looper's clock by `millis` and runs the work posted for that span.
	 */
	private static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for the list to show exactly these titles. */
	private static void shows(PullToRefreshListView list, String... titles) {
		ListView rows = list.getRefreshableView();
		// The adapter can be absent or stale while a load is running, so rows are read only after
		// the refresh has ended and the count matches.
		Stand.until(() -> !list.isRefreshing() && rows.getAdapter() != null && rows.getAdapter().getCount() == titles.length);
		for (int i = 0; i < titles.length; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			// The two lists use different row layouts, so the title is read from
			// tx_robtask_itemtask when the row has it, else from tx_title.
			TextView title = row.findViewById(R.id.tx_robtask_itemtask) != null ? row.findViewById(R.id.tx_robtask_itemtask)
					: row.findViewById(R.id.tx_title);
			assertEquals(titles[i], title.getText().toString());
		}
	}

	/** Runs the started screen's pick back into the screen that started it. */
	private static void answer(Activity caller, Intent started, Activity picker) {
		// receiveResult matches the started intent to its request, so the picker must have
		// finished with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(caller).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	@Test
	public void taskListHoldsOnlyTasksOfThePickedCategoryTypeMoneyAndDeadline() {
		// Only the first task keeps all four picks; the others each break at least one: mode 1,
		// money 50, 20 days, or category 21.
		task("App首页改版", 22, 0, 600, 5);
		task("App招标", 22, 1, 0, 5);
		task("App小修", 22, 0, 50, 5);
		task("App长期", 22, 0, 600, 20);
		task("网站首页", 21, 0, 600, 5);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		wait(500);
		PullToRefreshListView list = main.findViewById(R.id.list_robtask);
		// The screen's first load must end before the filter runs, or its rows could overwrite the
		// filtered ones.
		Stand.until(() -> !list.isRefreshing());

		main.findViewById(R.id.title_leftButton).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		RobTaskSelectActivity select = Robolectric.buildActivity(RobTaskSelectActivity.class, started).setup().get();
		ExpandableListView tree = select.findViewById(R.id.expandableListView1);
		// The five category groups arrive asynchronously and must be loaded before a group can be
		// expanded.
		Stand.until(() -> tree.getExpandableListAdapter().getGroupCount() == 5);
		tree.expandGroup(1);
		// Lets the expanded group lay out its child rows so they can be clicked.
		wait(10);
		// With only group 1 expanded, the flat positions run group 0 = 0, group 1 = 1, child (1,0)
		// = 2, child (1,1) = 3.
		int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)); // 开发 / App开发
		// getChildAt counts only visible rows, so the flat position is shifted by the first
		// visible one.
		tree.performItemClick(tree.getChildAt(flat - tree.getFirstVisiblePosition()), flat, tree.getItemIdAtPosition(flat));
		((RadioButton) select.findViewById(R.id.radiobutton_rewardtype1)).setChecked(true); // 单人悬赏
		((RadioButton) select.findViewById(R.id.radiobutton_rewardmoney2)).setChecked(true); // 100-1000元
		((RadioButton) select.findViewById(R.id.radiobutton_deadline2)).setChecked(true); // 7天内
		select.findViewById(R.id.btn_select).performClick();
		answer(main, started, select);

		shows(list, "App首页改版");
	}

	@Test
	public void marketListsOnlyServicesOfTheCategoryPickedOnTwoScreensAndThePriceRange() {
		// Only 海报小样 is both in category 12 and under 100; 海报精修 shares the category but costs 300,
		// and LOGO小样 is cheap but in category 11.
		for (Object[] s : new Object[][] { { "海报小样", 12, 80.0 }, { "海报精修", 12, 300.0 }, { "LOGO小样", 11, 60.0 } }) {
			Store.Serve serve = new Store.Serve();
			serve.id = store.newId();
			serve.sellerId = Stand.user("1350000" + (int) (1000 + Math.random() * 8999), "123456").id;
			serve.title = (String) s[0];
			serve.categoryId = (Integer) s[1];
			serve.money = (Double) s[2];
			store.services.add(serve);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switches to the service tab, whose list loads asynchronously.
		main.findViewById(R.id.serviceButton).performClick();
		wait(500);
		PullToRefreshListView list = main.findViewById(R.id.listview);
		Stand.until(() -> !list.isRefreshing());
		((View) list.getParent()).findViewById(R.id.title_rightButton).performClick();
		Intent filterIntent = shadowOf(main).getNextStartedActivity();
		ServiceFilterActivity filter = Robolectric.buildActivity(ServiceFilterActivity.class, filterIntent).setup().get();
		RowViewGroup rows = filter.findViewById(R.id.rowviewgroup);

		// Row tag 1 opens the category picker, whose title 服务分类 is checked next.
		rows.getRowViewWithTag(1).performClick();
		Intent secondIntent = shadowOf(filter).getNextStartedActivity();
		TaskFilterSecondeActivity second = Robolectric.buildActivity(TaskFilterSecondeActivity.class, secondIntent).setup().get();
		assertEquals("服务分类", ((TextView) second.findViewById(R.id.title_text)).getText().toString());
		ListView parents = second.findViewById(R.id.listview);
		Stand.until(() -> parents.getAdapter().getCount() == 5);
		// A null view is enough, since the click reaches the list's listener with position and id
		// only.
		parents.performItemClick(null, 0, 0); // 设计
		Intent thirdIntent = shadowOf(second).getNextStartedActivity();
		TaskFilterThirdActivity third = Robolectric.buildActivity(TaskFilterThirdActivity.class, thirdIntent).setup().get();
		ListView children = third.findViewById(R.id.listview);
		Stand.until(() -> children.getAdapter().getCount() == 3);
		children.performItemClick(null, 1, 1); // 海报设计
		// The third screen's pick must reach the second screen first; the second screen then
		// checks for its own RESULT_OK and returns to the filter.
		answer(second, thirdIntent, third);
		answer(filter, secondIntent, second);

		// Row tag 2 opens the price dialog instead of a screen, so its list is taken from the
		// latest dialog.
		rows.getRowViewWithTag(2).performClick();
		ListView money = ShadowDialog.getLatestDialog().findViewById(R.id.spinnerlistview);
		money.performItemClick(null, 1, 1); // 100元以下
		// The title's right button confirms the filter and finishes it with the picks.
		filter.findViewById(R.id.title_rightButton).performClick();
		answer(main, filterIntent, filter);

		shows(list, "海报小样");
	}
}

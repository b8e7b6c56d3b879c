/*
 * Checks MainActivity's two other bottom tabs against the store from Stand.backend(). The service
 * market tab covers the first page, the row click and a retried pull-up. The user center tab
 * covers the signed-out view, the signed-in view, and sign-out through the confirm dialog. A last
 * test recreates the activity and checks that exactly one tab fragment is visible. Screens.tab
 * clicks a tab and runs the main looper 500 ms on, so every check after it sees a built fragment
 * whose list has started loading. badge reads a row's counter as "" whenever it is hidden, so
 * signed-out rows can be compared with "".
 */
package com.galvolia.core;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.AboutActivity;
import com.galvolia.activity.LoginActivity;
import com.galvolia.activity.MainActivity;
import com.galvolia.activity.ServiceInfoActivity;
import com.galvolia.views.headview.HeadView;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;
import com.galvolia.views.rowview.RowViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tabs: the service market and the user center, signed out, signed in, and signing out. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	private Store store;

	@Before
	public void setUp() {
		store = Stand.backend().store;
	}

	/**
	 * Returns "" instead of the counter's text whenever the counter is not VISIBLE, so a hidden
	 * badge and an empty one compare the same way.
	 */
	private static String badge(RowViewGroup group, int tag) {
		TextView number = (TextView) group.getRowViewWithTag(tag).findViewById(R.id.rowview_number);
		return number.getVisibility() == View.VISIBLE ? number.getText().toString() : "";
	}

	@Test
	public void serviceMarketListsTheStandInsServices() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.tab(main, R.id.serviceButton);
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.listview);
		assertTrue(list.isShown());
		ListView rows = Screens.rows(list, 1);
		// A full page has 15 rows, or fewer when the store holds fewer services.
		assertEquals(Math.min(15, store.services.size()), rows.getAdapter().getCount());
		// The last-added service is shown first, so row 0 is compared with the end of
		// store.services.
		Store.Serve newest = store.services.get(store.services.size() - 1);
		assertEquals(newest.title, Screens.text(rows, 0, R.id.tx_title));
		assertEquals(store.user(newest.sellerId).nickName, Screens.text(rows, 0, R.id.tx_name));
		assertEquals("好评 " + newest.goodRate + "%", Screens.text(rows, 0, R.id.tx_nice));
		assertEquals("已售 " + newest.sales, Screens.text(rows, 0, R.id.tx_salenum));

		// Each getView call with a null view binds a fresh row. Clicking it must start
		// ServiceInfoActivity with the service's id as item_id_value.
		rows.getAdapter().getView(0, null, rows).performClick();
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(ServiceInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(newest.id, info.getStringExtra("item_id_value"));
	}

	@Test
	public void serviceMarketAsksForTheSamePageAgainAfterAFailedPullUp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.tab(main, R.id.serviceButton);
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.listview);
		ListView rows = Screens.rows(list, 15);
		// The pull-up runs while GetServiceList is failing, and the code waits only until
		// refreshing stops. The first page of 15 rows must remain.
		Stand.failing("GetServiceList", () -> {
			Screens.pullUp(list);
			Stand.until(() -> !list.isRefreshing());
		});
		assertEquals(15, rows.getAdapter().getCount());
		Screens.pullUp(list);
		Screens.rows(list, 16);
		// Row 15 is the first row of page two. Counted from the end of store.services, that is
		// index size - 16; with 20 services it is index 4.
		assertEquals(store.services.get(store.services.size() - 16).title, Screens.text(rows, 15, R.id.tx_title));
	}

	@Test
	public void userCenterSignedOutOffersLoginAndRegister() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.tab(main, R.id.myButton);
		// Signed out, the login/register block shows while the header and the sign-out button stay
		// GONE.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_usercenter_top2).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.headview1).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btn_loginout).getVisibility());

		// 我的交易 needs a login.
		((RowViewGroup) main.findViewById(R.id.rowviewGroup1)).getRowViewWithTag(2).performClick();
		// With no session, the click on row tag 2 of rowviewGroup1 goes to LoginActivity instead
		// of the row's own screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void userCenterSignedInShowsHeaderAndBadgesThenSignsOut() {
		// The nick name and moderator flag are set before the screen opens. They are what the
		// header should show and what should make row tag 1 of rowviewGroup1 visible with a count.
		Store.User user = Stand.user("13911112222", "secret1");
		user.nickName = "测试用户";
		user.moderator = 1;
		for (int i = 0; i < 3; i++) {
			store.addMessage(user, "通知" + i, "内容" + i);
		}
		// toReview is counted over every pendingReview task in the store, not only this user's,
		// because the loop below walks all of store.tasks. mine is the two tasks added here for
		// this user.
		int toReview = 0, mine = 2;
		for (int i = 0; i < mine; i++) {
			Store.Task task = new Store.Task();
			task.id = store.newId();
			task.ownerId = user.id;
			task.title = "待审核任务" + i;
			task.finishDate = "2099-01-01 00:00";
			task.pendingReview = true;
			store.tasks.add(task);
		}
		for (Store.Task task : store.tasks) {
			toReview += task.pendingReview ? 1 : 0;
		}
		// The sign-in happens before the activity is built, so the user center starts in the
		// signed-in state.
		Stand.signIn(user);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Screens.tab(main, R.id.myButton);
		HeadView head = (HeadView) main.findViewById(R.id.headview1);
		TextView name = (TextView) head.findViewById(R.id.headview_name);
		RowViewGroup group1 = (RowViewGroup) main.findViewById(R.id.rowviewGroup1);
		RowViewGroup group2 = (RowViewGroup) main.findViewById(R.id.rowviewGroup2);
		// The name and the message badge fill in only after replies arrive, so the wait covers
		// both before the exact checks.
		Stand.until(() -> "测试用户".equals(name.getText().toString()) && !badge(group2, 1).isEmpty());
		assertEquals(View.VISIBLE, head.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_usercenter_top2).getVisibility());
		assertEquals(user.phone, ((TextView) head.findViewById(R.id.headview_phone)).getText().toString());
		// Three messages were added for this user above, so the message badge reads 3.
		assertEquals("3", badge(group2, 1));
		assertEquals(View.VISIBLE, group1.getRowViewWithTag(1).getVisibility());
		assertEquals(String.valueOf(toReview), badge(group1, 1));
		assertEquals(String.valueOf(mine), badge(group1, 2));

		group2.getRowViewWithTag(4).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The sign-out button only opens a confirm dialog, and its left button confirms. The
		// confirm then starts LoginActivity.
		main.findViewById(R.id.btn_loginout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否确定退出登录？", ((TextView) dialog.findViewById(R.id.dialogContent)).getText().toString());
		dialog.findViewById(R.id.dialogLeftBtn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Pausing and resuming the activity, as when coming back from LoginActivity, must redraw
		// the center signed out. The header is hidden and the badges read "".
		controller.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_usercenter_top2).getVisibility());
		assertEquals(View.GONE, head.getVisibility());
		assertEquals("", badge(group2, 1));
		assertEquals("", badge(group1, 2));
	}

	@Test
	public void aRecreatedMainScreenShowsOnlyTheCheckedTabAndTheTabsStillSwitch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Screens.tab(controller.get(), R.id.serviceButton);
		// After recreate rebuilds the activity with the service tab checked, the fragment
		// container must show only that one child, not the default tab as well.
		controller.recreate();
		MainActivity main = controller.get();
		Screens.wait(500);
		ViewGroup fragments = (ViewGroup) main.findViewById(R.id.frament_container);
		assertEquals(1, shown(fragments));
		assertTrue(main.findViewById(R.id.listview).isShown());
		Screens.tab(main, R.id.myButton);
		assertEquals(1, shown(fragments));
		assertTrue(main.findViewById(R.id.rowviewGroup1).isShown());
	}

	/**
	 * Counts only VISIBLE children, so INVISIBLE and GONE fragments both count as hidden.
	 */
	private static int shown(ViewGroup group) {
		int shown = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			shown += group.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}
}

/*
 * Drives the moderator review screens under Robolectric against the Store that Stand.backend()
 * exposes. The tests check that throwing out, claiming and closing a pending task change its
 * stored audit state and drop it from the list. Tasks are put into the store with waiting() before
 * any screen is built, so the list's first load already sees them. Helpers find rows by title
 * through the adapter, open a row's detail screen from the intent the click records, and confirm
 * dialogs. Loads finish asynchronously, so each check waits with Stand.until instead of asserting
 * at once.
 */
package com.galvolia.drafts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.MainActivity;
import com.galvolia.activity.ReviewTaskInfoActivity;
import com.galvolia.activity.ReviewTaskListActivity;
import com.galvolia.activity.TaskInfoActivity;
import com.galvolia.entity.ReviewTaskEntity;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;
import com.galvolia.views.rowview.RowViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.backend.DraftApi;
import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A moderator reviews the tasks waiting for it. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	private Store store;
	private Store.User moderator, owner;
	/**
	 * Static, so it keeps counting across tests in the same run and each setUp gets two phone
	 * numbers not used before; for example, 0 and 1 give "13600000000" and "13600000001".
	 */
	private static int phone;
	/** Store.Task.mode of a single reward. */
	private static final int SINGLE = 0;

	@Before
	public void setUp() {
		store = Stand.backend().store;
		moderator = Stand.user("1360000" + String.format("%04d", phone++), "secret1");
		// The list screen reads this flag on every load;
		// aPullUpThatFailsOrIsRefusedAsksForTheSamePageAgain sets it to 0 and back to 1 between
		// pull-ups.
		moderator.moderator = 1;
		owner = Stand.user("1360000" + String.format("%04d", phone++), "secret2");
	}

	/**
	 * Adds a task that is already pending review and owned by the non-moderator, so the
	 * moderator's list should show it. Its money of 200 is what the row shows as "200.00", and
	 * progress 1 is the value that closing turns into 6.
	 */
	private Store.Task waiting(String title) {
		Store.Task task = new Store.Task();
		task.id = store.newId();
		task.ownerId = owner.id;
		task.title = title;
		task.mode = SINGLE;
		task.money = 200;
		task.trust = true;
		task.progress = 1;
		task.finishDate = "2099-01-01 00:00";
		task.pendingReview = true;
		store.tasks.add(task);
		return task;
	}

	/**
	 * The pull-to-refresh widget wraps the real ListView, so adapter access goes through
	 * getRefreshableView.
	 */
	private static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
	}

	/** The row of this title, or null. */
	private static View row(Activity activity, String title) {
		ListView list = list(activity);
		// Asks the adapter for a fresh view of the matching item rather than reading on-screen
		// children. A row that has not been laid out is still found this way. Returning null lets
		// Stand.until wait for a row to appear or to disappear.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((ReviewTaskEntity) list.getAdapter().getItem(i)).getTitle())) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		return null;
	}

	/** Whether a text view under this view shows this text (the details are loaded). */
	private static boolean shows(View view, String text) {
		// Depth-first search: a TextView, EditText included, matches only on its whole text, and a
		// ViewGroup matches if any descendant does.
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void toast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text can satisfy
		// this before the newer one arrives.
		Stand.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the task from its row of the list. */
	private static ReviewTaskInfoActivity open(Activity list, Store.Task task) {
		// Robolectric records the started intent instead of launching it. The test checks the
		// target class and the task id extra, then builds the detail screen from that same intent.
		// It waits for the title so the details have loaded before any button is tapped.
		row(list, task.title).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ReviewTaskInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(task.id, intent.getStringExtra("item_id_value"));
		ReviewTaskInfoActivity info = Robolectric.buildActivity(ReviewTaskInfoActivity.class, intent).setup().get();
		Stand.until(() -> shows(info.getWindow().getDecorView(), task.title));
		return info;
	}

	/** Confirms the dialog a throw or claim button opens. */
	private static void confirm(Activity info, int button, String question) {
		info.findViewById(button).performClick();
		// Takes the most recent dialog, so it must be the one the button just opened; the left
		// button is the one that confirms.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, text(dialog.getWindow().getDecorView(), R.id.dialogContent));
		dialog.findViewById(R.id.dialogLeftBtn).performClick();
	}

	@Test
	public void moderatorThrowsOutClaimsAndClosesWaitingTasks() {
		// One task per action, so each path's store changes can be checked without affecting the
		// others.
		Store.Task thrown = waiting("审核甲"), claimed = waiting("审核乙"), closed = waiting("审核丙");
		Stand.signIn(moderator);
		ActivityController<ReviewTaskListActivity> controller = Robolectric.buildActivity(ReviewTaskListActivity.class).setup();
		ReviewTaskListActivity list = controller.get();
		// Advances the main looper's clock so the delayed first load of the list runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Waiting for the last task added makes it likely the whole page is in, before the rows
		// are read.
		Stand.until(() -> row(list, "审核丙") != null);
		View row = row(list, "审核甲");
		assertEquals("200.00", text(row, R.id.tx_reviewtask_money));
		assertEquals("0人投稿", text(row, R.id.tx_reviewtask_number));

		ReviewTaskInfoActivity info = open(list, thrown);
		confirm(info, R.id.btn_throw, "是否抛出任务？");
		toast("任务已抛出");
		// The detail screen finishes only after the action succeeds, so waiting for it also waits
		// for the store change checked next.
		Stand.until(info::isFinishing);
		assertEquals(DraftApi.AUDIT_THROWN, thrown.auditState);

		info = open(list, claimed);
		confirm(info, R.id.btn_claim, "是否认领任务？");
		toast("认领成功");
		Stand.until(info::isFinishing);
		assertEquals(DraftApi.AUDIT_CLAIMED, claimed.auditState);
		assertEquals(moderator.id, claimed.auditorId);

		info = open(list, closed);
		// Closing asks for a reason instead of a yes/no question. The spinner's third entry is
		// stored as closeWhy and the typed note as closeMark.
		info.findViewById(R.id.btn_close).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		((Spinner) reason.findViewById(R.id.spinner_reason)).setSelection(2);
		((EditText) reason.findViewById(R.id.edt_content)).setText("与任务审核甲重复");
		reason.findViewById(R.id.dialogLeftBtn).performClick();
		toast("任务已关闭");
		Stand.until(info::isFinishing);
		assertEquals(DraftApi.AUDIT_CLOSED, closed.auditState);
		assertEquals("重复发布", closed.closeWhy);
		assertEquals("与任务审核甲重复", closed.closeMark);
		assertEquals(6, closed.progress);

		// Cycling the lifecycle through restart and resume makes the list load again, after which
		// none of the three reviewed tasks may remain.
		controller.pause().stop().restart().start().resume();
		Stand.until(() -> row(list, "审核甲") == null && row(list, "审核乙") == null && row(list, "审核丙") == null);
		assertFalse(thrown.pendingReview || claimed.pendingReview || closed.pendingReview);

		// The owner-side detail screen of the closed task is built directly with the same id
		// extra; its left button must be disabled.
		Intent details = new Intent(list, TaskInfoActivity.class).putExtra("item_id_value", closed.id);
		TaskInfoActivity closedInfo = Robolectric.buildActivity(TaskInfoActivity.class, details).setup().get();
		Stand.until(() -> shows(closedInfo.getWindow().getDecorView(), closed.title));
		assertFalse(closedInfo.findViewById(R.id.rl_leftbutton).isEnabled());
	}

	@Test
	public void onlyModeratorsReviewAndEachTaskOnce() {
		Store.Task task = waiting("已认领的任务");
		Stand.signIn(moderator);
		ReviewTaskListActivity list = Robolectric.buildActivity(ReviewTaskListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Stand.until(() -> row(list, task.title) != null);
		ReviewTaskInfoActivity info = open(list, task);
		// The store is changed after the details loaded, so the screen still offers throwing while
		// the backend sees a task reviewed meanwhile. The refusal must keep both the screen and
		// the audit state.
		task.pendingReview = false;
		task.auditState = DraftApi.AUDIT_CLAIMED;
		confirm(info, R.id.btn_throw, "是否抛出任务？");
		toast("该任务已审核");
		assertFalse(info.isFinishing());
		assertEquals(DraftApi.AUDIT_CLAIMED, task.auditState);

		// The owner has no moderator flag, so the list shows a refusal toast and loads no rows.
		Stand.signIn(owner);
		ReviewTaskListActivity other = Robolectric.buildActivity(ReviewTaskListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		toast("您不是审核员");
		assertTrue(list(other).getAdapter().isEmpty());
	}

	@Test
	public void aPullUpThatFailsOrIsRefusedAsksForTheSamePageAgain() {
		// Eleven tasks make a first page of ten plus one left for the second page. The eleventh is
		// taken in DraftApi.waiting's order, which is the order the list pages through.
		for (int i = 0; i < 11; i++) {
			waiting("待审核" + i);
		}
		Store.Task eleventh = DraftApi.waiting(store).get(10);
		Stand.signIn(moderator);
		ReviewTaskListActivity screen = Robolectric.buildActivity(ReviewTaskListActivity.class).setup().get();
		PullToRefreshListView pull = screen.findViewById(R.id.listview);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Waits until the refresh has ended as well, so the pull-ups below are not dropped as
		// overlapping an active load.
		Stand.until(() -> !pull.isRefreshing() && list(screen).getAdapter().getCount() == 10);
		// Requests matching "GET AppTaskType" fail inside this block only, so the first pull-up
		// gets a network error.
		Stand.failing("GET AppTaskType", () -> {
			screen.onPullUpToRefresh(pull);
			toast("网络连接异常");
		});
		// The second pull-up is refused by role, and the third succeeds once the flag is back.
		moderator.moderator = 0;
		screen.onPullUpToRefresh(pull);
		toast("您不是审核员");
		moderator.moderator = 1;
		screen.onPullUpToRefresh(pull);
		Stand.until(() -> list(screen).getAdapter().getCount() > 10);
		// Row 10 must be the eleventh task: if the failed or refused pull-up had advanced the page
		// number, the second page would be skipped.
		assertEquals(eleventh.title, ((ReviewTaskEntity) list(screen).getAdapter().getItem(10)).getTitle());
	}

	@Test
	public void userWhoIsNotModeratorSeesNoReviewRow() {
		// A pending task exists, but a user who is not a moderator must still not get the review
		// entry.
		waiting("待审核的任务");
		owner.nickName = "普通用户";
		Stand.signIn(owner);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View head = main.findViewById(R.id.headview1);
		// The nickname in the header shows the profile has loaded, so the row's visibility has
		// been decided.
		Stand.until(() -> "普通用户".equals(text(head, R.id.headview_name)));
		assertEquals(View.GONE, ((RowViewGroup) main.findViewById(R.id.rowviewGroup1)).getRowViewWithTag(1).getVisibility());
	}
}

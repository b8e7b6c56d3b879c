/*
 * Drives the message list, message detail, feedback, about, function introduction and share
 * screens with Robolectric against the backend from Stand.backend(). Tests seed messages and
 * update info straight into store(), then check both the views and the store afterwards. Replies
 * arrive asynchronously, so Stand.until polls a condition before each assertion that depends on a
 * load. A screen started from another is only recorded as an intent: the test builds it itself and
 * hands its result back with receiveResult.
 */
package com.galvolia.funds;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.AboutActivity;
import com.galvolia.activity.FeedBackActivity;
import com.galvolia.activity.FunctionIntroductionActivity;
import com.galvolia.activity.MessageNoticeInfoActivity;
import com.galvolia.activity.MessageNoticeListActivity;
import com.galvolia.activity.ShareActivity;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;
import com.galvolia.views.rowview.RowViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Store;

import static com.galvolia.funds.Funds.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Messages, feedback, about and share, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * The signed-in user from setUp; messages seeded for it are the ones the list is expected to
	 * show.
	 */
	private Store.User user;

	@Before
	public void setUp() {
		Stand.backend();
		user = verifiedUser();
	}

	/**
	 * Builds the detail screen from the intent the list started, then waits until the body text is
	 * non-empty, which shows that its load reply has been applied.
	 */
	private MessageNoticeInfoActivity open(ShadowActivity.IntentForResult opened) {
		MessageNoticeInfoActivity info = Robolectric.buildActivity(MessageNoticeInfoActivity.class, opened.intent).setup().get();
		Stand.until(() -> !text(info, R.id.tx_message_info).isEmpty());
		return info;
	}

	@Test
	public void listReadDeleteAndClearMessages() {
		// The welcome message is marked read and the withdrawal is left unread, so the two rows
		// should differ in their new-message badge; the other user's message must neither be
		// listed nor removed by the clear.
		Store.Message welcome = store().addMessage(user, "欢迎加入", "欢迎使用任务大厅。");
		welcome.read = true;
		Store.Message withdrawal = store().addMessage(user, "提现申请已提交", "您申请提现100.00元。");
		Store.User other = Stand.user("13900009999", "secret1");
		Store.Message others = store().addMessage(other, "欢迎加入", "欢迎使用任务大厅。");

		MessageNoticeListActivity activity = Robolectric.buildActivity(MessageNoticeListActivity.class).setup().get();
		startLists();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list_messagenotice)).getRefreshableView();
		// Two rows, not three, because the other user's message is left out; the withdrawal, added
		// last, is expected first.
		Stand.until(() -> rows(list) == 2);
		assertEquals("提现申请已提交", text(row(list, 0), R.id.tx_message_title));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.image_newmsg).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.image_newmsg).getVisibility());

		// Tapping a row starts the detail screen for a result; the captured IntentForResult is
		// what open() builds the screen from.
		row(list, 0).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		MessageNoticeInfoActivity info = open(opened);
		assertEquals("提现申请已提交", text(info, R.id.tx_message_title));
		assertEquals("您申请提现100.00元。", text(info, R.id.tx_message_info));
		// Opening the detail marks the message read in the store itself, not only on screen.
		assertTrue(withdrawal.read);
		info.finish();
		// The badge check that follows depends on this result reaching the list.
		shadowOf(activity).receiveResult(opened.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.image_newmsg).getVisibility());

		// The same intent is opened a second time so the delete button is used on a fresh detail
		// screen.
		MessageNoticeInfoActivity again = open(opened);
		again.findViewById(R.id.title_rightButton).performClick();
		// The left dialog button confirms the deletion, and the screen finishes after the delete
		// reply arrives.
		tapInDialog(R.id.dialogLeftBtn);
		Stand.until(again::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(store().messages.contains(withdrawal));
		// Handing back the finished screen's result lets the list drop the deleted row, leaving
		// only the welcome message.
		shadowOf(activity).receiveResult(opened.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		assertEquals(1, rows(list));
		assertEquals("欢迎加入", text(row(list, 0), R.id.tx_message_title));

		// The list's title-bar button clears the list after confirmation; only the signed-in
		// user's messages must leave the store.
		activity.findViewById(R.id.title_rightButton).performClick();
		tapInDialog(R.id.dialogLeftBtn);
		Stand.until(() -> rows(list) == 0);
		assertEquals("没有更多的数据", ShadowToast.getTextOfLatestToast());
		assertFalse(store().messages.contains(welcome));
		assertTrue(store().messages.contains(others));
	}

	@Test
	public void openingAMessageThatIsGoneShowsTheFailurePage() {
		// No message has this id, so the detail load fails and the page shows its error image and
		// message instead of content.
		Intent intent = new Intent().putExtra("item_id_value", "no-such-id").putExtra("position_value", 0);
		MessageNoticeInfoActivity info = Robolectric.buildActivity(MessageNoticeInfoActivity.class, intent).setup().get();
		Stand.until(() -> info.findViewById(R.id.image_error).getVisibility() == View.VISIBLE);
		assertEquals("消息不存在或已被删除", text(info, R.id.tx_loading_page));
	}

	@Test
	public void feedbackIsStoredAndABlankOneCannotBeSent() {
		// Send starts disabled, stays disabled for whitespace only, and enables for real text; the
		// spaces and ampersand check that the text is stored unchanged.
		FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		Button send = activity.findViewById(R.id.btn_feedback);
		EditText text = activity.findViewById(R.id.edt_feedback);
		assertFalse(send.isEnabled());
		text.setText("   ");
		assertFalse(send.isEnabled());
		text.setText("希望增加 夜间模式 & 更多任务");
		assertTrue(send.isEnabled());
		send.performClick();
		Stand.until(activity::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The newest feedback entry is a two-element array of user id and text.
		String[] stored = store().feedback.get(store().feedback.size() - 1);
		assertEquals(user.id, stored[0]);
		assertEquals("希望增加 夜间模式 & 更多任务", stored[1]);
	}

	@Test
	public void aboutShowsItsRowsOpensTheIntroductionAndChecksForUpdates() {
		// Copies the published update info so the finally block writes the old values back for
		// later tests, even when an assertion fails.
		java.util.Map<String, String> published = new java.util.LinkedHashMap<String, String>(store().update);
		try {
			checksForUpdates();
		} finally {
			store().update.putAll(published);
		}
	}

	private void checksForUpdates() {
		// Publishing version 9.9.9 with a description and a download URL on the backend is
		// expected to make the update check open its new-version dialog.
		store().update.put("version", "9.9.9");
		store().update.put("desc", "修复了一些问题");
		store().update.put("apkurl", Stand.backend().url() + "files/app.apk");
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		RowViewGroup contacts = activity.findViewById(R.id.rowviewgroup1);
		RowViewGroup more = activity.findViewById(R.id.rowviewgroup2);
		// Row tag 2 of the first group is the email row, with its value in the number text.
		assertEquals("邮箱", text(contacts.getRowViewWithTag(2), R.id.rowview_text));
		assertEquals("contact@mail.example", text(contacts.getRowViewWithTag(2), R.id.rowview_number));

		// Row tag 2 of the second group starts the function introduction, which is then built to
		// check how its image is sized.
		more.getRowViewWithTag(2).performClick();
		Intent intro = shadowOf(activity).getNextStartedActivity();
		assertEquals(FunctionIntroductionActivity.class.getName(), intro.getComponent().getClassName());
		Activity introduction = Robolectric.buildActivity(FunctionIntroductionActivity.class, intro).setup().get();
		View image = introduction.findViewById(R.id.imageview);
		int width = introduction.getWindowManager().getDefaultDisplay().getWidth();
		// The image height scales a 640 by 1650 picture to the screen width: a width of 320 gives
		// (int) (320 / 640f * 1650) = 825.
		assertEquals((int) (width / 640f * 1650), image.getLayoutParams().height);

		// Row tag 3 runs the update check; the dialog is polled for because the check's reply
		// arrives asynchronously.
		more.getRowViewWithTag(3).performClick();
		Stand.until(() -> dialogWith(R.id.dialogTitle) != null
				&& "有新版本".equals(text(dialogWith(R.id.dialogTitle).findViewById(R.id.dialogTitle), R.id.dialogTitle)));
		assertEquals("修复了一些问题", text(dialogWith(R.id.dialogContent).findViewById(R.id.dialogContent), R.id.dialogContent));
	}

	@Test
	public void shareOpensTheShareChooser() {
		// The share screen starts a chooser around an ACTION_SEND whose text names the app, and
		// finishes itself at once.
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("任务大厅"));
		assertTrue(activity.isFinishing());
	}
}

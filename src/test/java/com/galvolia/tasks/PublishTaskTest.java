/*
 * Robolectric tests for publishing a task: walking the category screens to the form, filling it
 * in, attaching pictures and a voice note, and checking the stored task, the details screen and
 * the main task list. form() goes from the category grid to the subcategory list and on to the
 * form, then waits until the balance shows, so each test starts from a loaded form. The helpers
 * fill, addPicture and record drive the form's dialogs, and the test answers the camera, gallery
 * and microphone by writing the files itself. Results are read back from the backend Store: the
 * balance held by trust, the task's fields and the uploaded voice bytes.
 */
package com.galvolia.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvolia.Gallery;
import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.AgreementActivity;
import com.galvolia.activity.MainActivity;
import com.galvolia.activity.PublishTaskActivity;
import com.galvolia.activity.PublishTaskInfoActivity;
import com.galvolia.activity.PublishTaskListActivity;
import com.galvolia.activity.TaskInfoActivity;
import com.galvolia.config.Config;
import com.galvolia.utils.Common;
import com.galvolia.views.ImageGridView;
import com.galvolia.views.LinearLayoutListView;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;
import com.galvolia.views.recodeview.VoicePlayView;
import com.galvolia.views.recodeview.VoiceRecodeView;
import com.galvolia.views.rowview.MessageRowViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import stub.backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a task: category screens, the form with its pictures and voice note, the details. */
@RunWith(RobolectricTestRunner.class)
public class PublishTaskTest {

	private Store store;
	private Store.User user;

	@Before
	public void setUp() {
		store = Stand.backend().store;
		// (int)(1000 + Math.random() * 8999) gives a suffix from 1000 to 9998, so phone numbers
		// vary between test runs.
		user = Stand.signIn(Stand.user("1330000" + (int) (1000 + Math.random() * 8999), "123456"));
		// A balance of 1000 is what form() waits to see as 可用余额：1000.00元; the pay password is
		// stored as the MD5 of 654321, the one the tests type.
		user.balance = 1000;
		user.payPassword = Common.getMD5Str("654321");
	}

	/**
	 * Advances the main looper's clock by millis, running the delayed work that falls due.
	 */
	private static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** 发任务 → 设计 → 海报设计: the form for that category. */
	private PublishTaskInfoActivity form() {
		PublishTaskActivity publish = Robolectric.buildActivity(PublishTaskActivity.class).setup().get();
		GridView grid = publish.findViewById(R.id.gridview);
		// The test waits for the four categories to load and taps the first, then waits for its
		// three children and taps position 1, which yields childtype "12".
		Stand.until(() -> grid.getAdapter().getCount() == 4);
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent listIntent = shadowOf(publish).getNextStartedActivity();
		PublishTaskListActivity list = Robolectric.buildActivity(PublishTaskListActivity.class, listIntent).setup().get();
		ListView children = list.findViewById(R.id.list_secondpublishtask);
		Stand.until(() -> children.getAdapter().getCount() == 3);
		children.performItemClick(null, 1, 1);
		// Choosing a subcategory finishes the list screen and starts the form.
		assertTrue(list.isFinishing());
		Intent formIntent = shadowOf(list).getNextStartedActivity();
		assertEquals("12", formIntent.getStringExtra("childtype_value"));
		PublishTaskInfoActivity form = Robolectric.buildActivity(PublishTaskInfoActivity.class, formIntent).setup().get();
		Stand.until(() -> "可用余额：1000.00元".equals(text(form, R.id.tx_canusemoney)));
		return form;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Fills what every task needs; the deadline is the wheel's first pick (tomorrow). */
	private static void fill(PublishTaskInfoActivity form, String title) {
		type(form, R.id.edt_publishtaskinfo_title, title);
		type(form, R.id.edt_publishtaskinfo_phone, "13912345678");
		type(form, R.id.edt_taskinfo, "A3大小，两天内交");
		form.findViewById(R.id.tx_publishtaskinfo_time).performClick();
		// Confirming the time dialog without turning the wheel keeps its first value.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogLeftBtn).performClick();
	}

	/**
	 * Writes a solid 40×30 PNG of this color into the cache dir; the color tells pictures apart.
	 */
	private static File picture(String name, int color) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Taps the add cell and answers the camera (capture) or the gallery (photos) with a picture. */
	private static void addPicture(PublishTaskInfoActivity form, int source, int color) throws IOException {
		ImageGridView grid = form.findViewById(R.id.noScrollgridview);
		// Clicking the position equal to the current picture count taps the add cell, which sits
		// after the last picture.
		grid.performItemClick(null, grid.getBitmapList().size(), 0);
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
		if (source == R.id.capture) {
			// The form hands the camera an output Uri and reads the photo from it, so the test
			// copies a picture to that path and returns an empty result Intent.
			Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			File shot = picture("shot.png", color);
			Files.copy(shot.toPath(), new File(output.getPath()).toPath());
			shadowOf(form).receiveResult(started, Activity.RESULT_OK, new Intent());
		} else {
			// The gallery path returns the picked picture's Uri as the result's data.
			Uri picked = Gallery.add(picture("picked.png", color));
			shadowOf(form).receiveResult(started, Activity.RESULT_OK, new Intent().setData(picked));
		}
	}

	/** Records a voice note of about this many seconds; the test plays the microphone's file. */
	private static byte[] record(PublishTaskInfoActivity form, int seconds, String sound) throws IOException {
		VoiceRecodeView mic = form.findViewById(R.id.tx_mic);
		mic.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first tap on image_right starts recording and the second stops it. In between, the
		// test writes the note's bytes to the mic's path and waits until the recorded time reaches
		// the seconds asked for.
		dialog.findViewById(R.id.image_right).performClick();
		byte[] bytes = ("#!AMR\n" + sound).getBytes("UTF-8");
		Files.write(new File(mic.getPath()).toPath(), bytes);
		Stand.until(() -> mic.getVoiceTime() >= seconds);
		dialog.findViewById(R.id.image_right).performClick();
		// The bytes are returned so that a test can compare them with the file stored by the
		// backend.
		return bytes;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start draws: pictures are decoded from their files
	public void singleRewardWithPicturesAndVoiceTrustedShowsInDetailsAndList() throws Exception {
		PublishTaskInfoActivity form = form();
		fill(form, "海报设计一张");
		type(form, R.id.edt_publishtaskinfo_money, "300");
		addPicture(form, R.id.capture, 0xffe53935);
		addPicture(form, R.id.photos, 0xff1e88e5);
		// Two pictures are added, and the count shows that three more are allowed.
		assertEquals("已添加2张，还可以添加3张", text(form, R.id.tx_imagenumber));
		byte[] voice = record(form, 4, "第一段");
		VoicePlayView play = form.findViewById(R.id.btn_thismic);
		assertEquals(View.VISIBLE, play.getVisibility());
		type(form, R.id.edt_transactionpwd, "654321");
		form.findViewById(R.id.check_task).performClick();
		form.findViewById(R.id.btn_publish).performClick();
		// Publishing finishes the form and starts the details screen, whose Intent carries the new
		// task's id.
		Stand.until(form::isFinishing);

		Intent infoIntent = shadowOf(form).getNextStartedActivity();
		Store.Task task = store.task(infoIntent.getStringExtra("item_id_value"));
		// Trust holds the 300 reward: 1000 − 300 = 700.
		assertEquals(700, user.balance, 0.001);
		assertTrue(task.trust);
		assertEquals(2, task.images.size());
		// The last path segment of the task's voice URL names the key in store.files where the
		// uploaded bytes are stored.
		String voiceFile = task.voice.substring(task.voice.lastIndexOf('/') + 1);
		assertArrayEquals(voice, store.files.get(voiceFile));

		TaskInfoActivity info = Robolectric.buildActivity(TaskInfoActivity.class, infoIntent).setup().get();
		Stand.until(() -> info.findViewById(R.id.ll_normal).getVisibility() == View.VISIBLE);
		MessageRowViewGroup rows = info.findViewById(R.id.messageRowViewGroup);
		assertEquals("海报设计一张", ((TextView) rows.getRowViewWithTag(2).findViewById(R.id.rowview_content)).getText().toString());
		// The row tagged 3 shows the reward with its trusted mark.
		assertEquals("300.00元（已托管)", ((TextView) rows.getRowViewWithTag(3).findViewById(R.id.rowview_content)).getText().toString());
		assertEquals(2, ((LinearLayoutListView) info.findViewById(R.id.list_taskinfo_image)).getChildCount());
		assertEquals(View.VISIBLE, info.findViewById(R.id.voiceplayview).getVisibility());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Half a second is let pass before the main list is read; the test then also waits for the
		// refresh to end and for rows to appear.
		wait(500);
		PullToRefreshListView list = main.findViewById(R.id.list_robtask);
		ListView taskRows = list.getRefreshableView();
		Stand.until(() -> !list.isRefreshing() && taskRows.getAdapter() != null && taskRows.getAdapter().getCount() > 0);
		View first = taskRows.getAdapter().getView(0, null, taskRows);
		assertEquals("海报设计一张", ((TextView) first.findViewById(R.id.tx_robtask_itemtask)).getText().toString());
		assertEquals("已托管", ((TextView) first.findViewById(R.id.tx_robtask_trusteeship)).getText().toString());
	}

	@Test
	public void biddingTaskWithoutMoneyAfterRefusalsAndTheAcceptedRecordingIsUploaded() throws Exception {
		PublishTaskInfoActivity form = form();
		// The agreement is checked, yet the missing title is still reported first.
		form.findViewById(R.id.check_task).performClick();
		form.findViewById(R.id.btn_publish).performClick();
		assertEquals("请输入任务标题", ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.tx_publishtaskinfo_type).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.spinnerlistview)).performItemClick(null, 1, 1);
		assertEquals("招标任务", text(form, R.id.tx_publishtaskinfo_type));
		assertFalse(form.findViewById(R.id.edt_publishtaskinfo_money).isEnabled());
		assertEquals(View.GONE, form.findViewById(R.id.ll_trusteeship).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.radiogroup_trusteeship).getVisibility());
		fill(form, "网站招标");
		type(form, R.id.edt_publishtaskinfo_phone, "1391234");
		form.findViewById(R.id.btn_publish).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edt_publishtaskinfo_phone, "13912345678");
		// This second click unchecks the agreement checked earlier, so publishing is refused, and
		// none of these refusals stores a task.
		form.findViewById(R.id.check_task).performClick();
		form.findViewById(R.id.btn_publish).performClick();
		assertEquals("请同意《阿拉神灯发布协议》", ShadowToast.getTextOfLatestToast());
		assertTrue(store.tasks.stream().noneMatch(t -> "网站招标".equals(t.title)));

		byte[] accepted = record(form, 4, "报价说明");
		// A one-second recording is rejected with recode_error, and the earlier four-second note
		// is the one that is uploaded.
		record(form, 1, "太短");
		assertEquals(form.getString(R.string.recode_error), ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.check_task).performClick();
		form.findViewById(R.id.btn_publish).performClick();
		Stand.until(form::isFinishing);

		Store.Task task = store.task(shadowOf(form).getNextStartedActivity().getStringExtra("item_id_value"));
		// A bidding task is stored as mode 1, with no money and no trust, and the balance is left
		// at 1000.
		assertEquals(1, task.mode);
		assertEquals(0, task.money, 0);
		assertFalse(task.trust);
		assertEquals(1000, user.balance, 0.001);
		assertArrayEquals(accepted, store.files.get(task.voice.substring(task.voice.lastIndexOf('/') + 1)));
	}

	@Test
	public void agreementOpensFromTheForm() {
		PublishTaskInfoActivity form = form();
		form.findViewById(R.id.public_info_agreement).performClick();
		Intent started = shadowOf(form).getNextStartedActivity();
		// The agreement screen opens with activity_type 19 and loads the page under Config.url.
		assertEquals(19, started.getIntExtra("activity_type", 0));
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, started).setup().get();
		assertEquals("协议", text(agreement, R.id.title_text));
		assertEquals(Config.url + "Html/fbxy.html", shadowOf((android.webkit.WebView) agreement.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void trustIsRefusedWithAWrongPayPasswordOrTooLittleBalance() {
		PublishTaskInfoActivity form = form();
		fill(form, "台历设计一份");
		type(form, R.id.edt_publishtaskinfo_money, "300");
		form.findViewById(R.id.check_task).performClick();
		// The wrong password 111111 is refused first; then, with the right password, a balance of
		// 100 is below the reward of 300 and is refused as well.
		type(form, R.id.edt_transactionpwd, "111111");
		form.findViewById(R.id.btn_publish).performClick();
		Stand.until(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		user.balance = 100;
		type(form, R.id.edt_transactionpwd, "654321");
		form.findViewById(R.id.btn_publish).performClick();
		Stand.until(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		// After both refusals the form stays open, the balance is untouched and no task is stored.
		assertFalse(form.isFinishing());
		assertEquals(100, user.balance, 0.001);
		assertTrue(store.tasks.stream().noneMatch(t -> "台历设计一份".equals(t.title)));
	}

	@Test
	public void forgotPayPasswordWithoutTheBalanceReplyDoesNothing() {
		// With the GET AppTask call failing, the balance reply never arrives, so tapping the
		// forgot-password link starts no activity.
		Stand.failing("GET AppTask", () -> {
			PublishTaskInfoActivity form = Robolectric.buildActivity(PublishTaskInfoActivity.class).setup().get();
			form.findViewById(R.id.tx_forget).performClick();
			assertNull(shadowOf(form).getNextStartedActivity());
		});
	}
}

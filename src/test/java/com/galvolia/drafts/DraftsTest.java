/*
 * Runs hand-in and draft selection on a task between two users made in setUp: the owner and the
 * witkey, both stored in the store from Stand.backend(). Tests create tasks and drafts directly in
 * the store with task and handedIn, choose the acting user with Stand.signIn, then drive the
 * screens. TurnaroundActivity handles hand-in, WitkeyManuscriptActivity lists drafts and offers
 * quote, trust and pick, and TaskInfoMoreActivity shows a draft. record and takePhoto play the
 * microphone and the camera by writing the files their views name. This lets uploads be compared
 * byte for byte with store.files, and results are read back from both the screens and the store's
 * objects.
 */
package com.galvolia.drafts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvolia.Gallery;
import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.TaskInfoMoreActivity;
import com.galvolia.activity.TurnaroundActivity;
import com.galvolia.activity.WitkeyManuscriptActivity;
import com.galvolia.entity.ManuscriptEntity;
import com.galvolia.utils.Common;
import com.galvolia.views.ImageGridView;
import com.galvolia.views.LinearLayoutListView;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;
import com.galvolia.views.recodeview.VoiceRecodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import stub.backend.DraftApi;
import stub.backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A second user hands in drafts; the owner trusts the reward and picks the winner. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest {

	private Store store;
	private Store.User owner, witkey;
	/**
	 * Static, so the counter carries across tests and every setUp gets unused numbers.
	 */
	private static int phone;
	/** Store.Task.mode: a single reward, or bidding (面议). */
	private static final int SINGLE = 0, BIDDING = 1;

	@Before
	public void setUp() {
		store = Stand.backend().store;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// phone++ runs once per user. The first setUp makes 13700000000 and 13700000001, and the
		// next makes 13700000002 and 13700000003.
		owner = Stand.user("1370000" + String.format("%04d", phone++), "secret1");
		witkey = Stand.user("1370000" + String.format("%04d", phone++), "secret2");
	}

	/**
	 * Every task belongs to owner and ends in 2099, so it is still open. money is the single
	 * reward; BIDDING tasks here pass 0.
	 */
	private Store.Task task(int mode, double money) {
		Store.Task task = new Store.Task();
		task.id = store.newId();
		task.ownerId = owner.id;
		task.title = "设计一个标志";
		task.mode = mode;
		task.money = money;
		task.finishDate = "2099-01-01 00:00";
		store.tasks.add(task);
		return task;
	}

	/**
	 * type goes in as tasktype_value. Tests pass 1 with BIDDING tasks, where a quote is typed, and
	 * 0 with SINGLE tasks, where edt_money is expected GONE.
	 */
	private TurnaroundActivity turnaround(Store.Task task, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TurnaroundActivity.class)
				.putExtra("task_id_value", task.id).putExtra("tasktype_value", type);
		return Robolectric.buildActivity(TurnaroundActivity.class, intent).setup().get();
	}

	/** Plays the microphone: a recording of about this many seconds that leaves these bytes. */
	private void record(Activity activity, long millis, byte[] bytes) throws Exception {
		VoiceRecodeView mic = (VoiceRecodeView) activity.findViewById(R.id.tx_mic);
		// Clicking the mic opens its dialog. The dialog's right image is clicked once to start and
		// once to stop.
		mic.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.image_right).performClick();
		// This is a real sleep, because the length check uses elapsed time. 4600 ms is accepted,
		// while 1000 ms is refused in recordingRefusedForItsLengthIsNotUploaded.
		Thread.sleep(millis);
		// The known bytes are written to the path the view records to before stopping, so the
		// upload can be compared with them afterwards.
		Files.write(Paths.get(mic.getPath()), bytes);
		dialog.findViewById(R.id.image_right).performClick();
		// Idling lets the main thread handle the stop before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the camera: the photo file it was asked for, then the result. */
	private void takePhoto(Activity activity) throws Exception {
		ImageGridView grid = (ImageGridView) activity.findViewById(R.id.noScrollgridview);
		// The position equal to the bitmap count is the slot just past the last picture, which
		// opens the source dialog.
		grid.performItemClick(null, grid.getBitmapList().size(), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.capture).performClick();
		// The camera intent is kept only to hand it back. The picture is a 40x30 JPEG of one
		// colour, written where getFullPhotoName points.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(grid.getFullPhotoName())) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result comes with null data, so the activity has to read the photo from the path it
		// chose itself.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private WitkeyManuscriptActivity drafts(Store.Task task) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WitkeyManuscriptActivity.class)
				.putExtra("id_value", task.id).putExtra("user_id_value", task.ownerId);
		WitkeyManuscriptActivity activity = Robolectric.buildActivity(WitkeyManuscriptActivity.class, intent).setup().get();
		// The clock is run 600 ms on so a delayed first load can start, then the code waits for at
		// least one row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ListView list = list(activity);
		Stand.until(() -> list.getAdapter().getCount() > 0);
		return activity;
	}

	private static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.list_witkeymanuscript)).getRefreshableView();
	}

	private static View row(Activity activity, int position) {
		ListView list = list(activity);
		// getView with a null view binds a new row on each call, so reads reflect the entity's
		// current state.
		return list.getAdapter().getView(position, null, list);
	}

	private static ManuscriptEntity item(Activity activity) {
		return (ManuscriptEntity) list(activity).getAdapter().getItem(0);
	}

	/**
	 * Makes the list reload, so changes made in the store, such as the owner's balance, reach the
	 * rows.
	 */
	private static void refresh(Activity activity) {
		((PullToRefreshListView) activity.findViewById(R.id.list_witkeymanuscript)).setRefreshing();
	}

	private static void toast(String text) {
		Stand.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A draft of the witkey, as AppDraftAdd leaves it. */
	private DraftApi.Draft handedIn(Store.Task task, String money) {
		return handedIn(task, witkey, money);
	}

	/**
	 * Leaves the store as a hand-in would: one more submission, the witkey in joinedUserIds, and
	 * progress 2. money is the quote, or "" for a single-reward task.
	 */
	private DraftApi.Draft handedIn(Store.Task task, Store.User witkey, String money) {
		DraftApi.Draft draft = new DraftApi.Draft();
		draft.id = store.newId();
		draft.taskId = task.id;
		draft.witkeyId = witkey.id;
		draft.content = "按要求完成";
		draft.money = money;
		draft.postDate = "2024-05-01 10:00";
		store.drafts.add(draft);
		task.joinedUserIds.add(witkey.id);
		task.submissions++;
		task.progress = 2;
		return draft;
	}

	private static void payButton(Activity activity) {
		row(activity, 0).findViewById(R.id.btn_manuscript_pay).performClick();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void handedInDraftShowsInOwnersListAndDetails() throws Exception {
		Store.Task task = task(BIDDING, 0);
		Stand.signIn(witkey);
		TurnaroundActivity hand = turnaround(task, 1);
		((EditText) hand.findViewById(R.id.edt_turnaround)).setText("三套方案，附草图");
		((EditText) hand.findViewById(R.id.edt_money)).setText(".");
		// A quote of "." is refused with this toast before the hand-in goes on.
		hand.findViewById(R.id.btn_turnaround).performClick();
		assertEquals("报价金额必须大于0元", ShadowToast.getTextOfLatestToast());
		((EditText) hand.findViewById(R.id.edt_money)).setText("120");
		takePhoto(hand);
		// One picture of the four allowed is shown through the imagenumber string with 1 and 4.
		assertEquals(hand.getString(R.string.imagenumber, "1", "4"), text(hand.getWindow().getDecorView(), R.id.tx_imagenumber));
		byte[] voice = "#!AMR\n accepted".getBytes("UTF-8");
		record(hand, 4600, voice);
		assertEquals(View.VISIBLE, hand.findViewById(R.id.voicePlayView).getVisibility());
		((android.widget.CheckBox) hand.findViewById(R.id.check_turnaround)).setChecked(true);
		// With the agreement checked, the hand-in must finish the activity with RESULT_OK.
		hand.findViewById(R.id.btn_turnaround).performClick();
		Stand.until(hand::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(hand).getResultCode());
		assertEquals("交稿成功", ShadowToast.getTextOfLatestToast());

		Stand.signIn(owner);
		// Signed in as owner, the draft's row shows its content and quote, and the pay button
		// reads 中标 for a bidding task.
		WitkeyManuscriptActivity list = drafts(task);
		View row = row(list, 0);
		assertEquals("三套方案，附草图", text(row, R.id.tx_manuscript_itemtask));
		assertEquals("120", text(row, R.id.tx_manuscript_money));
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_manuscript_pay).getVisibility());
		assertEquals("中标", text(row, R.id.btn_manuscript_pay));
		row.performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(TaskInfoMoreActivity.class.getName(), open.getComponent().getClassName());

		TaskInfoMoreActivity info = Robolectric.buildActivity(TaskInfoMoreActivity.class, open).setup().get();
		TextView content = (TextView) info.findViewById(R.id.tx_taskinfo_request);
		Stand.until(() -> content.getText().length() > 0);
		assertEquals("三套方案，附草图", content.getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.voiceplayview).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.tx_taskinfo_prompt).getVisibility());
		assertEquals(1, ((LinearLayoutListView) info.findViewById(R.id.list_taskinfo_image)).getChildCount());
		DraftApi.Draft draft = store.drafts.get(store.drafts.size() - 1);
		// The last path segment of the voice URL is the key into store.files, so the uploaded
		// bytes must equal those written while recording.
		assertArrayEquals(voice, store.files.get(draft.voice.substring(draft.voice.lastIndexOf('/') + 1)));
	}

	@Test
	public void bidderChangesQuoteOwnerTrustsRewardAndPicksWinner() {
		Store.Task task = task(BIDDING, 0);
		DraftApi.Draft draft = handedIn(task, "80");
		// The pay password is stored as the MD5 of 123456. A balance of 50 is below the quote of
		// 120, so the first pay click must show the top-up dialog.
		owner.payPassword = Common.getMD5Str("123456");
		owner.balance = 50;

		Stand.signIn(witkey);
		WitkeyManuscriptActivity mine = drafts(task);
		// On the witkey's own draft the same button changes the quote.
		assertEquals("修改报价", text(row(mine, 0), R.id.btn_manuscript_pay));
		payButton(mine);
		Dialog quote = ShadowDialog.getLatestDialog();
		((EditText) quote.findViewById(R.id.edittext)).setText(".");
		// "." is refused with a toast and the dialog stays open for the second try.
		quote.findViewById(R.id.dialogLeftBtn).performClick();
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		((EditText) quote.findViewById(R.id.edittext)).setText("120");
		quote.findViewById(R.id.dialogLeftBtn).performClick();
		toast("修改报价成功");
		// The change must show up both in the reloaded list entity and in the store's draft.
		Stand.until(() -> "120".equals(item(mine).getBidMoney()));
		assertEquals("120", draft.money);

		Stand.signIn(owner);
		WitkeyManuscriptActivity list = drafts(task);
		assertEquals("中标", text(row(list, 0), R.id.btn_manuscript_pay));
		payButton(list);
		assertEquals("您的余额不足托管赏金，请充值", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogContent));
		ShadowDialog.getLatestDialog().dismiss();

		// The balance is raised in the store and the list refreshed, so getIsAdequate turns 1
		// before the password dialog can appear.
		owner.balance = 500;
		refresh(list);
		Stand.until(() -> item(list).getIsAdequate() == 1);
		// A wrong password gives its toast and leaves task.trust false.
		trust(list, "654321");
		toast("支付密码错误");
		assertFalse(task.trust);
		trust(list, "123456");
		toast("托管成功");
		Stand.until(() -> item(list).isTrust());
		// 500 - 120 = 380 remains after the reward is held; the delta covers double rounding.
		assertEquals(380, owner.balance, 0.001);

		// Once the reward is trusted, the same button picks the draft. The row then shows the
		// winner mark and 去交付, for the owner and for the witkey alike.
		payButton(list);
		toast("选稿成功");
		Stand.until(() -> item(list).isDraftState());
		View row = row(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_zhongbiao).getVisibility());
		assertEquals("去交付", text(row, R.id.btn_manuscript_pay));

		Stand.signIn(witkey);
		row = row(drafts(task), 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_zhongbiao).getVisibility());
		assertEquals("去交付", text(row, R.id.btn_manuscript_pay));
	}

	/**
	 * Opens the password dialog through the pay button and confirms it. The outcome only shows as
	 * a toast, so callers wait on toast.
	 */
	private static void trust(Activity list, String password) {
		payButton(list);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.myedittext)).setText(password);
		dialog.findViewById(R.id.dialogLeftBtn).performClick();
	}

	@Test
	public void recordingRefusedForItsLengthIsNotUploaded() throws Exception {
		// A SINGLE task opened with type 0 has no quote field, so the stored draft keeps money as
		// "".
		Store.Task task = task(SINGLE, 100);
		Stand.signIn(witkey);
		TurnaroundActivity hand = turnaround(task, 0);
		assertEquals(View.GONE, hand.findViewById(R.id.edt_money).getVisibility());
		byte[] accepted = "#!AMR\n four seconds".getBytes("UTF-8");
		record(hand, 4600, accepted);
		// The second, one-second recording is refused with recode_error. It must not replace the
		// first, which is why the upload must equal accepted.
		record(hand, 1000, "#!AMR\n one second".getBytes("UTF-8"));
		assertEquals(hand.getString(R.string.recode_error), ShadowToast.getTextOfLatestToast());
		((EditText) hand.findViewById(R.id.edt_turnaround)).setText("已完成");
		((android.widget.CheckBox) hand.findViewById(R.id.check_turnaround)).setChecked(true);
		hand.findViewById(R.id.btn_turnaround).performClick();
		Stand.until(hand::isFinishing);
		DraftApi.Draft draft = store.drafts.get(store.drafts.size() - 1);
		assertEquals("", draft.money);
		assertArrayEquals(accepted, store.files.get(draft.voice.substring(draft.voice.lastIndexOf('/') + 1)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded from their files
	public void aGalleryFileThatIsNoPictureIsNotAdded() throws Exception {
		Stand.signIn(witkey);
		TurnaroundActivity hand = turnaround(task(SINGLE, 100), 0);
		ImageGridView grid = (ImageGridView) hand.findViewById(R.id.noScrollgridview);
		// Position 0 on an empty grid is the add slot, and photos asks for a picture to be picked
		// for a result.
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.photos).performClick();
		Intent pick = shadowOf(hand).getNextStartedActivityForResult().intent;
		File notes = new File(hand.getCacheDir(), "gallery/notes.jpg");
		notes.getParentFile().mkdirs();
		Files.write(notes.toPath(), "not a picture".getBytes("UTF-8"));
		// Gallery.add gives a Uri for a text file named .jpg. Decoding it fails, so the toast
		// shows and the grid stays empty.
		shadowOf(hand).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.add(notes)));
		assertEquals("图片读取失败，请重试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, grid.getBitmapList().size());
	}

	@Test
	public void longPressDeletesTheRecording() throws Exception {
		Stand.signIn(witkey);
		TurnaroundActivity hand = turnaround(task(SINGLE, 100), 0);
		record(hand, 4600, "#!AMR\n kept".getBytes("UTF-8"));
		File recording = new File(((VoiceRecodeView) hand.findViewById(R.id.tx_mic)).getPath());
		assertTrue(recording.exists());
		// The long click hides the player and deletes the recorded file.
		hand.findViewById(R.id.voicePlayView).performLongClick();
		assertEquals(View.GONE, hand.findViewById(R.id.voicePlayView).getVisibility());
		assertFalse(recording.exists());
	}

	@Test
	public void onlyOthersWhoHaveNotHandedInMayHandIn() {
		Store.Task task = task(SINGLE, 100);
		// The witkey has handed in, so no hand-in button shows for them. A third user, who has
		// not, gets the button and reaches TurnaroundActivity.
		handedIn(task, "");
		Stand.signIn(witkey);
		assertEquals(View.GONE, drafts(task).findViewById(R.id.btn_turnaround).getVisibility());
		Stand.signIn(Stand.user("13799990000", "secret3"));
		WitkeyManuscriptActivity list = drafts(task);
		Button handIn = (Button) list.findViewById(R.id.btn_turnaround);
		assertEquals(View.VISIBLE, handIn.getVisibility());
		handIn.performClick();
		assertEquals(TurnaroundActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		Stand.signIn(owner);
		TurnaroundActivity own = turnaround(task, 0);
		((EditText) own.findViewById(R.id.edt_turnaround)).setText("自己交稿");
		// Without the agreement checked, the owner is stopped by the first toast.
		own.findViewById(R.id.btn_turnaround).performClick();
		assertEquals("请同意《交稿协议》", ShadowToast.getTextOfLatestToast());
		((android.widget.CheckBox) own.findViewById(R.id.check_turnaround)).setChecked(true);
		own.findViewById(R.id.btn_turnaround).performClick();
		// With it checked, the hand-in is refused for the owner's own task. The activity stays
		// open and joinedUserIds still holds only the witkey.
		toast("不能给自己的任务交稿");
		assertFalse(own.isFinishing());
		assertEquals(1, task.joinedUserIds.size());
	}

	@Test
	public void aFailedPullUpOfTheDraftsAsksForTheSamePageAgain() {
		Store.Task task = task(BIDDING, 0);
		// Eleven drafts are quoted 100 to 110. The final check expects all eleven listed, with the
		// last-added one, 110, at position 10.
		for (int i = 0; i < 11; i++) {
			handedIn(task, String.valueOf(100 + i));
		}
		Stand.signIn(owner);
		WitkeyManuscriptActivity drafts = drafts(task);
		PullToRefreshListView pull = (PullToRefreshListView) drafts.findViewById(R.id.list_witkeymanuscript);
		// onPullUpToRefresh is called directly. While GET AppDraft is failing, the network-error
		// toast appears, and the next call must still bring in the drafts that were missing.
		Stand.failing("GET AppDraft", () -> {
			drafts.onPullUpToRefresh(pull);
			toast("网络连接异常");
		});
		drafts.onPullUpToRefresh(pull);
		Stand.until(() -> list(drafts).getAdapter().getCount() == 11);
		assertEquals("110", ((ManuscriptEntity) list(drafts).getAdapter().getItem(10)).getBidMoney());
	}

	@Test
	public void anotherBiddersRowOffersNoButtonWhenItReusesOwnRow() {
		Store.Task task = task(BIDDING, 0);
		handedIn(task, "80");
		handedIn(task, Stand.user("13799990001", "secret4"), "90");
		Stand.signIn(witkey);
		ListView list = list(drafts(task));
		// Row 0 is the witkey's own, with the button VISIBLE.
		View own = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, own.findViewById(R.id.btn_manuscript_pay).getVisibility());
		// Row 1 is bound into that same view, so the button must be reset to INVISIBLE rather than
		// keep row 0's state.
		View other = list.getAdapter().getView(1, own, list);
		assertEquals("90", text(other, R.id.tx_manuscript_money));
		assertEquals(View.INVISIBLE, other.findViewById(R.id.btn_manuscript_pay).getVisibility());
	}
}

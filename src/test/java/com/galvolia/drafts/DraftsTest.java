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

import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.TaskInfoMoreActivity;
import com.galvolia.activity.TurnaroundActivity;
import com.galvolia.activity.WitkeyManuscriptActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import stub.backend.DraftApi;
import stub.backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: a second user hands in drafts; the owner trusts the reward and picks the winner. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest {

	private Store store;
	private Store.User owner, witkey;
	private static int phone;

	@Before
	public void setUp() {
		store = Stand.backend().store;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		owner = Stand.user("1370000" + String.format("%04d", phone++), "secret1");
		witkey = Stand.user("1370000" + String.format("%04d", phone++), "secret2");
	}

	private Store.Task task(int mode, double money) {
		Store.Task task = new Store.Task();
		task.id = store.newId();
		task.ownerId = owner.id;
		task.title = "设计一个标志";
		task.mode = mode;
		task.money = money;
		task.postDate = System.currentTimeMillis();
		task.finishDate = task.postDate + 7 * 24 * 3600 * 1000L;
		store.tasks.add(task);
		return task;
	}

	private TurnaroundActivity turnaround(Store.Task task, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TurnaroundActivity.class)
				.putExtra("task_id_value", task.id).putExtra("tasktype_value", type);
		return Robolectric.buildActivity(TurnaroundActivity.class, intent).setup().get();
	}

	/** Plays the microphone: a recording of about this many seconds that leaves these bytes. */
	private void record(Activity activity, long millis, byte[] bytes) throws Exception {
		VoiceRecodeView mic = (VoiceRecodeView) activity.findViewById(R.id.tx_mic);
		mic.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.image_right).performClick();
		Thread.sleep(millis);
		Files.write(Paths.get(mic.getPath()), bytes);
		dialog.findViewById(R.id.image_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the camera: the photo file it was asked for, then the result. */
	private void takePhoto(Activity activity) throws Exception {
		ImageGridView grid = (ImageGridView) activity.findViewById(R.id.noScrollgridview);
		grid.performItemClick(null, grid.getBitmapList().size(), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.capture).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(grid.getFullPhotoName())) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private WitkeyManuscriptActivity drafts(Store.Task task) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WitkeyManuscriptActivity.class)
				.putExtra("id_value", task.id).putExtra("user_id_value", task.ownerId);
		WitkeyManuscriptActivity activity = Robolectric.buildActivity(WitkeyManuscriptActivity.class, intent).setup().get();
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
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void handedInDraftShowsInOwnersListAndDetails() throws Exception {
		Store.Task task = task(DraftApi.BIDDING, 0);
		Stand.signIn(witkey);
		TurnaroundActivity hand = turnaround(task, 1);
		((EditText) hand.findViewById(R.id.edt_turnaround)).setText("三套方案，附草图");
		((EditText) hand.findViewById(R.id.edt_money)).setText("120");
		takePhoto(hand);
		assertEquals(hand.getString(R.string.imagenumber, "1", "4"), text(hand.getWindow().getDecorView(), R.id.tx_imagenumber));
		byte[] voice = "#!AMR\n accepted".getBytes("UTF-8");
		record(hand, 4600, voice);
		assertEquals(View.VISIBLE, hand.findViewById(R.id.voicePlayView).getVisibility());
		((android.widget.CheckBox) hand.findViewById(R.id.check_turnaround)).setChecked(true);
		hand.findViewById(R.id.btn_turnaround).performClick();
		Stand.until(hand::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(hand).getResultCode());
		assertEquals("交稿成功", ShadowToast.getTextOfLatestToast());

		Stand.signIn(owner);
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
		assertArrayEquals(voice, store.files.get(draft.voice.substring(draft.voice.lastIndexOf('/') + 1)));
	}
}

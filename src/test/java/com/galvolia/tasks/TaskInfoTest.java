/*
 * Checks the task details screen against tasks written into the backend store: its rows, images,
 * progress icons and voice playback. They also check that players are released, that only the
 * owner may change the deadline or add a description, and that both changes are refused once
 * progress reaches 3. `setUp` makes a fresh owner, `task()` adds a task with fixed fields, and
 * `open` launches the screen by the task's id. `open` keeps the controller in `screen` so the
 * lifecycle can be driven, and returns once details are shown.
 */
package com.galvolia.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.DescriptionActivity;
import com.galvolia.activity.TaskInfoActivity;
import com.galvolia.download.service.DownloadService;
import com.galvolia.utils.SDCardUtils;
import com.galvolia.views.LinearLayoutListView;
import com.galvolia.views.recodeview.VoicePlayView;
import com.galvolia.views.rowview.MessageRowViewGroup;
import com.galvolia.views.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskInfoTest {

	private Store store;
	/**
	 * Its nickname is what row 1 of the details must show.
	 */
	private Store.User owner;
	/**
	 * The controller of the screen last opened; the first test uses it to pause, stop and destroy
	 * that screen.
	 */
	private ActivityController<TaskInfoActivity> screen;

	@Before
	public void setUp() {
		store = Stand.backend().store;
		owner = Stand.user("1390000" + (int) (1000 + Math.random() * 8999), "123456");
		owner.nickName = "出题人";
	}

	/**
	 * The fixed fields are read back by the assertions: money 300 with trust true gives
	 * "300.00元（已托管)", and progress 1 sets the step icons.
	 */
	private Store.Task task() {
		Store.Task task = new Store.Task();
		task.id = store.newId();
		task.ownerId = owner.id;
		task.title = "海报一张";
		task.categoryId = 12;
		task.money = 300;
		task.trust = true;
		task.progress = 1;
		task.finishDate = "2099-01-02 10:00";
		task.description = "A3大小";
		store.tasks.add(task);
		return task;
	}

	private TaskInfoActivity open(Store.Task task) {
		// The screen finds its task by the id in the "item_id_value" extra.
		Intent intent = new Intent().putExtra("item_id_value", task.id);
		screen = Robolectric.buildActivity(TaskInfoActivity.class, intent).setup();
		TaskInfoActivity activity = screen.get();
		// Waits until ll_normal is visible; the rows are read only after that.
		Stand.until(() -> activity.findViewById(R.id.ll_normal).getVisibility() == View.VISIBLE);
		return activity;
	}

	private static MessageRowViewGroup rows(TaskInfoActivity activity) {
		return activity.findViewById(R.id.messageRowViewGroup);
	}

	/**
	 * Returns the rowview_content text of the row with this tag: 1 owner, 2 title, 3 money, 4
	 * deadline, 5 id, as the first test shows.
	 */
	private static String row(TaskInfoActivity activity, int tag) {
		return ((TextView) rows(activity).getRowViewWithTag(tag).findViewById(R.id.rowview_content)).getText().toString();
	}

	@Test
	public void detailsShowRowsImagesProgressAndPlayTheVoiceDownloadedOnce() throws Exception {
		Store.Task task = task();
		task.images.add(store.putFile("t" + task.id + "a.png", new byte[] { 1 }));
		task.images.add(store.putFile("t" + task.id + "b.png", new byte[] { 2 }));
		task.voice = store.putFile("t" + task.id + ".amr", "#!AMR voice".getBytes("UTF-8"));
		// A user other than the owner is signed in, so btn_addmore must stay hidden.
		Stand.signIn(Stand.user("1380000" + (int) (1000 + Math.random() * 8999), "123456"));

		TaskInfoActivity activity = open(task);
		assertEquals("出题人", row(activity, 1));
		assertEquals("海报一张", row(activity, 2));
		assertEquals("300.00元（已托管)", row(activity, 3));
		assertEquals("2099-01-02 10:00", row(activity, 4));
		assertEquals(task.id, row(activity, 5));
		assertEquals("A3大小", ((TextView) activity.findViewById(R.id.tx_taskinfo_request)).getText().toString());
		assertEquals(2, ((LinearLayoutListView) activity.findViewById(R.id.list_taskinfo_image)).getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_addmore).getVisibility());
		assertTrue(activity.findViewById(R.id.rl_leftbutton).isEnabled());
		// progress 1: published and trusted are done, drafts come next, the rest wait
		assertEquals(View.GONE, activity.findViewById(R.id.ll_difficult).getVisibility());
		int[] icons = { R.drawable.complete_icon, R.drawable.complete_icon, R.drawable.complete_icon1, R.drawable.complete_icon2 };
		for (int i = 0; i < icons.length; i++) {
			// The ids normal_textview0 to normal_textview3 are looked up by name; the top compound
			// drawable (index 1) is compared by constant state, since each drawable is its own
			// instance of the resource.
			TextView step = activity.findViewById(activity.getResources().getIdentifier("normal_textview" + i, "id", activity.getPackageName()));
			assertEquals(activity.getDrawable(icons[i]).getConstantState(), step.getCompoundDrawables()[1].getConstantState());
		}

		String local = SDCardUtils.getVoiceFileFullName("t" + task.id + ".amr");
		// The shadow player can only prepare sources it knows; this gives the local path a 5000 ms
		// duration and no preparing delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(5000, 0));
		VoicePlayView voice = activity.findViewById(R.id.voiceplayview);
		voice.performClick();
		// The voice file is not on disk yet, so the first click starts DownloadService.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run a started service by itself, so it is built and sent the start
		// command by hand.
		Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
		Stand.until(voice::isPlaying);
		assertEquals("#!AMR voice", new String(java.nio.file.Files.readAllBytes(new File(local).toPath()), "UTF-8"));

		// Two further clicks leave it playing and start no second download, because the file is
		// now on disk.
		voice.performClick();
		voice.performClick();
		assertTrue(voice.isPlaying());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		screen.pause().stop().destroy(); // stops the voice and lets go of the download watcher
		assertFalse(voice.isPlaying());
	}

	@Test
	public void aPlayThatEndsOrIsStoppedLetsGoOfItsPlayer() throws Exception {
		Store.Task task = task();
		task.voice = store.putFile("t" + task.id + ".amr", "#!AMR voice".getBytes("UTF-8"));
		String local = SDCardUtils.getVoiceFileFullName("t" + task.id + ".amr");
		// The file is written locally first, so playing needs no download.
		java.nio.file.Files.write(new File(local).toPath(), "#!AMR voice".getBytes("UTF-8"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(5000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects the shadow of every player created, so the state each one ends in can be
		// checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		VoicePlayView voice = open(task).findViewById(R.id.voiceplayview);
		voice.performClick();
		// Six seconds passes the 5000 ms duration, so the first play runs to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(voice.isPlaying());
		voice.performClick();
		voice.performClick();
		assertFalse(voice.isPlaying());
		// One player per play: the first ended by itself, the second was stopped by the second
		// click; both must have reached END.
		assertEquals(2, players.size());
		for (ShadowMediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}
	}

	@Test
	public void onlyTheOwnerChangesTheDeadlineAndAddsADescription() {
		Store.Task task = task();
		Stand.signIn(Stand.user("1370000" + (int) (1000 + Math.random() * 8999), "123456"));
		TaskInfoActivity other = open(task);
		assertEquals(View.GONE, other.findViewById(R.id.btn_addmore).getVisibility());
		rows(other).getRowViewWithTag(4).performClick();
		// For someone other than the owner, clicking the deadline row opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		Stand.signIn(owner);
		TaskInfoActivity activity = open(task);
		assertEquals("修改期限", ((TextView) rows(activity).getRowViewWithTag(4).findViewById(R.id.rowview_text2)).getText().toString());
		rows(activity).getRowViewWithTag(4).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.day)).setCurrentItem(2);
		((WheelView) wheel.findViewById(R.id.hour)).setCurrentItem(15);
		wheel.findViewById(R.id.dialogLeftBtn).performClick();
		Stand.until(() -> "2099-01-05 15:00".equals(row(activity, 4)));
		// The change reaches the store's task too, not only the row.
		assertEquals("2099-01-05 15:00", task.finishDate);

		activity.findViewById(R.id.btn_addmore).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DescriptionActivity.class.getName(), started.getComponent().getClassName());
		DescriptionActivity description = Robolectric.buildActivity(DescriptionActivity.class, started).setup().get();
		Button submit = description.findViewById(R.id.btn_description);
		// Submit stays disabled while the text is empty.
		assertFalse(submit.isEnabled());
		((EditText) description.findViewById(R.id.edt_description)).setText("要有二维码");
		// Five characters typed leave 450 − 5 = 445.
		assertEquals("还可以输入445字", ((TextView) description.findViewById(R.id.tx_description_number)).getText().toString());
		submit.performClick();
		Stand.until(description::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(description).getResultCode());
		// The description's result is fed back to the details screen, which then shows the
		// addition under 【补充】.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(description).getResultIntent());
		Stand.until(() -> ((TextView) activity.findViewById(R.id.tx_taskinfo_request)).getText().toString()
				.equals("A3大小\n【补充】要有二维码"));
	}

	@Test
	public void changesAreRefusedOnceADraftIsChosen() {
		Store.Task task = task();
		Stand.signIn(owner);
		TaskInfoActivity activity = open(task);
		// Progress is raised after the screen has loaded, so the screen still offers the change
		// and the refusal comes from the backend.
		task.progress = 3;
		rows(activity).getRowViewWithTag(4).performClick();
		// Confirms the dialog with its wheels untouched.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogLeftBtn).performClick();
		Stand.until(() -> "任务已在进行中，不能修改".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2099-01-02 10:00", row(activity, 4));
		assertEquals("2099-01-02 10:00", task.finishDate);

		// The description screen is opened directly, with the task id in its "id_value" extra.
		Intent intent = new Intent().putExtra("id_value", task.id);
		DescriptionActivity description = Robolectric.buildActivity(DescriptionActivity.class, intent).setup().get();
		((EditText) description.findViewById(R.id.edt_description)).setText("再加一条");
		description.findViewById(R.id.btn_description).performClick();
		// The count of 2 tells this toast apart from the deadline refusal shown before.
		Stand.until(() -> "任务已在进行中，不能修改".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
		assertFalse(description.isFinishing());
		assertTrue(task.moreDescriptions.isEmpty());

		// A screen opened after the change hides btn_addmore.
		TaskInfoActivity again = open(task);
		assertEquals(View.GONE, again.findViewById(R.id.btn_addmore).getVisibility());
	}
}

/*
 * Checks the profile screen against the test backend's store: what it shows for a user, taking and
 * uploading a new avatar, renaming, the rename limit and the push switch. openProfile, row and
 * prompt are static so IdentityTest reuses them. Tests set fields on the signed-in Store.User
 * before opening a screen, then read the same fields back to see what the screen's requests
 * changed.
 */
package com.galvolia.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.UserInfoActivity;
import com.galvolia.activity.UserRenameActivity;
import com.galvolia.utils.Common;
import com.galvolia.views.rowview.RowView;
import com.galvolia.views.rowview.RowViewGroup;
import com.galvolia.views.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import stub.backend.Backend;
import stub.backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen: what it shows, the avatar, the nickname and the push switch. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private Backend backend;
	private Store.User user;

	@Before
	public void setUp() {
		backend = Stand.backend();
		// A new user with a unique phone number is signed in for each test.
		user = Stand.signIn(Stand.user(Device.phone(), "abc123"));
	}

	/** The profile once both of its requests have been answered. */
	static UserInfoActivity openProfile() {
		UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		TextView phone = activity.findViewById(R.id.tx_userinfo_phone);
		// Waiting for both the hidden loading page and a filled-in phone covers the two requests
		// the profile makes before it is ready.
		Stand.until(() -> activity.findViewById(R.id.ll_loading_page).getVisibility() == View.GONE
				&& phone.getText().length() > 0);
		return activity;
	}

	/**
	 * Rows inside a RowViewGroup are found by their tag, not by view id.
	 */
	static RowView row(Activity activity, int group, int tag) {
		return ((RowViewGroup) activity.findViewById(group)).getRowViewWithTag(tag);
	}

	/**
	 * A row whose value text is hidden counts as an empty prompt, so callers can compare with an
	 * empty string instead of checking visibility.
	 */
	static String prompt(RowView row) {
		TextView text = row.findViewById(R.id.rowview_number);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	/**
	 * Gives null while nothing, or a drawable other than a bitmap, is shown, which lets polls wait
	 * until the loaded image is in place.
	 */
	private static Bitmap shown(ImageView view) {
		Drawable drawable = view.getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	@Test
	public void profileShowsAvatarPhoneNicknameAndStates() throws Exception {
		File face = File.createTempFile("face", ".png");
		// The 37 by 23 size is unusual enough that the later poll recognises this exact image once
		// it is decoded.
		Device.writePng(face, 37, 23);
		user.avatar = backend.store.putFile("face_" + user.id + ".png", java.nio.file.Files.readAllBytes(face.toPath()));
		user.nickName = "老王";
		user.idCardState = 3;

		UserInfoActivity activity = openProfile();

		assertEquals(user.phone, ((TextView) activity.findViewById(R.id.tx_userinfo_phone)).getText().toString());
		// The nickname is expected to be saved in preferences under login_info.
		assertEquals("老王", Common.getAppInfo(activity, "login_info", "login_name", ""));
		assertEquals("审核中", prompt(row(activity, R.id.rowviewgroup2, 2)));
		assertTrue(row(activity, R.id.rowviewgroup3, 1).getSwitchButton().isChecked());
		ImageView head = activity.findViewById(R.id.img_usercenter_head);
		// The avatar loads asynchronously, so the poll waits for a bitmap of the stored size.
		Stand.until(() -> shown(head) != null && shown(head).getWidth() == 37 && shown(head).getHeight() == 23);
	}

	@Test
	public void newAvatarIsTakenCroppedUploadedAndShown() throws Exception {
		UserInfoActivity activity = openProfile();
		ImageView head = activity.findViewById(R.id.img_usercenter_head);

		head.performClick();
		// Tapping the head opens the photo dialog; takePhoto answers the camera with a 120 by 90
		// picture at the requested output URI.
		Uri photo = Device.takePhoto(activity, 120, 90);
		// The camera answer leads to a crop request, code 3, on the same URI with return-data set,
		// so the crop's answer carries the bitmap in its data extra.
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, crop.requestCode);
		assertEquals(photo, crop.intent.getData());
		assertTrue(crop.intent.getBooleanExtra("return-data", false));
		// A crop answer with no bitmap must not upload anything, so the avatar stays empty.
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent()); // a crop without a picture
		assertTrue(user.avatar.isEmpty());
		Bitmap cropped = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// Compared by identity: the very bitmap from the crop answer must be the one shown.
		Stand.until(() -> shown(head) == cropped);
		assertFalse(user.avatar.isEmpty());
		// The upload is checked by fetching the avatar URL and comparing the bytes with what the
		// store keeps under the URL's last path segment.
		byte[] kept = backend.store.files.get(user.avatar.substring(user.avatar.lastIndexOf('/') + 1));
		try (InputStream in = new URL(user.avatar).openStream()) {
			assertArrayEquals(kept, in.readAllBytes());
		}

		// Shown again from the stand-in's URL when the profile comes back.
		UserInfoActivity again = openProfile();
		// The new URL is also saved under login_info, and the reopened screen loads a
		// 64-pixel-wide image from it.
		assertEquals(user.avatar, Common.getAppInfo(again, "login_info", "user_head_url", ""));
		ImageView head2 = again.findViewById(R.id.img_usercenter_head);
		Stand.until(() -> shown(head2) != null && shown(head2).getWidth() == 64);
	}

	@Test
	public void renameSavesAValidNameAndRefusesAnInvalidOne() {
		UserRenameActivity activity = Robolectric.buildActivity(UserRenameActivity.class).setup().get();
		EditText name = activity.findViewById(R.id.edt_rename);
		Button save = activity.findViewById(R.id.btn_rename);
		assertEquals("昵称最多可修改3次", ((TextView) activity.findViewById(R.id.tx_renametime)).getText().toString());
		// Save starts disabled while the name field is empty.
		assertFalse(save.isEnabled());

		// The space makes this name fail the format rule, so it is refused with the format toast,
		// the screen stays open and no change is counted.
		name.setText("王 小");
		save.performClick();
		assertEquals("用户名格式为2-16位字符，中、英、数字、大小写、下划线的组合", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(0, user.nickNameChanges);

		// Chinese characters, an underscore and a digit pass the rule, so the name is saved and
		// the screen finishes after the reply.
		name.setText("王小_2");
		save.performClick();
		Stand.until(activity::isFinishing);
		assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("王小_2", user.nickName);
	}

	@Test
	public void threeRenamesUsedBlockTheNicknameRow() {
		// With all three renames used, the row shows the used-up prompt, and a tap only toasts
		// without starting a screen.
		user.nickNameChanges = 3;
		UserInfoActivity activity = openProfile();
		RowView nickname = row(activity, R.id.rowviewgroup1, 1);
		assertEquals("已修改三次", prompt(nickname));

		nickname.performClick();
		assertEquals("昵称最多只能修改三次", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void pushSwitchIsStoredByTheStandIn() {
		user.pushOn = false;
		UserInfoActivity activity = openProfile();
		SwitchButton push = row(activity, R.id.rowviewgroup3, 1).getSwitchButton();
		assertFalse(push.isChecked());

		// Each tap flips the stored value; both are awaited because the request is answered
		// asynchronously.
		push.performClick();
		Stand.until(() -> user.pushOn);
		push.performClick();
		Stand.until(() -> !user.pushOn);
	}
}

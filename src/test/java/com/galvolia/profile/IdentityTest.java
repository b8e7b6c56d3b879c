/*
 * Walks identity verification from the profile screen. choosePersonal follows the identity row and
 * the personal button to whichever screen the user's idCardState leads to, so each test sets that
 * state first. The submit test fills the form, supplies both photos through Device's camera and
 * gallery answers, and checks the stored name, number, files and state. The other tests reject or
 * verify a pending submission with ProfileApi and check the status screen, and a successful submit
 * or reset must return to the profile with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.galvolia.profile;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.MyApplication;
import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.ChoiceIdentityTypeActivity;
import com.galvolia.activity.IdentityStatusActivity;
import com.galvolia.activity.InputUserInfoActivity;
import com.galvolia.activity.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;
import stub.backend.ProfileApi;
import stub.backend.Store;

import static com.galvolia.profile.ProfileTest.openProfile;
import static com.galvolia.profile.ProfileTest.prompt;
import static com.galvolia.profile.ProfileTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Identity verification: submit, the back office's answer, and starting again. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

	private Backend backend;
	private Store.User user;

	@Before
	public void setUp() {
		backend = Stand.backend();
		// Each test signs in a new user whose phone number Device.phone keeps unique across tests.
		user = Stand.signIn(Stand.user(Device.phone(), "abc123"));
	}

	/** Profile → identity row → 个人认证: the screen that opens for the user's state. */
	private Intent choosePersonal(int expectedState) {
		UserInfoActivity profile = openProfile();
		row(profile, R.id.rowviewgroup2, 2).performClick();
		Intent choice = shadowOf(profile).getNextStartedActivity();
		assertEquals(ChoiceIdentityTypeActivity.class.getName(), choice.getComponent().getClassName());
		// The identity_value extra carries the state the choice screen acts on: 0 is expected
		// before any submission, 2 after a rejection and 1 after verification.
		assertEquals(expectedState, choice.getIntExtra("identity_value", -1));
		ChoiceIdentityTypeActivity activity = Robolectric.buildActivity(ChoiceIdentityTypeActivity.class, choice).setup().get();
		activity.findViewById(R.id.btn_personal).performClick();
		// The started intent is returned without being built, so callers can check which screen it
		// names.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertBackToProfile(android.app.Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
		// CLEAR_TOP must be set so the profile already in the back stack is brought forward
		// instead of a second one being stacked.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void personalIdentityIsSubmittedWithBothPhotos() throws Exception {
		Intent form = choosePersonal(0);
		assertEquals(InputUserInfoActivity.class.getName(), form.getComponent().getClassName());
		InputUserInfoActivity activity = Robolectric.buildActivity(InputUserInfoActivity.class, form).setup().get();
		assertEquals(user.phone, ((TextView) activity.findViewById(R.id.tx_phone)).getText().toString());
		((EditText) activity.findViewById(R.id.edt_username)).setText("张三");
		((EditText) activity.findViewById(R.id.edt_usernumber)).setText("11010519491231002X");

		activity.findViewById(R.id.img_front).performClick();
		// The front photo goes through the camera path, written at 320 by 200.
		Device.takePhoto(activity, 320, 200);
		// With only the front photo, submitting is refused locally: the toast asks for the back
		// photo and the stored state stays 0.
		activity.findViewById(R.id.btn_inputuserinfo).performClick();
		assertEquals("请上传身份证背面照片", ShadowToast.getTextOfLatestToast());
		assertEquals(0, user.idCardState);

		activity.findViewById(R.id.img_back).performClick();
		// The back photo goes through the gallery path, so one submission covers both of Device's
		// answers.
		Device.pickPhoto(activity, 320, 200);
		activity.findViewById(R.id.btn_inputuserinfo).performClick();
		// State 3 is the pending state, shown in the profile row as under review; the toast is
		// polled separately since it can arrive after the state changes.
		Stand.until(() -> user.idCardState == 3);
		Stand.until(() -> "提交成功，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
		assertBackToProfile(activity);
		assertEquals("张三", user.idCardName);
		assertEquals("11010519491231002X", user.idCardNumber);
		// Each stored photo URL ends with the name the backend keeps the file under, so the part
		// after the last slash looks it up in store.files.
		assertNotNull(backend.store.files.get(user.idCardFront.substring(user.idCardFront.lastIndexOf('/') + 1)));
		assertNotNull(backend.store.files.get(user.idCardBack.substring(user.idCardBack.lastIndexOf('/') + 1)));
		assertEquals("审核中", prompt(row(openProfile(), R.id.rowviewgroup2, 2)));
	}

	@Test
	public void rejectedIdentityShowsTheReasonAndCanBeReset() {
		// The user is put into the pending state before rejecting; reject returning true is part
		// of the setup.
		user.idCardState = 3;
		assertTrue(ProfileApi.reject(backend, user.id, "身份证照片不清晰"));

		Intent status = choosePersonal(2);
		assertEquals(IdentityStatusActivity.class.getName(), status.getComponent().getClassName());
		IdentityStatusActivity activity = Robolectric.buildActivity(IdentityStatusActivity.class, status).setup().get();
		TextView reason = activity.findViewById(R.id.tx_identity);
		// The reason arrives from a request after the screen opens, so it is polled for, with a
		// fixed label and a line break before it.
		Stand.until(() -> reason.getText().toString().equals("认证失败的原因：\n身份证照片不清晰"));
		assertEquals("认证失败", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());

		// The right title button resets the verification: the stored state returns to 0, and the
		// screen then starts the profile again.
		activity.findViewById(R.id.title_rightButton).performClick();
		Stand.until(() -> user.idCardState == 0);
		// peekNextStartedActivity leaves the intent in place, so assertBackToProfile can still
		// take it once the reply has led to the start.
		Stand.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertBackToProfile(activity);
		assertEquals("未认证", prompt(row(openProfile(), R.id.rowviewgroup2, 2)));
	}

	@Test
	public void verifiedIdentityShowsPassed() {
		user.idCardState = 3;
		assertTrue(ProfileApi.verify(backend, user.id));

		Intent status = choosePersonal(1);
		IdentityStatusActivity activity = Robolectric.buildActivity(IdentityStatusActivity.class, status).setup().get();
		assertEquals("认证成功", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		assertEquals("恭喜，您的身份已通过认证", ((TextView) activity.findViewById(R.id.tx_identitystatus)).getText().toString());
	}

	@Test
	public void shortIdNumberIsRefusedBeforeSending() {
		// This form is built directly, without passing through the profile, so
		// MyApplication.userPhone is set by hand first.
		MyApplication.userPhone = user.phone;
		InputUserInfoActivity activity = Robolectric.buildActivity(InputUserInfoActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edt_username)).setText("张三");
		((EditText) activity.findViewById(R.id.edt_usernumber)).setText("1101051949");
		// A ten-digit number is refused with a toast at the tap, before any request is made.
		activity.findViewById(R.id.btn_inputuserinfo).performClick();
		assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
	}
}

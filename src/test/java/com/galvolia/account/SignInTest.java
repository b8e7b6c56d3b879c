/*
 * Covers registering with a texted code, signing in first time and as a returning user, resetting
 * the login password, and the signed-out login's back-key exit. Each test makes its own phone on
 * the backend. It checks toasts, started intents and their flags, MD5 passwords in the store and
 * the login_info preferences. Waits for replies happen inside the Steps helpers, and Stand.signIn
 * writes the saved session that puts the login screen into its returning state.
 */
package com.galvolia.account;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.MyApplication;
import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.ChangePasswordActivity;
import com.galvolia.activity.InputPhoneOrPwdActivity;
import com.galvolia.activity.InputVerifyActivity;
import com.galvolia.activity.LoginActivity;
import com.galvolia.activity.MainActivity;
import com.galvolia.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.backend.Backend;
import stub.backend.Store;

import static com.galvolia.account.Steps.field;
import static com.galvolia.account.Steps.newPhone;
import static com.galvolia.account.Steps.next;
import static com.galvolia.account.Steps.open;
import static com.galvolia.account.Steps.started;
import static com.galvolia.account.Steps.tap;
import static com.galvolia.account.Steps.text;
import static com.galvolia.account.Steps.toast;
import static com.galvolia.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Sign in, register, recover the login password, the signed-out login screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private Backend backend;

	@Before
	public void setUp() {
		// Starts the backend and mounts storage before any user or screen is made.
		backend = Stand.backend();
	}

	private static String pref(String key) {
		// Null when the key was never stored.
		return Common.getAppInfo(RuntimeEnvironment.getApplication(), "login_info", key, null);
	}

	/** Signs in on the login screen (both fields when first, the password only when returning). */
	private static LoginActivity signIn(LoginActivity login, String phone, String password) {
		// A null phone means the returning state, which shows the stored phone and only has the
		// password field.
		if (phone != null) {
			field(login, R.id.edittextgroup1, 1, phone);
		}
		field(login, R.id.edittextgroup1, 2, password);
		tap(login, R.id.btn_login);
		return login;
	}

	@Test
	public void registerWithTextedCode() {
		String phone = newPhone();
		LoginActivity login = open(LoginActivity.class);
		tap(login, R.id.btn_login_register);
		InputPhoneOrPwdActivity inputPhone = next(login, InputPhoneOrPwdActivity.class);
		type(inputPhone, R.id.edt_input, phone);
		tap(inputPhone, R.id.btn_next);
		InputVerifyActivity verify = next(inputPhone, InputVerifyActivity.class);
		assertEquals(phone, text(verify, R.id.tx_inputverify_phone));
		// The backend recorded the code when Next was tapped.
		String code = backend.store.codes.get(phone);
		assertNotNull(code);

		// Picks a code that surely differs from the real one: "111111" if the real code is
		// "000000", else "000000".
		type(verify, R.id.edt_inputverify, code.equals("000000") ? "111111" : "000000");
		tap(verify, R.id.btn_verify);
		toast("验证码错误");
		assertFalse(verify.isFinishing());

		type(verify, R.id.edt_inputverify, code);
		tap(verify, R.id.btn_verify);
		ChangePasswordActivity password = next(verify, ChangePasswordActivity.class);
		assertEquals("注册", text(password, R.id.btn_password));
		field(password, R.id.edittextgroup1, 1, "secret1");
		field(password, R.id.edittextgroup1, 2, "secret2");
		// Mismatched passwords keep the register button disabled until the repeat matches.
		assertFalse(password.findViewById(R.id.btn_password).isEnabled());
		field(password, R.id.edittextgroup1, 2, "secret1");
		tap(password, R.id.btn_password);
		Intent back = started(password, LoginActivity.class);
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The store holds the MD5 of the plain password.
		assertEquals(Common.getMD5Str("secret1"), backend.store.userByPhone(phone).password);
	}

	@Test
	public void codesGoOnlyToFittingPhones() {
		Store.User user = Stand.user(newPhone(), "secret1");
		InputPhoneOrPwdActivity register = open(InputPhoneOrPwdActivity.class, "activity_type", 0);
		// Five digits keep Next disabled, so no request is made.
		type(register, R.id.edt_input, "12345");
		assertFalse(register.findViewById(R.id.btn_next).isEnabled());
		type(register, R.id.edt_input, user.phone);
		tap(register, R.id.btn_next);
		// A registered phone is refused here and the screen stays open.
		toast("该手机号码已注册");
		assertFalse(register.isFinishing());

		String stranger = newPhone();
		// Recovery with an unknown phone is refused and no code is issued to it.
		InputPhoneOrPwdActivity forgot = open(InputPhoneOrPwdActivity.class, "activity_type", 22);
		type(forgot, R.id.edt_input, stranger);
		tap(forgot, R.id.btn_next);
		toast("该手机号码未注册");
		assertFalse(backend.store.codes.containsKey(stranger));
	}

	@Test
	public void firstSignInChecksPasswordAndStoresToken() {
		Store.User user = Stand.user(newPhone(), "secret1");
		LoginActivity login = open(LoginActivity.class);
		// Without a stored session the returning-user panel is hidden and both fields are used.
		assertEquals(View.GONE, login.findViewById(R.id.ll_login).getVisibility());
		signIn(login, user.phone, "wrong12");
		toast("账号或密码错误");
		assertFalse(login.isFinishing());

		signIn(login, user.phone, "secret1");
		Intent main = started(login, MainActivity.class);
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(login.isFinishing());
		// The session stores the user id as token, the same values Stand.signIn writes.
		assertEquals(user.id, pref("token"));
		assertEquals(user.phone, pref("user_phone"));
		assertEquals("false", pref("first_login"));
		assertEquals(user.id, MyApplication.userId);
	}

	@Test
	public void returningUserTypesPasswordOnly() {
		Store.User user = Stand.signIn(Stand.user(newPhone(), "secret1"));
		LoginActivity login = open(LoginActivity.class);
		// After Stand.signIn the panel shows the stored phone.
		assertEquals(View.VISIBLE, login.findViewById(R.id.ll_login).getVisibility());
		assertEquals(user.phone, text(login, R.id.tx_login_phone));
		signIn(login, null, "secret1");
		started(login, MainActivity.class);
		assertEquals(user.id, pref("token"));
	}

	@Test
	public void forgotPasswordFromBothLoginStates() {
		Store.User user = Stand.signIn(Stand.user(newPhone(), "secret1"));
		LoginActivity returning = open(LoginActivity.class);
		tap(returning, R.id.tx_login_forget);
		InputPhoneOrPwdActivity stored = next(returning, InputPhoneOrPwdActivity.class);
		// From the returning state the forget link opens with 21 and the stored phone already
		// filled in.
		assertEquals(21, stored.getIntent().getIntExtra("activity_type", 0));
		assertEquals(user.phone, text(stored, R.id.edt_input));

		// After the title's right button, the same link opens with 22 and the phone must be typed.
		tap(returning, R.id.title_rightButton);
		tap(returning, R.id.tx_login_forget);
		InputPhoneOrPwdActivity inputPhone = next(returning, InputPhoneOrPwdActivity.class);
		assertEquals(22, inputPhone.getIntent().getIntExtra("activity_type", 0));
		type(inputPhone, R.id.edt_input, user.phone);
		tap(inputPhone, R.id.btn_next);
		InputVerifyActivity verify = next(inputPhone, InputVerifyActivity.class);
		type(verify, R.id.edt_inputverify, backend.store.codes.get(user.phone));
		tap(verify, R.id.btn_verify);
		ChangePasswordActivity password = next(verify, ChangePasswordActivity.class);
		field(password, R.id.edittextgroup1, 1, "newpass1");
		field(password, R.id.edittextgroup1, 2, "newpass1");
		tap(password, R.id.btn_password);
		toast("密码重置成功，请重新登录");
		assertTrue((started(password, LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// The reset writes the same stored user object, which is why it can be read directly.
		assertEquals(Common.getMD5Str("newpass1"), user.password);
		// A fresh login is still in the returning state, so the password alone signs in.
		started(signIn(open(LoginActivity.class), null, "newpass1"), MainActivity.class);
	}

	@Test
	public void signedOutLoginClosesAppOnSecondBack() {
		Stand.signIn(Stand.user(newPhone(), "secret1"));
		LoginActivity login = open(LoginActivity.class, "activity_type", 16);
		// The first back press only shows a toast and keeps the screen.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		toast("再按一次退出程序");
		assertFalse(login.isFinishing());
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second press starts MainActivity with close_app set and finishes the login.
		Intent close = started(login, MainActivity.class);
		assertTrue(close.getBooleanExtra("close_app", false));
		assertTrue(login.isFinishing());

		// Delivering that intent to a running MainActivity makes it finish, which closes the app.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.newIntent(close);
		assertTrue(main.get().isFinishing());
	}
}

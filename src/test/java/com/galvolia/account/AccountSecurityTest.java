/*
 * Drives the account-security screens end to end against the test backend. Each test signs in a
 * fresh user, opens the overview or a screen directly, then types, taps and checks toasts, next
 * activities and the fields of the stored user. The helpers read overview rows by tag and wait
 * through Stand.until for replies from background threads. Pay password and question are written
 * straight onto the stored user. Because the app only sees such changes on its next load, screens
 * are opened after them.
 */
package com.galvolia.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.MyApplication;
import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.AccountManagementActivity;
import com.galvolia.activity.BingdingPhoneActivity;
import com.galvolia.activity.BingdingPhoneInputKeyActivity;
import com.galvolia.activity.ChangePasswordActivity;
import com.galvolia.activity.ChangePhoneORPwdActivity;
import com.galvolia.activity.ChangeSafeProtectActivity;
import com.galvolia.activity.InputVerifyActivity;
import com.galvolia.activity.LoginActivity;
import com.galvolia.activity.MainActivity;
import com.galvolia.activity.PayPasswordActivity;
import com.galvolia.activity.SafeProtectActivity;
import com.galvolia.utils.Common;
import com.galvolia.views.ClickControlledSpinner;
import com.galvolia.views.rowview.RowViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
import static com.galvolia.account.Steps.touch;
import static com.galvolia.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account overview, the bound phone, the login and pay passwords, the security question. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

	/**
	 * The question spinner's first item until the backend's questions arrive. The pay screen also
	 * shows it as a toast when no question was picked.
	 */
	private static final String PLACEHOLDER = "请选择安全保护问题";

	private Backend backend;
	private Store.User user;

	@Before
	public void setUp() {
		// The backend lasts the whole run, so each test needs a phone no other test has used.
		backend = Stand.backend();
		user = Stand.signIn(Stand.user(newPhone(), "secret1"));
	}

	/** The user's pay password "pay123" with the seed's first question, answered "北京". */
	private String withPayPassword() {
		// Writes the stored user directly, as if set earlier. The returned display name lets
		// callers wait for it on screen.
		user.payPassword = Common.getMD5Str("pay123");
		user.safeQuestionId = question(0)[0];
		user.safeAnswer = "北京";
		return question(0)[1];
	}

	/** {BasicDataID, DisplayName} of the seed's security question I. */
	private String[] question(int i) {
		// Reads from the backend's seed, so the ids and names match what the app receives.
		com.google.gson.JsonObject q = backend.store.seed.getAsJsonArray("safeQuestions").get(i).getAsJsonObject();
		return new String[] {q.get("BasicDataID").getAsString(), q.get("DisplayName").getAsString()};
	}

	private static String prompt(Activity overview, int row) {
		RowViewGroup rows = (RowViewGroup) overview.findViewById(R.id.rowviewgroup1);
		// Rows are found by their tag, 1 to 4; the row's value text is read.
		return ((TextView) rows.getRowViewWithTag(row).findViewById(R.id.rowview_number)).getText().toString();
	}

	private static AccountManagementActivity overview() {
		AccountManagementActivity overview = open(AccountManagementActivity.class);
		// Row 3 is filled from the reply, so an empty value means the data has not arrived yet.
		Stand.until(() -> prompt(overview, 3).length() > 0);
		return overview;
	}

	private static void tapRow(Activity overview, int row) {
		((RowViewGroup) overview.findViewById(R.id.rowviewgroup1)).getRowViewWithTag(row).performClick();
	}

	/** Taps the spinner, waits for the stand-in's questions and picks the one at INDEX. */
	private static void pickQuestion(ClickControlledSpinner spinner, int index) {
		touch(spinner);
		// Item 0 stops being the placeholder once the loaded list has replaced it.
		Stand.until(() -> !PLACEHOLDER.equals(spinner.getItemAtPosition(0)));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		spinner.setSelection(index);
	}

	@Test
	public void overviewShowsWhatIsSet() {
		AccountManagementActivity overview = overview();
		// Rows: 1 is the phone, 2 the login password (always set for a signed-in user), 3 the pay
		// password and 4 the question.
		assertEquals(user.phone, prompt(overview, 1));
		assertEquals("已设置", prompt(overview, 2));
		assertEquals("未设置", prompt(overview, 3));
		assertEquals("未设置", prompt(overview, 4));

		withPayPassword();
		// The open overview keeps its old values, so a new one is opened after the store changed.
		AccountManagementActivity again = overview();
		assertEquals("已设置", prompt(again, 3));
		assertEquals("已设置", prompt(again, 4));
	}

	@Test
	public void changeBoundPhoneSignsOut() {
		String newPhone = newPhone();
		AccountManagementActivity overview = overview();
		tapRow(overview, 1);
		BingdingPhoneActivity bound = next(overview, BingdingPhoneActivity.class);
		assertEquals(user.phone, text(bound, R.id.tx_bingdingphone));
		tap(bound, R.id.btn_bingdingphone);
		BingdingPhoneInputKeyActivity input = next(bound, BingdingPhoneInputKeyActivity.class);
		assertTrue(text(input, R.id.tx_input).contains(user.phone));
		// Field 1 of the group takes the new phone, field 2 the current login password.
		field(input, R.id.edittextgroup1, 1, newPhone);
		field(input, R.id.edittextgroup1, 2, "wrong12");
		tap(input, R.id.btn_next);
		// A wrong password keeps this screen, so the same inputs are retyped below.
		toast("登录密码错误");

		field(input, R.id.edittextgroup1, 2, "secret1");
		tap(input, R.id.btn_next);
		InputVerifyActivity verify = next(input, InputVerifyActivity.class);
		// The backend keeps the last texted code per phone; it was sent to the new phone.
		type(verify, R.id.edt_inputverify, backend.store.codes.get(newPhone));
		tap(verify, R.id.btn_verify);
		LoginActivity login = next(verify, LoginActivity.class);
		toast("手机号码绑定成功，请重新登录！");
		// The store updates this same user object, so its phone is already the new one. The change
		// also signs the user out.
		assertEquals(newPhone, user.phone);
		assertFalse(MyApplication.isLogin);
		assertEquals(newPhone, text(login, R.id.tx_login_phone));

		// The login shows the new phone, so only the password field is filled.
		field(login, R.id.edittextgroup1, 2, "secret1");
		tap(login, R.id.btn_login);
		started(login, MainActivity.class);
	}

	@Test
	public void changeLoginPasswordChecksOldOne() {
		AccountManagementActivity overview = overview();
		tapRow(overview, 2);
		ChangePhoneORPwdActivity old = next(overview, ChangePhoneORPwdActivity.class);
		type(old, R.id.edt_input, "wrong12");
		tap(old, R.id.btn_next);
		toast("登录密码错误");

		type(old, R.id.edt_input, "secret1");
		tap(old, R.id.btn_next);
		ChangePasswordActivity password = next(old, ChangePasswordActivity.class);
		field(password, R.id.edittextgroup1, 1, "newpass1");
		field(password, R.id.edittextgroup1, 2, "newpass1");
		tap(password, R.id.btn_password);
		LoginActivity login = next(password, LoginActivity.class);
		toast("修改成功，请重新登录！");
		// The same 16 that SignInTest passes to open the signed-out login.
		assertEquals(16, login.getIntent().getIntExtra("activity_type", 0));
		assertFalse(MyApplication.isLogin);

		field(login, R.id.edittextgroup1, 2, "newpass1");
		tap(login, R.id.btn_login);
		started(login, MainActivity.class);
	}

	@Test
	public void setPayPasswordWithQuestion() {
		AccountManagementActivity overview = overview();
		tapRow(overview, 3);
		ChangePasswordActivity pay = next(overview, ChangePasswordActivity.class);
		// With no pay password yet, the set-password screen also asks for a question and answer.
		assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_safequestion).getVisibility());
		field(pay, R.id.edittextgroup1, 1, "pay123");
		field(pay, R.id.edittextgroup1, 2, "pay123");
		type(pay, R.id.edt_safeprotect_answers, "上海");
		tap(pay, R.id.btn_password);
		// The answer is filled but no question is picked, so the placeholder text comes back as
		// the toast.
		toast(PLACEHOLDER);

		// Index 1 of the loaded list is the seed's question 1, checked below.
		pickQuestion((ClickControlledSpinner) pay.findViewById(R.id.spinner_safeprotect), 1);
		tap(pay, R.id.btn_password);
		toast("支付密码设置成功");
		assertTrue(pay.isFinishing());
		assertEquals(Common.getMD5Str("pay123"), user.payPassword);
		assertEquals(question(1)[0], user.safeQuestionId);
		assertEquals("上海", user.safeAnswer);
	}

	@Test
	public void changePayPasswordChecksOldOne() {
		withPayPassword();
		AccountManagementActivity overview = overview();
		tapRow(overview, 3);
		// With a pay password set, row 3 opens a choice dialog. Its capture view leads to changing
		// the password; its photos view, used further down, leads to recovery.
		ShadowDialog.getLatestDialog().findViewById(R.id.capture).performClick();
		PayPasswordActivity pay = next(overview, PayPasswordActivity.class);
		// Fields are old, new and repeat. After the error only field 1 is retyped, and fields 2
		// and 3 keep pay456.
		field(pay, R.id.edittextgroup, 1, "wrong1");
		field(pay, R.id.edittextgroup, 2, "pay456");
		field(pay, R.id.edittextgroup, 3, "pay456");
		tap(pay, R.id.button);
		toast("原支付密码错误");

		field(pay, R.id.edittextgroup, 1, "pay123");
		tap(pay, R.id.button);
		toast("支付密码修改成功");
		assertTrue(pay.isFinishing());
		assertEquals(Common.getMD5Str("pay456"), user.payPassword);
	}

	@Test
	public void findPayPasswordWithCodeAndAnswer() {
		String question = withPayPassword();
		AccountManagementActivity overview = overview();
		tapRow(overview, 3);
		Dialog choice = ShadowDialog.getLatestDialog();
		choice.findViewById(R.id.photos).performClick();
		assertFalse(choice.isShowing());
		InputVerifyActivity verify = next(overview, InputVerifyActivity.class);
		// The code is sent from a background reply to the user's own phone, so the test waits for
		// it.
		Stand.until(() -> backend.store.codes.containsKey(user.phone));
		type(verify, R.id.edt_inputverify, backend.store.codes.get(user.phone));
		tap(verify, R.id.btn_verify);
		SafeProtectActivity safe = next(verify, SafeProtectActivity.class);
		// The old question comes from a reply; answering before it is shown would race it.
		Stand.until(() -> question.equals(text(safe, R.id.tx_oldquestion)));
		type(safe, R.id.edt_safeprotect_answers, "上海");
		tap(safe, R.id.btn_safeprotect);
		toast("安全保护问题答案错误");

		type(safe, R.id.edt_safeprotect_answers, "北京");
		tap(safe, R.id.btn_safeprotect);
		PayPasswordActivity pay = next(safe, PayPasswordActivity.class);
		field(pay, R.id.edittextgroup, 1, "pay789");
		field(pay, R.id.edittextgroup, 2, "pay789");
		tap(pay, R.id.button);
		// Recovery ends back on the overview, clearing the screens above it.
		Intent back = started(pay, AccountManagementActivity.class);
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(pay.isFinishing());
		assertEquals(Common.getMD5Str("pay789"), user.payPassword);
	}

	@Test
	public void anAnswerToAQuestionThatFailedToLoadIsNotSent() {
		withPayPassword();
		// The question load fails while the screen opens, so the tapped answer must not move on
		// and the screen stays open.
		Stand.failing("GET AppUpdatePayPwd", () -> {
			SafeProtectActivity safe = open(SafeProtectActivity.class, "activity_type", 7, "verifycode_value", "123456");
			toast("网络连接异常");
			type(safe, R.id.edt_safeprotect_answers, "北京");
			tap(safe, R.id.btn_safeprotect);
			assertFalse(safe.isFinishing());
		});
	}

	@Test
	public void changeSecurityQuestionChecksAnswerAndPayPassword() {
		String question = withPayPassword();
		AccountManagementActivity overview = overview();
		tapRow(overview, 4);
		ChangeSafeProtectActivity change = next(overview, ChangeSafeProtectActivity.class);
		Stand.until(() -> question.equals(text(change, R.id.tx_oldquestion)));
		// Checked before anything is sent: an empty old answer gives a toast.
		tap(change, R.id.btn_changesafeprotext);
		toast("请输入旧答案");

		type(change, R.id.edt_oldanswers, "上海");
		type(change, R.id.edt_newanswers, "广州");
		pickQuestion((ClickControlledSpinner) change.findViewById(R.id.spinner_newquestion), 2);
		type(change, R.id.edt_transactionpwd, "pay123");
		tap(change, R.id.btn_changesafeprotext);
		// A wrong old answer is reported before the pay password is looked at.
		toast("安全保护问题答案错误");

		type(change, R.id.edt_oldanswers, "北京");
		type(change, R.id.edt_transactionpwd, "wrong1");
		tap(change, R.id.btn_changesafeprotext);
		// With the right answer, the wrong pay password is caught next.
		toast("支付密码错误");

		type(change, R.id.edt_transactionpwd, "pay123");
		tap(change, R.id.btn_changesafeprotext);
		toast("安全保护问题修改成功");
		assertTrue(change.isFinishing());
		assertEquals(question(2)[0], user.safeQuestionId);
		assertEquals("广州", user.safeAnswer);
	}

	@Test
	public void aFailedLoadOfTheOldQuestionIsToldAndTheChangeWaitsForIt() {
		withPayPassword();
		// A one-slot array, because the lambda can only capture effectively final locals.
		ChangeSafeProtectActivity[] change = new ChangeSafeProtectActivity[1];
		// The failure lasts only while the screen opens. The later tap reaches a working backend,
		// yet it is refused because the old question never loaded, and the stored question stays
		// unchanged.
		Stand.failing("AppUpdatePayPwd", () -> {
			change[0] = open(ChangeSafeProtectActivity.class);
			toast("网络连接异常");
		});
		type(change[0], R.id.edt_oldanswers, "北京");
		type(change[0], R.id.edt_newanswers, "广州");
		pickQuestion((ClickControlledSpinner) change[0].findViewById(R.id.spinner_newquestion), 2);
		type(change[0], R.id.edt_transactionpwd, "pay123");
		tap(change[0], R.id.btn_changesafeprotext);
		toast("未获取到旧安全保护问题");
		assertEquals(question(0)[0], user.safeQuestionId);
	}
}

/*
 * Drives the fund screens through their views against the stub backend. The areas covered are the
 * overview amounts and the checks before withdrawing, recharge through the UnionPay and WeChat
 * entry points, adding, defaulting and deleting bank cards, withdrawal with its fee and pay
 * password, and the paged, filterable statement. Each test starts with a verified user whose one
 * successful entry gives a balance of 500. Tests change store objects directly between taps to
 * steer what the next request sees. They read results back both from views and from the store, so
 * a screen that shows success without the backend change still fails. Dialogs are found by a view
 * they hold, since several may be shown at once.
 */
package com.galvolia.funds;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.AddBankCardActivity;
import com.galvolia.activity.BankCardListActivity;
import com.galvolia.activity.DrawCashActivity;
import com.galvolia.activity.FundManagementActivity;
import com.galvolia.activity.InputRechargeAmountActivity;
import com.galvolia.activity.PaymentsInfoActivity;
import com.galvolia.activity.PaymentsListActivity;
import com.galvolia.core.Screens;
import com.galvolia.views.LinearLayoutListView;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;
import com.galvolia.views.rowview.RowViewGroup;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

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

/** The fund overview, recharge, bank cards, withdrawal and the statement, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class FundsTest {

	private Store.User user;

	@Before
	public void setUp() {
		Stand.backend();
		user = verifiedUser();
		// A successful entry of 500; the overview's available amount, the unchanged balances after
		// failed payments, and the statement's "+500.00" row all start from it.
		store().addEntry(user, 1, 500, "任务赏金", "成功");
	}

	/**
	 * Reads the number on the right of the row with this tag, as opposed to its label in
	 * rowview_text.
	 */
	private static String prompt(RowViewGroup group, int tag) {
		return text(group.getRowViewWithTag(tag), R.id.rowview_number);
	}

	@Test
	public void overviewShowsEachAmountUnderItsLabelAndWithdrawingFollowsTheUserState() {
		// With 30 frozen on top of 500 available, the total row must read 530.00, i.e. 500 + 30.
		user.frozen = 30;
		FundManagementActivity activity = Robolectric.buildActivity(FundManagementActivity.class).setup().get();
		RowViewGroup amounts = activity.findViewById(R.id.rowviewgroup1);
		Stand.until(() -> !prompt(amounts, 1).isEmpty());
		assertEquals("530.00元", prompt(amounts, 1));
		assertEquals("冻结余额", text(amounts.getRowViewWithTag(2), R.id.rowview_text));
		assertEquals("30.00元", prompt(amounts, 2));
		assertEquals("可用余额", text(amounts.getRowViewWithTag(3), R.id.rowview_text));
		assertEquals("500.00元", prompt(amounts, 3));
		assertEquals("500.00元", prompt(amounts, 4));
		assertEquals(user.phone, text(activity, R.id.tx_userphone));

		RowViewGroup actions = activity.findViewById(R.id.rowviewgroup2);
		// An identity still under review blocks withdrawing with a dialog, and closing it must
		// start no screen.
		user.idCardState = 3;
		actions.getRowViewWithTag(1).performClick();
		Stand.until(() -> dialogWith(R.id.dialogContent) != null);
		assertEquals("您的身份认证正在审核中", text(dialogWith(R.id.dialogContent).findViewById(R.id.dialogContent), R.id.dialogContent));
		tapInDialog(R.id.dialogLeftBtn);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// idCardState is still 3 here, yet the pay-password message shows, so the password check
		// runs before the identity check.
		user.payPassword = null;
		actions.getRowViewWithTag(1).performClick();
		Stand.until(() -> dialogWith(R.id.dialogContent) != null);
		assertEquals("您尚未设置支付密码", text(dialogWith(R.id.dialogContent).findViewById(R.id.dialogContent), R.id.dialogContent));

		// Restores both conditions; withdrawing then opens DrawCashActivity.
		user.payPassword = com.galvolia.utils.Common.getMD5Str(PAY_PASSWORD);
		user.idCardState = 1;
		actions.getRowViewWithTag(1).performClick();
		Stand.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(DrawCashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unpaidUnionPayLeavesTheBalanceAndWeChatPayGetsItsRequest() {
		InputRechargeAmountActivity activity = Robolectric.buildActivity(InputRechargeAmountActivity.class).setup().get();
		Button next = activity.findViewById(R.id.btn_rechargeamount);
		EditText amount = activity.findViewById(R.id.edt_recharge_amount);
		assertEquals(user.phone, text(activity, R.id.tx_recharge_phone));
		// The next button stays disabled when empty and for "0", and is enabled only once the
		// amount is positive.
		assertFalse(next.isEnabled());
		amount.setText("0");
		assertFalse(next.isEnabled());
		amount.setText("50");
		assertTrue(next.isEnabled());

		next.performClick();
		// Choosing UnionPay creates an order in the store and starts the payment screen for a
		// result, carrying the order's tn.
		tapInDialog(R.id.unionpay_pay);
		Stand.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
		Store.Order order = store().orders.get(store().orders.size() - 1);
		assertEquals(order.tn, pay.intent.getStringExtra("tn"));
		assertEquals(50.0, order.money, 0);
		// Feeds back the result UPPayAssistEx.payResult() returns. The screen must report failure,
		// stay open and leave the order unpaid and the balance at 500.
		shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, UPPayAssistEx.payResult());
		assertEquals("充值失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertFalse(order.paid);
		assertEquals(500.0, user.balance, 0);

		// Kept to detect a new request by identity, since lastReq may already hold one from
		// earlier.
		BaseReq before = WXAPIFactory.lastReq();
		next.performClick();
		tapInDialog(R.id.weixin_pay);
		Stand.until(() -> WXAPIFactory.lastReq() != before);
		PayReq req = (PayReq) WXAPIFactory.lastReq();
		Store.Order wxOrder = store().orders.get(store().orders.size() - 1);
		// The prepay id is "wx" plus the new order's tn, and the request's app id must be the one
		// registered with WXAPIFactory. Sending the request alone marks nothing paid.
		assertEquals("wx" + wxOrder.tn, req.prepayId);
		assertEquals("wx0000000000000000", req.appId);
		assertEquals(req.appId, WXAPIFactory.registeredAppId());
		assertEquals("微信", wxOrder.platform);
		assertFalse(wxOrder.paid);
		assertEquals(500.0, user.balance, 0);
	}

	/** Taps a picker of the add-card screen and picks the row with this label. */
	private static void pick(Activity activity, int picker, String label) {
		// Each picker opens a dialog list of SpinnerEntity rows. Clicking the matching row must
		// copy its label onto the picker, and a label not present fails the test.
		activity.findViewById(picker).performClick();
		Stand.until(() -> dialogWith(R.id.spinnerlistview) != null);
		ListView list = dialogWith(R.id.spinnerlistview).findViewById(R.id.spinnerlistview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(((com.galvolia.entity.SpinnerEntity) list.getAdapter().getItem(i)).getLabel())) {
				list.performItemClick(null, i, i);
				assertEquals(label, text(activity, picker));
				return;
			}
		}
		fail("no row " + label);
	}

	private static View cardRow(LinearLayoutListView list, int i) {
		// Each child of LinearLayoutListView wraps the row view at index 0, which is what holds
		// the number and reacts to taps.
		return ((ViewGroup) list.getChildAt(i)).getChildAt(0);
	}

	@Test
	public void addCardSetItDefaultAndDeleteIt() {
		// An existing default card, to show that adding a new card moves the default flag to it.
		Store.Card old = card(user, "中国银行", "6216610000001111", true);
		AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class).setup().get();
		Stand.until(() -> "张三".equals(text(add, R.id.tx_usercardname)));
		pick(add, R.id.spinner_sf, "广东省");
		pick(add, R.id.spinner_city, "深圳市");
		pick(add, R.id.spinner_bank, "招商银行");
		((EditText) add.findViewById(R.id.edt_bankpoint)).setText("深圳科技园支行");
		((EditText) add.findViewById(R.id.edt_bankcardnumber)).setText("6225880012345678");
		((EditText) add.findViewById(R.id.edt_bankcardnumber2)).setText("6225880012345679");
		// The two card numbers differ in their last digit, so the screen refuses with a toast and
		// stays open.
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("两次银行卡号输入不相同", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edt_bankcardnumber2)).setText("6225880012345678");
		add.findViewById(R.id.btn_add).performClick();
		Stand.until(add::isFinishing);
		assertEquals("银行卡添加成功", ShadowToast.getTextOfLatestToast());
		Store.Card added = store().cards.get(store().cards.size() - 1);
		assertEquals("招商银行", added.bank);
		assertEquals("44,4403", added.city);
		assertTrue(added.isDefault);
		assertFalse(old.isDefault);

		BankCardListActivity list = Robolectric.buildActivity(BankCardListActivity.class).setup().get();
		LinearLayoutListView cards = list.findViewById(R.id.list_bankcard);
		// Two rows, with the new card second and masked to its last four digits. Tapping the
		// first, older card makes it default again and finishes the screen.
		Stand.until(() -> cards.getChildCount() == 2);
		assertEquals("**** **** **** 5678", text(cardRow(cards, 1), R.id.tx_bankcardnumber));
		cardRow(cards, 0).performClick();
		Stand.until(list::isFinishing);
		assertTrue(old.isDefault);
		assertFalse(added.isDefault);

		// A fresh list screen, because the previous one finished. Deleting the second row must
		// remove the added card from the store.
		BankCardListActivity again = Robolectric.buildActivity(BankCardListActivity.class).setup().get();
		LinearLayoutListView cards2 = again.findViewById(R.id.list_bankcard);
		Stand.until(() -> cards2.getChildCount() == 2);
		cardRow(cards2, 1).findViewById(R.id.img_delect).performClick();
		Stand.until(() -> cards2.getChildCount() == 1);
		assertEquals("银行卡已删除", ShadowToast.getTextOfLatestToast());
		assertFalse(store().cards.contains(added));
	}

	private DrawCashActivity openDrawCash() {
		DrawCashActivity activity = Robolectric.buildActivity(DrawCashActivity.class).setup().get();
		// Waits for both the fee rate and the default card, since the fee text and the card rows
		// depend on them.
		Stand.until(() -> !text(activity, R.id.tx_rate).isEmpty() && !text(activity, R.id.tx_bankcardname).isEmpty());
		return activity;
	}

	private static void withdraw(DrawCashActivity activity, String money, String password) {
		((EditText) activity.findViewById(R.id.edt_drawcash)).setText(money);
		((EditText) activity.findViewById(R.id.edt_paypassword)).setText(password);
		activity.findViewById(R.id.btn_drawcash).performClick();
	}

	@Test
	public void withdrawalShowsItsFeeIsCheckedAndIsRecordedInTheStatement() {
		card(user, "中国工商银行", "6222020000001234", true);
		DrawCashActivity activity = openDrawCash();
		assertEquals("0.5%", text(activity, R.id.tx_rate));
		assertEquals("可提现余额为：500.00元", text(activity, R.id.tx_drawcashmoney));
		assertEquals("**** **** **** 1234", text(activity, R.id.tx_bankcardnumber));
		((EditText) activity.findViewById(R.id.edt_drawcash)).setText("100");
		// At 100 the fee is 2.0 although 0.5% would be 0.50, while at 1000 it is 5.00, exactly
		// 0.5%, so small amounts pay a fixed fee instead of the rate.
		assertEquals("提现服务费用为：2.0元", text(activity, R.id.tx_fee));
		((EditText) activity.findViewById(R.id.edt_drawcash)).setText("1000");
		assertEquals("提现服务费用为：5.00元", text(activity, R.id.tx_fee));

		// 600 exceeds the 500 available and is refused with a toast before any confirm dialog.
		withdraw(activity, "600", PAY_PASSWORD);
		assertEquals("可提现余额不足", ShadowToast.getTextOfLatestToast());
		withdraw(activity, "100", PAY_PASSWORD);
		// The confirm text shows amount, fee and amount received: 100 - 2.0 = 98.0.
		assertEquals("本次提现100元，服务费2.0元，实际到账98.0元", text(dialogWith(R.id.dialogContent).findViewById(R.id.dialogContent), R.id.dialogContent));
		tapInDialog(R.id.dialogLeftBtn);
		Stand.until(activity::isFinishing);
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		// A submitted withdrawal moves the 100 from balance to frozen (500 → 400 and 0 → 100) and
		// adds a message.
		assertEquals(400.0, user.balance, 0);
		assertEquals(100.0, user.frozen, 0);
		assertEquals("提现申请已提交", store().messages.get(store().messages.size() - 1).title);

		PaymentsListActivity statement = Robolectric.buildActivity(PaymentsListActivity.class).setup().get();
		startLists();
		ListView list = ((PullToRefreshListView) statement.findViewById(R.id.list_payments)).getRefreshableView();
		// Newest first: the withdrawal of -100 with 400 left after it, then the initial +500.
		Stand.until(() -> rows(list) == 2);
		assertEquals("-100.00", text(row(list, 0), R.id.tx_money));
		assertEquals("余额：400.00元", text(row(list, 0), R.id.tx_allmoney));
		assertEquals("+500.00", text(row(list, 1), R.id.tx_money));
		// Positions passed to performItemClick include header rows, so the header count is added
		// to reach data row 0.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent details = shadowOf(statement).getNextStartedActivity();
		PaymentsInfoActivity info = Robolectric.buildActivity(PaymentsInfoActivity.class, details).setup().get();
		assertEquals("申请时间", text(info, R.id.tx_paymentinfo_time1));
		assertEquals("提现金额", text(info, R.id.tx_income));
		assertEquals("100.0", text(info, R.id.tx_paymentinfo_income));
		// A withdrawal's details show the fee row and hide the payment-platform row.
		assertEquals(View.VISIBLE, info.findViewById(R.id.rl_fee).getVisibility());
		assertEquals("2.00", text(info, R.id.tx_paymentinfo_fee));
		assertEquals("98.00", text(info, R.id.tx_paymentinfo_realmoney));
		assertEquals("中国工商银行", text(info, R.id.tx_paymentinfo_bankcardname));
		assertEquals(View.GONE, info.findViewById(R.id.rl_platform).getVisibility());
	}

	@Test
	public void withdrawalWithAWrongPayPasswordIsRefusedAndMovesNoMoney() {
		card(user, "中国工商银行", "6222020000001234", true);
		DrawCashActivity activity = openDrawCash();
		// A wrong password passes the screen's own checks and reaches the confirm dialog; the
		// backend refuses it, and no money may move.
		withdraw(activity, "100", "654321");
		tapInDialog(R.id.dialogLeftBtn);
		Stand.until(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertEquals(500.0, user.balance, 0);
		assertEquals(0.0, user.frozen, 0);
	}

	@Test
	public void anAmountTypedWithoutTheFeeRuleShowsNoFee() {
		card(user, "中国工商银行", "6222020000001234", true);
		// With the fee-rule request failing, the screen still loads the card but has no rate, so a
		// typed amount shows a fee of 0.
		Stand.failing("GET AppWithdrawals", () -> {
			DrawCashActivity activity = Robolectric.buildActivity(DrawCashActivity.class).setup().get();
			Stand.until(() -> !text(activity, R.id.tx_bankcardname).isEmpty() && "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
			((EditText) activity.findViewById(R.id.edt_drawcash)).setText("100");
			assertEquals("提现服务费用为：0元", text(activity, R.id.tx_fee));
		});
	}

	@Test
	public void aFailedPullUpOfTheStatementAsksForTheSamePageAgain() {
		// Together with setUp's entry that makes 12 rows, ten on the first page and two on the
		// next.
		for (int i = 0; i < 11; i++) {
			store().addEntry(user, 1, -1, "服务购买", "成功");
		}
		PaymentsListActivity statement = Robolectric.buildActivity(PaymentsListActivity.class).setup().get();
		startLists();
		PullToRefreshListView pull = statement.findViewById(R.id.list_payments);
		ListView list = pull.getRefreshableView();
		Stand.until(() -> rows(list) == 10 && !pull.isRefreshing());
		Stand.failing("AppPaymentDetails", () -> {
			// The pull-up must start refreshing and end it on failure. The next pull-up then must
			// bring the missing two rows, showing the failed page was asked for again, not
			// skipped.
			Screens.pullUp(pull);
			assertTrue(pull.isRefreshing());
			Stand.until(() -> !pull.isRefreshing());
		});
		Screens.pullUp(pull);
		Stand.until(() -> rows(list) == 12);
	}

	@Test
	public void statementFiltersByType() {
		card(user, "中国工商银行", "6222020000001234", true);
		// A -20 expense next to the +500 income, so filtering has exactly one row to keep.
		store().addEntry(user, 1, -20, "服务购买", "成功");
		PaymentsListActivity statement = Robolectric.buildActivity(PaymentsListActivity.class).setup().get();
		startLists();
		ListView list = ((PullToRefreshListView) statement.findViewById(R.id.list_payments)).getRefreshableView();
		Stand.until(() -> rows(list) == 2);
		ViewGroup tabs = statement.findViewById(R.id.segmentpanel);
		tabs.getChildAt(0).performClick();
		Stand.until(() -> dialogWith(R.id.listview_moreselect) != null);
		ListView types = dialogWith(R.id.listview_moreselect).findViewById(R.id.listview_moreselect);
		// The third type in the dialog must leave only the expense row and relabel the first tab.
		types.performItemClick(null, 2, 2);
		Stand.until(() -> rows(list) == 1);
		assertEquals("-20.00", text(row(list, 0), R.id.tx_money));
		assertEquals("支出", ((android.widget.TextView) tabs.getChildAt(0)).getText().toString());
	}
}

/*
 * Robolectric tests for the screens that manage transactions, run against the stub backend's
 * Store: the overview of counts, the lists of bought and sold service orders, the task lists, and
 * the screens for delivering and paying. Each test seeds the Store directly through the serve,
 * task and payPassword helpers and builds activities with Intents carrying "activity_type" and
 * related extras. It then taps views found by their text and checks both the screen and the
 * Store's balances, prices and held amounts. Sign-in is shared state, so a test calls Stand.signIn
 * before it opens the buyer's side or the seller's side.
 */
package com.galvolia.services;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galvolia.Gallery;
import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.EmployerPayActivity;
import com.galvolia.activity.ServiceTransactionManagementListActivity;
import com.galvolia.activity.TransactionManagementActivity;
import com.galvolia.activity.TransactionManagementListActivity;
import com.galvolia.activity.UploadHistoryActivity;
import com.galvolia.activity.WitKeyPayActivity;
import com.galvolia.download.service.DownloadService;
import com.galvolia.utils.Common;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;
import com.galvolia.views.rowview.RowViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stub.backend.Deal;
import stub.backend.DraftApi;
import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** My tasks and services, delivery and payment. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

	/**
	 * The backend data that tests seed before a screen loads and read back afterwards, to check
	 * balances, held money and prices.
	 */
	private Store store;
	/**
	 * The user signed in by setUp, who is the buyer of services and the owner of tasks in most
	 * tests.
	 */
	private Store.User me;
	/**
	 * The counterpart seller or worker, who is not signed in until a test calls
	 * Stand.signIn(other).
	 */
	private Store.User other;

	@Before
	public void setUp() {
		store = Stand.backend().store;
		// Each phone number ends in a fresh store id, so every test creates users distinct from
		// earlier ones; only me is signed in here.
		me = Stand.signIn(Stand.user("1370000" + store.newId(), "123456"));
		other = Stand.user("1360000" + store.newId(), "123456");
		other.nickName = "小李";
	}

	/**
	 * Adds a service sold by seller at this price and returns it; the id is appended to the title
	 * so two services never share a title.
	 */
	private Store.Serve serve(Store.User seller, double money) {
		Store.Serve serve = new Store.Serve();
		serve.id = store.newId();
		serve.sellerId = seller.id;
		serve.title = "海报设计" + serve.id;
		serve.money = money;
		store.services.add(serve);
		return serve;
	}

	/**
	 * A task as the tasks and drafts helpers leave it: its reward, trust, the users who handed in drafts, and the winner
	 * (null for none). The one place these tests write the task fields that ServiceApi reads through its task* seam.
	 */
	private Store.Task task(Store.User owner, String title, double money, boolean trusted, Store.User winner, Store.User... joiners) {
		Store.Task task = new Store.Task();
		task.id = store.newId();
		task.ownerId = owner.id;
		task.title = title;
		task.money = money;
		task.trust = trusted;
		for (Store.User joiner : joiners) {
			task.joinedUserIds.add(joiner.id);
		}
		// Only a winner produces a draft, marked won and tied to this task; joiners are recorded
		// only as ids.
		if (winner != null) {
			DraftApi.Draft draft = new DraftApi.Draft();
			draft.id = store.newId();
			draft.taskId = task.id;
			draft.witkeyId = winner.id;
			draft.won = true;
			store.drafts.add(draft);
		}
		// The task goes into the store after its draft, so both exist before any screen queries
		// them.
		store.tasks.add(task);
		return task;
	}

	/**
	 * Stores the MD5 of "147258" as the pay password, the form in which the app's dialogs accept
	 * it: typing 147258 passes and 000000 fails in these tests.
	 */
	private void payPassword(Store.User user, double balance) {
		user.payPassword = Common.getMD5Str("147258");
		user.balance = balance;
	}

	@Test
	public void theOverviewShowsTheCountsAndARowOpensItsListWhichTheFilterNarrows() {
		// An unsold service of mine adds to no count; the single bought order and the single sold
		// order each make a count of 1.
		serve(me, 80);
		store.addOrder(serve(other, 300), me);
		store.addOrder(serve(me, 120), other);
		// These are two tasks owned by me, hence 发布的任务（2）; the second is trusted and joined by
		// other, which is the task the filter later keeps.
		task(me, "商标设计", 500, false, null);
		task(me, "宣传册排版", 800, true, null, other);
		TransactionManagementActivity overview = Robolectric.buildActivity(TransactionManagementActivity.class).setup().get();
		// The counts load asynchronously, so the test waits for one of them before it asserts the
		// others.
		Stand.until(() -> Views.text(overview, "发布的任务（2）") != null);
		assertNotNull(Views.text(overview, "购买的服务（1）"));
		assertNotNull(Views.text(overview, "卖出的服务（1）"));
		RowViewGroup rows = overview.findViewById(R.id.rowviewgroup1);
		assertEquals(View.VISIBLE, rows.getRowViewWithTag(4).getVisibility());
		// The row tagged 1 opens the list of published tasks, which the list screen receives as
		// activity_type 9.
		rows.getRowViewWithTag(1).performClick();
		Intent intent = shadowOf(overview).getNextStartedActivity();
		assertEquals(9, intent.getIntExtra("activity_type", 0));

		TransactionManagementListActivity list = Robolectric.buildActivity(TransactionManagementListActivity.class, intent).setup().get();
		ListView tasks = Lists.loaded(list, R.id.list_transactionmanagement);
		assertEquals(2, Lists.rows(tasks));
		list.findViewById(R.id.title_rightButton).performClick();
		ListView filter = ShadowDialog.getLatestDialog().findViewById(R.id.listview_moreselect);
		// Filter item 4 leaves only the trusted, joined task, whose row offers 选稿.
		shadowOf(filter).performItemClick(4);
		// The test waits both for the single row and for the refresh to end, so the texts checked
		// next come from the filtered load.
		Stand.until(() -> Lists.rows(tasks) == 1 && !((PullToRefreshListView) list.findViewById(R.id.list_transactionmanagement)).isRefreshing());
		assertNotNull(Views.text(list, "宣传册排版"));
		assertNotNull(Views.text(list, "选稿"));
	}

	/**
	 * Opens the service order list of this type; these tests use 23 for the buyer's bought orders
	 * and 24 for the seller's sold orders.
	 */
	private ServiceTransactionManagementListActivity orders(int activityType) {
		Intent intent = new Intent().putExtra("activity_type", activityType);
		return Robolectric.buildActivity(ServiceTransactionManagementListActivity.class, intent).setup().get();
	}

	/** Taps the row button of this text, and types into the dialog it opens (pay password or price), then confirms. */
	private void act(ServiceTransactionManagementListActivity list, String button, String typed) {
		Views.text(list, button).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The price dialog and the pay-password dialog use different field ids, so whichever field
		// exists receives the typed text.
		EditText field = dialog.findViewById(R.id.myedittext) != null ? (EditText) dialog.findViewById(R.id.myedittext)
				: (EditText) dialog.findViewById(R.id.edittext);
		field.setText(typed);
		dialog.findViewById(R.id.dialogLeftBtn).performClick();
	}

	/**
	 * Idles the main looper so that posted work runs, then waits until the list stops refreshing,
	 * so that rows and any dialog raised by the reload are current.
	 */
	private void reloaded(ServiceTransactionManagementListActivity list) {
		shadowOf(Looper.getMainLooper()).idle();
		Stand.until(() -> !((PullToRefreshListView) list.findViewById(R.id.list_transactionmanagement)).isRefreshing());
	}

	@Test
	public void trustingNeedsAPayPasswordAndEnoughMoneyThenHoldsIt() {
		Deal order = store.addOrder(serve(other, 200), me);
		// The order costs 200 and me has no pay password yet, so the first attempt at trusting
		// fails on that.
		ServiceTransactionManagementListActivity list = orders(23);
		Lists.loaded(list, R.id.list_transactionmanagement);
		act(list, "托管", "147258");
		Views.toasted("您尚未设置支付密码");
		reloaded(list);
		// The dialog's 设置密码 button opens ChangePasswordActivity with activity_type 6.
		Views.tapInDialog("设置密码");
		Intent fix = shadowOf(list).getNextStartedActivity();
		assertEquals("com.galvolia.activity.ChangePasswordActivity", fix.getComponent().getClassName());
		assertEquals(6, fix.getIntExtra("activity_type", 0));

		// A balance of 150 is below the price of 200, so the next attempt is refused with 余额不足 and
		// offers a recharge.
		payPassword(me, 150);
		act(list, "托管", "147258");
		Views.toasted("您的余额不足");
		reloaded(list);
		Views.tapInDialog("充值");
		assertEquals("com.galvolia.activity.InputRechargeAmountActivity", shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		me.balance = 500;
		// Even with enough balance, the wrong password 000000 is refused before any money moves.
		act(list, "托管", "000000");
		Views.toasted("支付密码错误");
		reloaded(list);
		act(list, "托管", "147258");
		Views.toasted("托管成功");
		reloaded(list);
		// 500 − 200 leaves 300, the 200 is held on the order, and the row moves to 待发货.
		assertEquals(300, me.balance, 0.001);
		assertEquals(200, order.held, 0.001);
		assertNotNull(Views.text(list, "（待发货）"));
	}

	@Test
	public void theSellerChangesThePriceFirstAndTheBuyerTrustsTheNewPrice() {
		Deal order = store.addOrder(serve(other, 200), me);
		payPassword(me, 500);
		// The bought list is loaded while the price is still 200, so its row is stale when the
		// seller changes the price.
		ServiceTransactionManagementListActivity bought = orders(23);
		Lists.loaded(bought, R.id.list_transactionmanagement);

		Stand.signIn(other);
		ServiceTransactionManagementListActivity sold = orders(24);
		Lists.loaded(sold, R.id.list_transactionmanagement);
		act(sold, "修改价格", "150");
		Views.toasted("价格已修改");
		assertEquals(150, order.money, 0.001);

		Stand.signIn(me);
		// Trusting from the stale row is refused with a notice, and a dialog offers the new price
		// of 150; continuing holds it: 500 − 150 = 350.
		act(bought, "托管", "147258");
		Views.toasted("服务金额已被卖家修改");
		reloaded(bought);
		assertNotNull(Views.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您购买的服务金额已经被修改为150元！是否继续进行托管？"));
		Views.tapInDialog("继续托管");
		Views.toasted("托管成功");
		assertEquals(350, me.balance, 0.001);
	}

	@Test
	public void aFailedPullUpOfTheOrdersAsksForTheSamePageAgain() {
		// Sixteen orders make a first page of 15 rows, so a pull-up has a 16th row to fetch.
		for (int i = 0; i < 16; i++) {
			store.addOrder(serve(other, 100 + i), me);
		}
		ServiceTransactionManagementListActivity list = orders(23);
		ListView rows = Lists.loaded(list, R.id.list_transactionmanagement);
		assertEquals(15, Lists.rows(rows));
		// The GetMyServiceList call fails during the first pull-up; the second pull-up must ask
		// for the same page to bring in row 16.
		Stand.failing("GetMyServiceList", () -> {
			list.onPullUpToRefresh(null);
			Views.toasted("网络连接异常");
		});
		list.onPullUpToRefresh(null);
		Stand.until(() -> Lists.rows(rows) == 16);
	}

	@Test
	public void anOrderNotYetTrustedCanBeCancelled() {
		store.addOrder(serve(other, 200), me);
		ServiceTransactionManagementListActivity list = orders(23);
		ListView rows = Lists.loaded(list, R.id.list_transactionmanagement);
		// The order was never trusted, so its row still offers 取消订单; after cancelling, the reload
		// leaves the list empty.
		Views.text(list, "取消订单").performClick();
		Views.tapInDialog("确定");
		Views.toasted("订单已取消");
		reloaded(list);
		assertEquals(0, Lists.rows(rows));
	}

	@Test
	public void theWorkerDeliversAFileAndARemarkAndTheEmployerDownloadsAndPays() throws Exception {
		Deal order = store.addOrder(serve(other, 200), me);
		// The order is marked trusted with 200 held directly, skipping the trust flow; me's
		// balance is 0, so the payment can only come from the held money.
		order.trusted = true;
		order.held = 200;
		payPassword(me, 0);
		Stand.signIn(other);
		// The extras objcet_type 2 and task_id_value point the delivery screen at this service
		// order.
		Intent intent = new Intent().putExtra("objcet_type", 2).putExtra("task_id_value", order.objectId);
		WitKeyPayActivity deliver = Robolectric.buildActivity(WitKeyPayActivity.class, intent).setup().get();
		// The buyer's phone appearing marks the end of the order's load.
		Stand.until(() -> Views.text(deliver, me.phone) != null);
		deliver.findViewById(R.id.rl_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photos).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(deliver).getNextStartedActivityForResult();
		assertEquals(2, pick.requestCode);
		// A result with no data makes the screen toast a failure and add no upload cell.
		shadowOf(deliver).receiveResult(pick.intent, Activity.RESULT_OK, null);
		Views.toasted("图片读取失败，请重试");
		assertEquals(0, ((android.view.ViewGroup) deliver.findViewById(R.id.uploadviewgroup)).getChildCount());
		// A real 16×16 JPEG is written and registered with Gallery, so that the Uri returned as
		// the pick can be read.
		File proof = new File(deliver.getCacheDir(), "gallery/proof.jpg");
		proof.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(proof);
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Uri picked = Gallery.add(proof);
		shadowOf(deliver).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Stand.until(() -> Views.text(deliver, "（已上传）") != null);
		((EditText) deliver.findViewById(R.id.edt_content)).setText("源文件已上传，请查收");
		deliver.findViewById(R.id.btn_witkeypay).performClick();
		Views.toasted("提交成功");
		deliver.findViewById(R.id.rowview_upload).performClick();
		// The upload history lists both the uploaded file and the remark sent with it.
		UploadHistoryActivity history = Robolectric.buildActivity(UploadHistoryActivity.class, shadowOf(deliver).getNextStartedActivity()).setup().get();
		Stand.until(() -> Views.text(history, "proof.jpg") != null);
		assertNotNull(Views.text(history, "源文件已上传，请查收"));

		Stand.signIn(me);
		// On the buyer's side, the pay screen opens with activity_type 23 and the same order.
		intent = new Intent().putExtra("activity_type", 23).putExtra("objcet_type", 2).putExtra("task_id_value", order.objectId);
		EmployerPayActivity pay = Robolectric.buildActivity(EmployerPayActivity.class, intent).setup().get();
		Stand.until(() -> Views.text(pay, "proof.jpg") != null);
		pay.findViewById(R.id.image_load).performClick();
		// Tapping the file starts DownloadService; Robolectric only records the started Intent, so
		// the test builds the service and sends it the command itself.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		Stand.until(() -> Views.text(pay, "（已接收）") != null);
		pay.findViewById(R.id.btn_taskinfofinal).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.myedittext)).setText("147258");
		dialog.findViewById(R.id.dialogLeftBtn).performClick();
		Views.toasted("付款成功");
		// The held 200 goes to the seller, raising other's balance from 0 to 200, and the pay
		// screen then opens the type 23 list.
		assertEquals(200, other.balance, 0.001);
		assertEquals(23, shadowOf(pay).getNextStartedActivity().getIntExtra("activity_type", 0));
		ServiceTransactionManagementListActivity bought = orders(23);
		Lists.loaded(bought, R.id.list_transactionmanagement);
		// Once paid, both the buyer's list and the seller's list offer 评价 on the order.
		assertNotNull(Views.text(bought, "评价"));
		Stand.signIn(other);
		ServiceTransactionManagementListActivity sold = orders(24);
		Lists.loaded(sold, R.id.list_transactionmanagement);
		assertNotNull(Views.text(sold, "评价"));
	}

	/**
	 * Opens the task list of this type and waits for its first load; these tests use 9 for
	 * published tasks and 10 for joined tasks.
	 */
	private TransactionManagementListActivity tasks(int activityType) {
		Intent intent = new Intent().putExtra("activity_type", activityType);
		TransactionManagementListActivity list = Robolectric.buildActivity(TransactionManagementListActivity.class, intent).setup().get();
		Lists.loaded(list, R.id.list_transactionmanagement);
		return list;
	}

	@Test
	public void aWonTaskIsDeliveredFromTheJoinedListAndPaidFromThePublishedList() {
		payPassword(me, 0);
		// A trusted task of 600, owned by me, which other has both joined and won.
		task(me, "产品摄影", 600, true, other, other);
		Stand.signIn(other);
		TransactionManagementListActivity joined = tasks(10);
		Views.text(joined, "提交资料").performClick();
		Intent intent = shadowOf(joined).getNextStartedActivity();
		// The delivery screen is reached with objcet_type 1 for a task, where the service order
		// above used 2.
		assertEquals(1, intent.getIntExtra("objcet_type", 0));
		WitKeyPayActivity deliver = Robolectric.buildActivity(WitKeyPayActivity.class, intent).setup().get();
		Stand.until(() -> Views.text(deliver, "产品摄影") != null);
		((EditText) deliver.findViewById(R.id.edt_content)).setText("照片已发到邮箱");
		deliver.findViewById(R.id.btn_witkeypay).performClick();
		Views.toasted("提交成功");

		Stand.signIn(me);
		TransactionManagementListActivity published = tasks(9);
		Views.text(published, "确认付款").performClick();
		EmployerPayActivity pay = Robolectric.buildActivity(EmployerPayActivity.class, shadowOf(published).getNextStartedActivity()).setup().get();
		Stand.until(() -> Views.text(pay, "照片已发到邮箱") != null);
		pay.findViewById(R.id.btn_taskinfofinal).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.myedittext)).setText("000000");
		dialog.findViewById(R.id.dialogLeftBtn).performClick();
		Views.toasted("支付密码错误");
		assertEquals(0, other.balance, 0.001);
		pay.findViewById(R.id.btn_taskinfofinal).performClick();
		dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.myedittext)).setText("147258");
		dialog.findViewById(R.id.dialogLeftBtn).performClick();
		Views.toasted("付款成功");
		assertEquals(600, other.balance, 0.001);
		// After a task payment the screen opens activity_type 13, where a service payment opened
		// 23.
		assertEquals(13, shadowOf(pay).getNextStartedActivity().getIntExtra("activity_type", 0));
	}
}

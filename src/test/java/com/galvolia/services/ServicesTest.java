/*
 * Covers a service's detail page, buying it, commenting on orders and a user's details page,
 * against the test backend. setUp clears static state the screens keep between tests and seeds a
 * seller with one service priced 200 that has two image files; tests sign users in as they need.
 * paidOrder writes a finished order straight into the store, so the comment tests skip the buying
 * flow. Comment lists make their first load 500 ms after opening, so tests idle the main looper
 * for 600 ms before polling.
 */
package com.galvolia.services;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.MyApplication;
import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.AllCommentActivity;
import com.galvolia.activity.CommentActivity;
import com.galvolia.activity.DetailsActivity;
import com.galvolia.activity.LoginActivity;
import com.galvolia.activity.PhotoForUrlActivity;
import com.galvolia.activity.ServiceInfoActivity;
import com.galvolia.activity.ServiceTransactionManagementListActivity;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.Arrays;

import stub.backend.Backend;
import stub.backend.Deal;
import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Service details, buying, comments, user details. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private Store store;
	private Store.User seller;
	private Store.Serve serve;

	@Before
	public void setUp() {
		store = Stand.backend().store;
		// PhotoForUrlActivity.imageUrl and the MyApplication fields are static, so they are
		// cleared to keep one test's images or signed-in user out of the next.
		PhotoForUrlActivity.imageUrl.clear();
		MyApplication.userId = "";
		MyApplication.isLogin = false;
		// Building the phone from a new store id keeps each seller's number distinct.
		seller = Stand.user("1380000" + store.newId(), "123456");
		seller.nickName = "老王设计";
		serve = new Store.Serve();
		serve.id = store.newId();
		serve.sellerId = seller.id;
		serve.title = "标志设计";
		serve.money = 200;
		serve.details = "<p>三稿内任改</p>";
		// The URLs of the two stored files are what the details screen should hand on to the photo
		// view.
		serve.images.addAll(Arrays.asList(store.putFile("logo1.png", new byte[] { 1 }), store.putFile("logo2.png", new byte[] { 2 })));
		store.services.add(serve);
	}

	private ServiceInfoActivity openDetails() {
		Intent intent = new Intent().putExtra("item_id_value", serve.id);
		ServiceInfoActivity activity = Robolectric.buildActivity(ServiceInfoActivity.class, intent).setup().get();
		TextView title = activity.findViewById(R.id.tx_title);
		// Details come from a request, so the title is polled; contentEquals compares the
		// CharSequence directly.
		Stand.until(() -> "标志设计".contentEquals(title.getText()));
		return activity;
	}

	@Test
	public void detailsShowTheServiceAndAnImageOpensThePhotoView() {
		ServiceInfoActivity activity = openDetails();
		assertEquals("200", ((TextView) activity.findViewById(R.id.tx_money)).getText().toString());
		assertEquals("0", ((TextView) activity.findViewById(R.id.tx_salenum)).getText().toString());
		assertEquals("老王设计", ((TextView) activity.findViewById(R.id.headview_name)).getText().toString());
		// The details screen fills the static imageUrl list with the service's images in the same
		// order.
		assertEquals(serve.images, PhotoForUrlActivity.imageUrl);
		ViewPager pager = activity.findViewById(R.id.viewpager);
		Stand.until(() -> pager.getChildCount() > 0);
		// The last pager child is tapped, and the photo view is expected to open at index 0,
		// titled 1/2 for the first of two images.
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		Intent photo = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoForUrlActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(0, photo.getIntExtra("ID", -1));
		PhotoForUrlActivity photos = Robolectric.buildActivity(PhotoForUrlActivity.class, photo).setup().get();
		assertEquals("1/2", ((TextView) photos.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void aBuyMakesAnOrderUnderBoughtServicesAndAGuestIsSentToSignIn() {
		ServiceInfoActivity activity = openDetails();
		Button buy = activity.findViewById(R.id.btn_buyservice);
		buy.performClick();
		// With nobody signed in, buy leads to the login screen instead of ordering.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Store.User buyer = Stand.signIn(Stand.user("1390000" + store.newId(), "123456"));
		buy.performClick();
		// The next screen is started only after the order reply, so its start is polled for before
		// the toast is checked.
		Stand.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("购买成功，请托管服务金额", ShadowToast.getTextOfLatestToast());
		Intent list = shadowOf(activity).getNextStartedActivity();
		// The bought-services list is opened with activity type 23, and the new order is expected
		// there in its waiting-for-hosting state.
		assertEquals(23, list.getIntExtra("activity_type", 0));
		ServiceTransactionManagementListActivity bought = Robolectric.buildActivity(ServiceTransactionManagementListActivity.class, list).setup().get();
		ListView rows = Lists.loaded(bought, R.id.list_transactionmanagement);
		assertEquals("标志设计", ((TextView) rows.findViewById(R.id.tx_serve_title)).getText().toString());
		assertEquals("（待托管）", ((TextView) rows.findViewById(R.id.tx_serve_state)).getText().toString());
		// The newest deal is last in the list; the buyer becomes its employer and the seller its
		// worker.
		Deal order = store.deals.get(store.deals.size() - 1);
		assertEquals(buyer.id, order.employerId);
		assertEquals(seller.id, order.workerId);
	}

	@Test
	public void theSellerCannotBuyHisOwnServiceAndTheButtonIsHidden() {
		Stand.signIn(seller);
		ServiceInfoActivity activity = openDetails();
		// The seller viewing his own service gets no buy button at all.
		assertEquals(View.GONE, activity.findViewById(R.id.btn_buyservice).getVisibility());
	}

	/** A bought, held, handed-in and paid order of the service: both sides may comment. */
	private Deal paidOrder(Store.User buyer) {
		// Trusted, one delivery and paid together make the order one that both sides may comment
		// on.
		Deal order = new Deal();
		order.objectType = 2;
		order.objectId = store.newId();
		order.serveId = serve.id;
		order.employerId = buyer.id;
		order.workerId = seller.id;
		order.money = 200;
		order.trusted = true;
		order.deliveries.add(new Deal.Delivery());
		order.paid = true;
		store.deals.add(order);
		return order;
	}

	/**
	 * The activity type picks the commenting side: 23 for the buyer and 24 for the seller, whose
	 * comment rates the buyer.
	 */
	private CommentActivity openComment(int activityType, String orderNo) {
		Intent intent = new Intent().putExtra("activity_type", activityType).putExtra("task_id_value", orderNo);
		return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	/**
	 * Sets only as many bars as scores given, then submits, so a call with two scores leaves the
	 * third unset.
	 */
	private void rate(CommentActivity activity, float... scores) {
		int[] bars = { R.id.ratingBar1, R.id.ratingBar2, R.id.ratingBar3 };
		for (int i = 0; i < scores.length; i++) {
			((RatingBar) activity.findViewById(bars[i])).setRating(scores[i]);
		}
		activity.findViewById(R.id.btn_comment).performClick();
	}

	@Test
	public void aCommentNeedsAllThreeRatingsAndShowsUnderItsStarTabWithTheCounts() {
		Store.User buyer = Stand.signIn(Stand.user("1390000" + store.newId(), "123456"));
		Deal order = paidOrder(buyer);
		CommentActivity comment = openComment(23, order.objectId);
		// Only two of the three bars are set, so submission is refused with the rate-first toast.
		rate(comment, 5, 4);
		assertEquals("请打分再提交", ShadowToast.getTextOfLatestToast());
		((RadioButton) comment.findViewById(R.id.radioButton_comment2)).setChecked(true);
		((EditText) comment.findViewById(R.id.edt_commentinfo)).setText("沟通顺畅，交付偏慢");
		// With the second radio button chosen, the comment belongs under the middle tab, whose
		// count should become 1 while the first tab's stays 0.
		rate(comment, 5, 4, 3.5f);
		Views.toasted("评价成功");
		assertNotNull(Views.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提交评价成功"));

		// These extras open the comment list for the service by its id.
		Intent intent = new Intent().putExtra("objcet_type", 1).putExtra("user_id_value", serve.id).putExtra("comment_type", 1);
		AllCommentActivity all = Robolectric.buildActivity(AllCommentActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Stand.until(() -> Views.text(all, "中评（1）") != null);
		assertNotNull(Views.text(all, "好评（0）"));
		// The default tab does not hold the comment; tapping the middle tab starts another delayed
		// load, so the looper is idled again before polling.
		assertNull(Views.text(all, "沟通顺畅，交付偏慢"));
		Views.text(all, "中评（1）").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Stand.until(() -> Views.text(all, "沟通顺畅，交付偏慢") != null);
	}

	@Test
	public void aSideCommentsOnlyAfterPaymentAndOnce() {
		Store.User buyer = Stand.signIn(Stand.user("1390000" + store.newId(), "123456"));
		Deal order = paidOrder(buyer);
		// Unpaid, the comment is refused; once paid, the first buyer comment succeeds and a second
		// is refused.
		order.paid = false;
		rate(openComment(23, order.objectId), 5, 5, 5);
		Views.toasted("付款后才能评价");
		order.paid = true;
		rate(openComment(23, order.objectId), 5, 5, 5);
		Views.toasted("评价成功");
		rate(openComment(23, order.objectId), 1, 1, 1);
		Views.toasted("您已经评价过了");
		Stand.signIn(seller);
		// The count is taken before the seller submits so the poll can see the new comment appear.
		int comments = store.comments.size();
		rate(openComment(24, order.objectId), 4, 4, 4);
		Stand.until(() -> store.comments.size() > comments);
		assertEquals(buyer.id, store.comments.get(store.comments.size() - 1).ratedId);
	}

	@Test
	public void userDetailsShowTheFiguresAndOpenThatUsersComments() {
		Store.User buyer = Stand.user("1390000" + store.newId(), "123456");
		Deal order = paidOrder(buyer);
		Stand.signIn(buyer);
		rate(openComment(23, order.objectId), 5, 4, 3);
		Views.toasted("评价成功");

		// Type 12 with the seller's id opens his details; one paid order of 200 and one comment
		// are expected to give 200.00 income, one deal, 100% feedback and a second bar of 4, the
		// buyer's second score.
		Intent intent = new Intent().putExtra("activity_type", 12).putExtra("witkey_id_value", seller.id);
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		TextView success = details.findViewById(R.id.tx_details_success);
		Stand.until(() -> success.getText().length() > 0);
		assertEquals("累计收入200.00元，成功交易1次", success.getText().toString());
		assertEquals("老王设计", ((TextView) details.findViewById(R.id.headview_name)).getText().toString());
		assertEquals(4f, ((RatingBar) details.findViewById(R.id.ratingBar2)).getRating(), 0.01);
		assertEquals("100%", ((TextView) details.findViewById(R.id.tx_details_feedback)).getText().toString());
		// Tapping the comment count opens the seller's comment list, where the buyer's comment
		// should appear under the first tab with the buyer's phone.
		details.findViewById(R.id.tx_details_comment).performClick();
		Intent comments = shadowOf(details).getNextStartedActivity();
		AllCommentActivity all = Robolectric.buildActivity(AllCommentActivity.class, comments).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Stand.until(() -> Views.text(all, "好评（1）") != null);
		assertNotNull(Views.text(all, buyer.phone));
	}

	@Test
	public void aCommentListThatIsNotAnsweredWithSuccessStopsItsSpinner() {
		// The GetCommentList handler is swapped for a failing one, and the previous handler is put
		// back in finally so later tests get normal replies.
		Backend.Handler old = Stand.backend().onService("GetCommentList", call -> Backend.fail("评价加载失败"));
		try {
			Intent intent = new Intent().putExtra("objcet_type", 1).putExtra("user_id_value", serve.id).putExtra("comment_type", 1);
			AllCommentActivity all = Robolectric.buildActivity(AllCommentActivity.class, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			Views.toasted("评价加载失败");
			ViewPager pager = all.findViewById(R.id.viewpager_allcomment);
			// After the failure toast, every page of the pager must have stopped its refresh
			// spinner.
			for (int i = 0; i < pager.getChildCount(); i++) {
				assertFalse(((PullToRefreshListView) pager.getChildAt(i)).isRefreshing());
			}
		} finally {
			Stand.backend().onService("GetCommentList", old);
		}
	}
}

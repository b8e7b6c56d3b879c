package com.galvolia.funds;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.MyApplication;
import com.galvolia.Stand;
import com.galvolia.utils.Common;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import stub.backend.Store;

import static org.robolectric.Shadows.shadowOf;

/** What the funds and messages tests share: users, dialogs, lists. */
class Funds {

	/**
	 * Typed as plain digits on the screens; the store keeps only its MD5 (see verifiedUser).
	 */
	static final String PAY_PASSWORD = "123456";

	static Store store() {
		return Stand.backend().store;
	}

	/** A signed-in user with a pay password and a verified identity, as the account and profile areas leave one. */
	static Store.User verifiedUser() {
		// The number comes from the user count, e.g. 3 stored users give "13900000003"; it stays
		// unique as long as users are only ever added.
		Store.User user = Stand.signIn(Stand.user(String.format("1390000%04d", store().users.size()), "secret1"));
		// Screens read the signed-in phone from here, so it must match the store's user.
		MyApplication.userPhone = user.phone;
		user.payPassword = Common.getMD5Str(PAY_PASSWORD);
		// State 1 counts as verified; FundsTest sets 3 to get the "under review" prompt.
		user.idCardState = 1;
		user.idCardName = "张三";
		return user;
	}

	/** A bank card the user bound before. */
	static Store.Card card(Store.User user, String bank, String number, boolean isDefault) {
		Store.Card card = new Store.Card();
		card.id = store().newId();
		card.userId = user.id;
		card.bank = bank;
		card.imageUrl = "";
		card.number = number;
		card.isDefault = isDefault;
		store().cards.add(card);
		return card;
	}

	/** The showing dialog that holds this view. */
	static Dialog dialogWith(int id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Newest first, and only dialogs still showing, so a dismissed dialog with the same view
		// is never returned.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
				return dialogs.get(i);
			}
		}
		// Null while no showing dialog holds the view yet.
		return null;
	}

	/** Waits for the dialog holding this view and taps the view. */
	static void tapInDialog(int id) {
		Stand.until(() -> dialogWith(id) != null);
		// Looked up again after the wait, since the dialog may appear only during it.
		dialogWith(id).findViewById(id).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Lets a pull-to-refresh list start its first load (posted with a delay). */
	static void startLists() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	static int rows(ListView list) {
		// Header views count as adapter items but are not data, e.g. one header and 11 items give
		// 10 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** Row i of the list's data, as its adapter draws it. */
	static View row(ListView list, int i) {
		// Shifted past the headers so i counts data rows from 0.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}
}

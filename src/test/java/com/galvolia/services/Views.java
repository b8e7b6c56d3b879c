package com.galvolia.services;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvolia.Stand;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding what a screen or its latest dialog shows. */
class Views {

	/** The first shown TextView (or Button) under root whose text is exactly this, or null. */
	static TextView text(View root, String text) {
		// Each view's own visibility is checked, so nothing under a hidden parent is found.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Only an exact match counts; a longer text containing it does not.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			// The search is depth first in child order, and the first match wins.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static TextView text(Activity activity, String text) {
		return text(activity.getWindow().getDecorView(), text);
	}

	/** Taps the button of this text in the latest dialog. */
	static void tapInDialog(String button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A missing button ends in a NullPointerException.
		text(dialog.getWindow().getDecorView(), button).performClick();
	}

	/** Waits until a toast with this text has been shown (a list reload may toast after it). */
	static void toasted(String text) {
		// Any toast shown so far counts, including one from an earlier step.
		Stand.until(() -> ShadowToast.showedToast(text));
	}
}

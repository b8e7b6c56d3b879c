package com.galvolia.account;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.views.myedittextview.MyEditTextGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests do on the screens: open one, type, tap, wait for the reply. */
final class Steps {

	/**
	 * Counts the numbers handed out; it is static so every test that calls newPhone in this
	 * process draws from the same count.
	 */
	private static int phones;

	private Steps() {
	}

	/** A phone number no other test of this run uses. */
	static String newPhone() {
		// Five digits after the prefix: the first call gives "13588000001". From the 100000th call
		// on, the number grows past eleven digits.
		return String.format("135880%05d", ++phones);
	}

	static Intent intent(Class<? extends Activity> screen, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras come in key, value pairs. An odd count fails on extras[i + 1], and a key that is
		// not a String fails its cast.
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				// Every value that is not an Integer is cast to String. A null value passes the
				// cast; any other type throws ClassCastException.
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		return intent;
	}

	static <T extends Activity> T open(Class<T> screen, Object... extras) {
		return open(screen, intent(screen, extras));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs the screen through create, start, resume and makes it visible before
		// returning.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that the activity started last, after waiting for it. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		return open(screen, started(from, screen));
	}

	/** Waits until the activity starts the screen and gives its intent. */
	static Intent started(Activity from, Class<? extends Activity> screen) {
		// Peeking leaves the intent in place, so the wait does not consume it.
		Stand.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		// This takes the intent off the queue, so a second call waits for a further start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(screen.getName()));
		return intent;
	}

	/** Types into field TAG (1..n) of a MyEditTextGroup. */
	static void field(Activity activity, int group, int tag, String text) {
		// findViewWithTag compares with equals, so the fields' tags must be Integers equal to tag.
		MyEditTextGroup edits = (MyEditTextGroup) activity.findViewById(group);
		((EditText) edits.findViewWithTag(tag).findViewById(R.id.myedittext)).setText(text);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps an enabled view (as a finger can, unlike performClick on a disabled one). */
	static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick runs the listener on a disabled view too, so the assertion keeps the tap to
		// what a finger could do.
		assertTrue("enabled", view.isEnabled());
		view.performClick();
	}

	/** A finger's tap: down and up inside the view. */
	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		// Both events fall at (1, 1) inside the view, 50 ms apart. No looper time passes between
		// them, so only the up can end the gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Waits until this toast is shown. */
	static void toast(String text) {
		// This compares against the latest toast only. An equal toast already showing satisfies
		// the wait at once.
		Stand.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}

package com.galvolia;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.MyApplication;
import com.galvolia.utils.Common;
import com.galvolia.utils.SDCardUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import stub.backend.Backend;
import stub.backend.Store;

import static org.robolectric.Shadows.shadowOf;

/** The shared test helper: the stand-in backend the app is pointed at, waiting for replies, signing in. */
public class Stand {

	private static Backend backend;

	/** The one stand-in of this run; Config.url points at it. */
	public static synchronized Backend backend() {
		// Only the first call starts a backend and sets the URL; later calls reuse both.
		if (backend == null) {
			try {
				backend = Backend.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("galvolia.url", backend.url());
		}
		// The phone's card is mounted and keeps the app's folder between tests, as on a device
		// (SDCardUtils fixes its paths once, in the first test that uses it).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new java.io.File(SDCardUtils.APP_DIR_PATH).mkdirs();
		return backend;
	}

	/** Runs the main looper until the condition holds (replies arrive on background threads). */
	public static void until(BooleanSupplier condition) {
		// Gives up after 10 s, checking about every 10 ms.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs what the reply threads posted to the main thread before the condition is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Runs the body while the stand-in answers one call with a server error, as when the network fails: NAME as
	 * registered with Backend.on ("GET AppTask", "AppLogin"), or an AppService API ("GetRobTaskList", "PostComment").
	 */
	public static void failing(String name, Runnable body) {
		Backend backend = backend();
		Backend.Handler broken = call -> {
			throw new java.io.IOException("网络错误");
		};
		// Get or Post followed by a capital marks a service API: "GetRobTaskList" matches, "GET
		// AppTask" and "AppLogin" do not.
		boolean service = name.matches("(Get|Post)[A-Z].*");
		// The old handler is kept so the finally block restores it even when the body throws,
		// leaving no failing call for later tests.
		Backend.Handler old = service ? backend.onService(name, broken) : backend.on(name, broken);
		try {
			body.run();
		} finally {
			if (service) {
				backend.onService(name, old);
			} else {
				backend.on(name, old);
			}
		}
	}

	/** A new user of the stand-in, with this phone and (plain) password. */
	public static Store.User user(String phone, String password) {
		// The stored password is the MD5 of the plain one, the form the tests compare against.
		return backend().store.addUser(phone, Common.getMD5Str(password));
	}

	/** Stores the session as a good AppLogin does, for the stand-in's user. */
	public static Store.User signIn(Store.User user) {
		Context context = RuntimeEnvironment.getApplication();
		// The token stored is the user's id.
		Common.setAppInfo(context, "login_info", "token", user.id);
		Common.setAppInfo(context, "login_info", "is_login_out", "false");
		Common.setAppInfo(context, "login_info", "first_login", "false");
		Common.setAppInfo(context, "login_info", "user_phone", user.phone);
		// Both the preferences and the static fields are set, so screens reading either see the
		// user signed in.
		MyApplication.userId = user.id;
		MyApplication.isLogin = true;
		return user;
	}
}

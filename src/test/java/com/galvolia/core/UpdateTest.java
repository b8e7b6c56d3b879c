package com.galvolia.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.MyApplication;
import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.MainActivity;
import com.galvolia.download.DownloadEntity;
import com.galvolia.download.DownloadStatus;
import com.galvolia.download.service.DownloadDataChanged;
import com.galvolia.download.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import stub.backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check at start: android.txt on the stand-in, the dialog, the download, the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private Store store;
	private String version;

	@Before
	public void setUp() {
		store = Stand.backend().store;
		// The version is saved here and restored after each test, because the store outlives the
		// test.
		version = store.update.get("version");
		// The download and the installer need external storage to read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		store.update.put("version", version);
	}

	/** The offer of this test's screen (a check started by an earlier test's screen may answer late). */
	private static Dialog offer(Activity main) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && ownedBy(dialog, main)
					&& "有新版本".equals(((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString())) {
				return dialog;
			}
		}
		return null;
	}

	private static boolean ownedBy(Dialog dialog, Activity main) {
		Context context = dialog.getContext();
		// Dialogs wrap their activity in ContextWrapper layers, so the chain is unwound until the
		// activity or a plain context is reached.
		while (context != main && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context == main;
	}

	private static boolean updateOffered(Activity main) {
		return offer(main) != null;
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// A version above the app's own makes the check offer an update.
		store.update.put("version", "9.9");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Stand.until(() -> updateOffered(main));
		assertTrue(MyApplication.ableUpateAPK);
		Dialog offer = offer(main);
		assertEquals(store.update.get("desc"), ((TextView) offer.findViewById(R.id.dialogContent)).getText().toString());

		// A voice heard earlier lies finished among the process's downloads: it is no update.
		DownloadEntity voice = new DownloadEntity();
		// A finished download already in the queue must not produce a second installer (checked
		// below).
		voice.setId("voice-1");
		voice.setName("1.amr");
		voice.setPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "1.amr").getPath());
		voice.setStatus(DownloadStatus.done);
		DownloadDataChanged.getInstance().addToQueue(voice);

		offer.findViewById(R.id.dialogLeftBtn).performClick(); // 现在升级
		// The service start is recorded on the application. Robolectric does not run the service,
		// so it is built and started by hand.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		// Flags 0, start id 1.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);

		Stand.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		// Exactly one started activity: the installer for the APK, none for the voice.
		assertNull("one installer, for the APK only", shadowOf(main).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("galvolia.apk", apk.getName());
		assertArrayEquals(store.files.get("galvolia.apk"), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aCancelledUpdateInstallsNothing() {
		store.update.put("version", "9.9");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Stand.until(() -> updateOffered(main));
		offer(main).findViewById(R.id.dialogLeftBtn).performClick(); // 现在升级
		Dialog downloading = ShadowDialog.getLatestDialog();
		assertEquals("下载中", ((TextView) downloading.findViewById(R.id.dialogTitle)).getText().toString());
		downloading.findViewById(R.id.dialogRightBtn).performClick(); // 取消更新
		// Cancelling closes the progress dialog at once.
		assertFalse(downloading.isShowing());

		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		// The download is keyed "galvolia". The wait lasts until it leaves the downloading state.
		Stand.until(() -> DownloadDataChanged.getInstance().getDownloadEntities().get("galvolia").getStatus() != DownloadStatus.downing);
		// Lets any late install start show up before asserting there is none.
		Screens.wait(100);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theDownloadServiceRestartedWithoutAnIntentCarriesOn() {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// A null intent with START_FLAG_RETRY is how the system restarts a service. The test
		// passes as long as this does not throw.
		service.onStartCommand(null, android.app.Service.START_FLAG_RETRY, 2);
	}

	@Test
	public void theSameVersionOffersNothing() {
		// Set true before start. The check clears the flag when it is done, and the wait relies on
		// that.
		MyApplication.ableUpateAPK = true;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Stand.until(() -> !MyApplication.ableUpateAPK);
		// Lets a late dialog or toast appear before asserting there is none.
		Screens.wait(100);
		assertFalse(updateOffered(main));
		assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSilentCheckThatCannotReadTheFileSaysNothing() {
		// Without "apkurl" the update file cannot be read. The value is put back in finally for
		// the tests after this one.
		String apkUrl = store.update.remove("apkurl");
		try {
			MyApplication.ableUpateAPK = true;
			Robolectric.buildActivity(MainActivity.class).setup();
			Stand.until(() -> !MyApplication.ableUpateAPK);
			Screens.wait(100);
			// The check runs silently, so even its failure shows no toast.
			assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		} finally {
			store.update.put("apkurl", apkUrl);
		}
	}
}

package com.galvolia.profile;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galvolia.R;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Plays the phone's camera and gallery for the photo dialog: it answers their intents with pictures it made. */
class Device {

	private static final AtomicInteger next = new AtomicInteger();

	/** A phone number no other test uses. */
	static String phone() {
		return String.format("139%08d", (System.nanoTime() / 1000 + next.incrementAndGet()) % 100000000L);
	}

	static void writePng(File file, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	/** Taps "拍照" in the open photo dialog, writes a picture where the camera was told to, answers OK. */
	static Uri takePhoto(Activity activity, int width, int height) throws IOException {
		ShadowDialog.getLatestDialog().findViewById(R.id.capture).performClick();
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePng(new File(output.getPath()), width, height);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		return output;
	}

	/** Taps "从相册选择", puts a picture in the media store and answers with its content Uri. */
	static void pickPhoto(Activity activity, int width, int height) throws IOException {
		ShadowDialog.getLatestDialog().findViewById(R.id.photos).performClick();
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2, gallery.requestCode);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File file = new File(activity.getCacheDir(), "gallery/" + next.incrementAndGet() + ".png");
		writePng(file, width, height);
		ShadowContentResolver.registerProviderInternal("media", new Media(file.getAbsolutePath()));
		Uri picked = Uri.parse("content://media/external/images/media/" + next.get());
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** The media store, holding one picture. */
	private static class Media extends ContentProvider {
		private final String path;

		Media(String path) {
			this.path = path;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

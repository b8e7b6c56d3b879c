package com.galvolia.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.galvolia.Gallery;
import com.galvolia.R;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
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

	/**
	 * Shared by phone() and the gallery file names, so both differ on every call.
	 */
	private static final AtomicInteger next = new AtomicInteger();

	/** A phone number no other test uses. */
	static String phone() {
		// A 139 prefix and 8 zero-padded digits. For example, 1234567890123 µs plus counter 5
		// gives 67890128 mod 10^8, so the result is "13967890128". The counter makes two calls in
		// the same microsecond differ.
		return String.format("139%08d", (System.nanoTime() / 1000 + next.incrementAndGet()) % 100000000L);
	}

	static void writePng(File file, int width, int height) throws IOException {
		// The camera path's directories may not exist yet.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	/** Taps "拍照" in the open photo dialog, writes a picture where the camera was told to, answers OK. */
	static Uri takePhoto(Activity activity, int width, int height) throws IOException {
		ShadowDialog.getLatestDialog().findViewById(R.id.capture).performClick();
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 1 is the camera and 2 is the gallery. ProfileTest expects 3 for the crop
		// that follows.
		assertEquals(1, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Written at the path the app chose, because the app reads the photo back from there.
		writePng(new File(output.getPath()), width, height);
		// The camera answers with no data; the picture exists only at the file.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		return output;
	}

	/** Taps "从相册选择", puts a picture in the media store and answers with its content Uri. */
	static void pickPhoto(Activity activity, int width, int height) throws IOException {
		ShadowDialog.getLatestDialog().findViewById(R.id.photos).performClick();
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2, gallery.requestCode);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// Numbered, so repeated picks never overwrite each other.
		File file = new File(activity.getCacheDir(), "gallery/" + next.incrementAndGet() + ".png");
		writePng(file, width, height);
		Uri picked = Gallery.add(file);
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
	}
}

package com.galvolia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Bimp {

	private static final int MAX_SIDE = 1000;

	/** A camera or gallery photo decoded at most about 1000 px a side; null when it can't be read. */
	public static Bitmap getimage(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// Halves until both sides fit: a 4000x3000 photo gets sample 4 and decodes at 1000x750.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, options);
	}
}

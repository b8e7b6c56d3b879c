package com.galvolia.activity;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Holds the pictures the publish and hand-in forms have taken or picked (the forms add to
 * bitmap; ImageGridView drops its own ones when it is recycled).
 */
public class PhotoActivity extends Activity {

	/**
	 * Static, so one list is shared by every form and outlives any single screen.
	 */
	public static ArrayList<Bitmap> bitmap = new ArrayList<Bitmap>();
}

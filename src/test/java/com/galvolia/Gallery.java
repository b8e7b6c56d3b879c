package com.galvolia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The phone's gallery (the media store): the file behind each content://media/... uri a pick answers with. */
public class Gallery extends ContentProvider {

	private static final Map<Uri, String> files = new HashMap<Uri, String>();

	/** Puts the picture in the gallery and gives the uri that picking it answers with. */
	public static Uri add(File file) {
		// Registers this provider under the media store authority, so content queries for the
		// returned uri reach query().
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// Ids follow the map size, so the first picture added gets .../media/1.
		Uri uri = Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/" + (files.size() + 1));
		files.put(uri, file.getAbsolutePath());
		return uri;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		// One row with the DATA column holding the file path; an unknown uri gives a row with
		// null.
		cursor.addRow(new Object[] { files.get(uri) });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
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

package com.galvolia.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.utils.SDCardUtils;
import com.galvolia.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bottom sheet that takes a photo with the camera or picks one from the gallery. Both are started
 * from the host Activity, whose onActivityResult gets the result: request code 1 (camera; the photo
 * is in the file named by getFullPhotoName()) or 2 (gallery; the picked Uri in data.getData()).
 * With setUseCrop(true) the host may then call doCropPhoto(Uri), which answers with request code 3
 * and the cropped Bitmap in the extra "data".
 */
public class TakePhotoDialog extends Dialog implements View.OnClickListener {

	private Activity mActivity;
	private TextView capture, photos, cancle;
	private boolean useCrop;
	/** Absolute path the camera is told to write to; set each time the camera is started. */
	private String fullPhotoName;

	public TakePhotoDialog(Activity activity) {
		super(activity, R.style.NewDialog);
		this.mActivity = activity;

		View view = LayoutInflater.from(activity).inflate(R.layout.takephotodialog, null);
		setContentView(view);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Full screen width, so the sheet spans the bottom edge.
		params.width = Common.doGetDisplayMetrics(activity.getWindowManager()).widthPixels;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(params);

		capture = (TextView) view.findViewById(R.id.capture);
		photos = (TextView) view.findViewById(R.id.photos);
		cancle = (TextView) view.findViewById(R.id.cancle);
		capture.setText(R.string.takephoto_capture);
		photos.setText(R.string.takephoto_photos);
		capture.setOnClickListener(this);
		photos.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	/** Whether doCropPhoto starts the crop screen; off by default. */
	public void setUseCrop(boolean useCrop) {
		this.useCrop = useCrop;
	}

	/** The file the last camera shot was written to, or null before the camera was started. */
	public String getFullPhotoName() {
		return fullPhotoName;
	}

	/** Starts the crop screen on the photo (request code 3, a square Bitmap back in "data"). */
	public void doCropPhoto(Uri uri) {
		// Without crop enabled, or with no Uri, nothing starts and the host gets no request code
		// 3.
		if (!useCrop || uri == null) {
			return;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 200x200 with return-data: the cropped image comes back inside the result Intent as a
		// small Bitmap.
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		mActivity.startActivityForResult(intent, Constants.Photo.PHOTO_REQUEST_CUT);
	}

	private void doTakePhoto() {
		File dir = getPhotoDir();
		// An existing folder makes mkdirs return false; that is not treated as an error.
		dir.mkdirs();
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
		// Stored before the camera starts, so the host can find the file when the result arrives.
		fullPhotoName = new File(dir, name).getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the photo to this file, not into the result Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fullPhotoName)));
		mActivity.startActivityForResult(intent, Constants.Photo.CAMERA_WITH_DATA);
	}

	private void doPickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, Constants.Photo.PHOTO_PICKED_WITH_DATA);
	}

	/** The app's photo folder on the card, else the app's own external (or internal) files folder. */
	private File getPhotoDir() {
		// An empty or null app folder falls back to the app's external files folder, then to
		// internal storage when external storage is not available.
		if (!StringUtils.isEmpty(SDCardUtils.APP_DIR_PATH)) {
			return new File(SDCardUtils.APP_DIR_PATH, "photo");
		}
		File external = mActivity.getExternalFilesDir(null);
		return new File(external != null ? external : mActivity.getFilesDir(), "photo");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.capture:
				// Dismissed first, so the sheet is gone before the camera screen opens.
				dismiss();
				doTakePhoto();
				break;
			case R.id.photos:
				dismiss();
				doPickPhoto();
				break;
			case R.id.cancle:
				dismiss();
				break;
			default:
				break;
		}
	}
}

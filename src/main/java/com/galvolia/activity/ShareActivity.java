package com.galvolia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvolia.R;

/**
 * 分享：opens the system share chooser with a line about the app, then closes.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
		startActivity(Intent.createChooser(intent, getString(R.string.usercenter_share)));
		// Finishing right after startActivity leaves only the chooser on screen. This activity
		// sets no layout of its own.
		finish();
	}
}

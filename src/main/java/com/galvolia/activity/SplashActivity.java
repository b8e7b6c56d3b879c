package com.galvolia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页: the launcher. MainActivity does all start-up work (login state, update check), so this
 * only opens it and goes away.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		// Finished so that Back from MainActivity leaves the app instead of landing here.
		finish();
	}
}

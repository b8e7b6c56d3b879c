/*
 * Gives each screen a shared frame and shared helpers. A subclass's setContentView hook calls the
 * three-argument setContentView, which stacks an optional title bar above a content frame and
 * wires the title's left button to finish(). The loading-page helpers switch one overlay between
 * spinner, error and hidden states, and return at once when the screen was built without that
 * overlay. The title helpers need the title bar, because their fields stay null without it. Other
 * helpers turn a map into JSON and sign it, open the login screen, or clear the login state held
 * in preferences and in MyApplication.
 */
package com.galvolia.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.LoginActivity;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.utils.JsonParser;
import com.galvolia.utils.ToastUtil;

import java.util.HashMap;

/**
 * Every screen: onCreate runs setContentView() → initView() → initData(). setContentView(int, boolean, boolean)
 * puts the screen's layout under the shared title bar and covers it with the loading page until
 * hideLoadingPage().
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Maps a subclass can fill for a request; getJsonString and getRequsetMsgToMD5 accept any map,
	 * not only these.
	 */
	protected HashMap<String, Object> requestMap = new HashMap<String, Object>();
	protected HashMap<String, Object> jsonMap = new HashMap<String, Object>();

	protected View title_leftButton;
	protected TextView title_text;
	protected Button title_rightButton;

	/**
	 * Set only when the loading page is inflated; it stays null otherwise, and the loading helpers
	 * test it first.
	 */
	private View ll_loading_page;
	private View pb_loading_page;
	private TextView tx_loading_page;
	protected View image_error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		initView();
		initData();
	}

	protected abstract void setContentView();

	protected abstract void initView();

	protected abstract void initData();

	/**
	 * The loading page is inflated after the screen's own layout into the same FrameLayout, so it
	 * is drawn on top and covers the content until hidden.
	 */
	protected void setContentView(int layoutResID, boolean hasTitleBar, boolean hasLoadingPage) {
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		if (hasTitleBar) {
			inflater.inflate(R.layout.title_bar, root, true);
		}
		FrameLayout content = new FrameLayout(this);
		inflater.inflate(layoutResID, content, true);
		if (hasLoadingPage) {
			inflater.inflate(R.layout.loading_page, content, true);
			ll_loading_page = content.findViewById(R.id.ll_loading_page);
			pb_loading_page = content.findViewById(R.id.pb_loading_page);
			tx_loading_page = (TextView) content.findViewById(R.id.tx_loading_page);
			image_error = content.findViewById(R.id.image_error);
		}
		// Height 0 with weight 1 makes the content frame take all the height the title bar leaves.
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		// The tree must be installed before the activity-level findViewById calls below, which
		// search the window's views.
		super.setContentView(root);
		if (hasTitleBar) {
			// Without a title bar these stay null, and setTitleBarText, hideTitleLeftButton,
			// hideTitleRightButton and setRightButtonText would throw a NullPointerException.
			title_leftButton = findViewById(R.id.title_leftButton);
			title_text = (TextView) findViewById(R.id.title_text);
			title_rightButton = (Button) findViewById(R.id.title_rightButton);
			title_leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	protected void setTitleBarText(String text) {
		title_text.setText(text);
	}

	protected void setTitleBarText(int resId) {
		title_text.setText(resId);
	}

	protected void hideTitleLeftButton() {
		title_leftButton.setVisibility(View.INVISIBLE);
	}

	protected void hideTitleRightButton() {
		title_rightButton.setVisibility(View.INVISIBLE);
	}

	protected void setRightButtonText(String text) {
		title_rightButton.setVisibility(View.VISIBLE);
		title_rightButton.setText(text);
	}

	protected void toast(String message) {
		ToastUtil.showToast(this, message);
	}

	/**
	 * Also resets the overlay from the failure state: the spinner comes back, the error image is
	 * hidden and the text returns to the loading string.
	 */
	protected void showLoadingPage() {
		if (ll_loading_page == null) {
			return;
		}
		ll_loading_page.setVisibility(View.VISIBLE);
		pb_loading_page.setVisibility(View.VISIBLE);
		image_error.setVisibility(View.GONE);
		tx_loading_page.setText(R.string.loading1);
	}

	protected void hideLoadingPage() {
		if (ll_loading_page != null) {
			ll_loading_page.setVisibility(View.GONE);
		}
	}

	protected void setLoadingFailure() {
		setLoadingFailure(getString(R.string.loading_failure));
	}

	/**
	 * The overlay stays over the content, with the spinner swapped for the error image and the
	 * given message shown.
	 */
	protected void setLoadingFailure(String message) {
		if (ll_loading_page == null) {
			return;
		}
		ll_loading_page.setVisibility(View.VISIBLE);
		pb_loading_page.setVisibility(View.GONE);
		image_error.setVisibility(View.VISIBLE);
		tx_loading_page.setText(message);
	}

	/** Enables the button again after its input became valid. */
	protected void setButtonPress(Button button) {
		button.setEnabled(true);
	}

	/** Greys the button out while its input is not valid. */
	protected void setButtonEnablePress(Button button) {
		button.setEnabled(false);
	}

	protected String getJsonString(HashMap<String, Object> map) {
		return JsonParser.serializeToJson(map);
	}

	/** Sign of a ValueStr: MD5 of its JSON followed by the sign key. */
	protected String getRequsetMsgToMD5(HashMap<String, Object> map) {
		return Common.getMD5Str(getJsonString(map) + "YOUR_SIGN_KEY");
	}

	protected void startLoginActivity() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	/** Signs the user out on this device. */
	protected void userLoginOut() {
		// The preference is written as the string "true" and survives a restart; the two static
		// fields reset the state of the running process.
		Common.setAppInfo(this, Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.IS_LOGIN_OUT, "true");
		MyApplication.userId = "";
		MyApplication.isLogin = false;
	}

	protected boolean activityIsShowing() {
		// True until finish() is called or the system finishes the screen; a late callback can
		// check it before touching views.
		return !isFinishing();
	}
}

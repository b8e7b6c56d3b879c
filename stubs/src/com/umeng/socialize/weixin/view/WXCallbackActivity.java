package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for Umeng's WeChat callback screen (a sign-in/share SDK that can't be had here): a plain
 * Activity.
 */
public class WXCallbackActivity extends Activity {
}

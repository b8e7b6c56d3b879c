/*
 * Adds no members; all behavior comes from the inherited WXCallbackActivity.
 */
package com.galvolia.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}

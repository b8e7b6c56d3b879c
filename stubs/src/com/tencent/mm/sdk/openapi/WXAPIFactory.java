package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for WeChat's SDK, which can't be had here. The API it makes records the app id it was
 * registered with and the last request it was sent, so a test can see them; it never pays and never
 * answers.
 */
public class WXAPIFactory {

	private static String registeredAppId;
	private static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		// Unlike WeChat's SDK, creation here already counts as registration.
		registeredAppId = appId;
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}
		};
	}

	/** The app id last registered. */
	public static String registeredAppId() {
		return registeredAppId;
	}

	/** The request last sent to WeChat, or null. */
	public static BaseReq lastReq() {
		return lastReq;
	}
}

package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for UnionPay's payment plugin, billing that can't be had here. Only the calls that the
 * app makes. startPay hands the order (tn) to the "plugin" by starting it for a result; the plugin's
 * answer is {@link #payResult()}, whose extra pay_result is "fail" (unpaid) unless a test's own call
 * to {@link #setPayResult(String)} says otherwise. Nothing is ever paid here.
 */
public class UPPayAssistEx {

	public static final String ACTION_PAY = "com.unionpay.uppay.PAY";
	public static final int REQUEST_CODE = 10;

	private static String payResult = "fail";

	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(ACTION_PAY).putExtra("tn", tn).putExtra("mode", mode);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		// Always 0 here; UnionPay's returns -1 when the plugin is missing.
		return 0;
	}

	public static boolean installUPPayPlugin(Context context) {
		return false;
	}

	/** The plugin's answer to a payment: an Intent whose extra pay_result is "fail" by default. */
	public static Intent payResult() {
		return new Intent().putExtra("pay_result", payResult);
	}

	/** For tests only: the answer the next payments get ("success", "fail" or "cancel"). */
	public static void setPayResult(String result) {
		payResult = result;
	}
}

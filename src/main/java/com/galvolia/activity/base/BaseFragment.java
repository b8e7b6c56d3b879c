/*
 * Shared helpers for fragments: the same JSON and MD5 signing helpers as BaseActivity, plus a
 * loading header inside the fragment's own layout. initLoadingHeader must be given the inflated
 * root before any header method runs; the header fields are null until then. The header has three
 * states: visible with a spinner, hidden, and visible with the failure text.
 */
package com.galvolia.activity.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.activity.LoginActivity;
import com.galvolia.utils.Common;
import com.galvolia.utils.JsonParser;

import java.util.HashMap;

public class BaseFragment extends Fragment {

	protected HashMap<String, Object> requestMap = new HashMap<String, Object>();
	protected HashMap<String, Object> jsonMap = new HashMap<String, Object>();

	/** The loading header of a fragment's layout: a spinner while loading, a retry text on failure. */
	protected View ll_loading_header;
	private View pb_loading_header;
	private TextView tx_loading_header;

	protected String getJsonString(HashMap<String, Object> map) {
		return JsonParser.serializeToJson(map);
	}

	protected String getRequsetMsgToMD5(HashMap<String, Object> map) {
		return Common.getMD5Str(getJsonString(map) + "YOUR_SIGN_KEY");
	}

	protected void startLoginAcitivyt() {
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}

	protected void initLoadingHeader(View root) {
		ll_loading_header = root.findViewById(R.id.ll_loading_header);
		pb_loading_header = root.findViewById(R.id.pb_loading_header);
		tx_loading_header = (TextView) root.findViewById(R.id.tx_loading_header);
	}

	protected void showHeaderLoading() {
		ll_loading_header.setVisibility(View.VISIBLE);
		pb_loading_header.setVisibility(View.VISIBLE);
		tx_loading_header.setText(R.string.loading1);
	}

	protected void stopHeaderLoading() {
		ll_loading_header.setVisibility(View.GONE);
	}

	/**
	 * The header stays visible with the spinner hidden; a later showHeaderLoading brings the
	 * spinner and loading text back.
	 */
	protected void setHeaderLoadFailure() {
		ll_loading_header.setVisibility(View.VISIBLE);
		pb_loading_header.setVisibility(View.GONE);
		tx_loading_header.setText(R.string.loading_failure);
	}
}

/*
 * First step of registration or login-password recovery, where the user enters a phone number. A
 * text watcher enables the next button only while the trimmed input passes MatchUtil.isPhone.
 * Clicking sends AppReg with the phone and a Type code chosen in initData: 1 for REGISTER and 2
 * for both forgot-password entries. On success the screen finishes and opens InputVerifyActivity,
 * passing on the activity type, the phone and any login-password extra it received.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.AppException;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.utils.MatchUtil;
import com.galvolia.utils.StringUtils;

/**
 * 第一步(输入电话号码)
 */
public class InputPhoneOrPwdActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText edt_input;
	private Button btn_next;
	private TextView tx_input;

	/**
	 * Written by both the text watcher and onClick, then read by getVerify for the request and for
	 * the next screen's extras.
	 */
	private String phoneNumber;
	/** 当前页面类型 */
	private int activityType = 0;
	/**
	 * Sent as the Type parameter, and it stays 0 for any activity type that initData does not
	 * match.
	 */
	private int type;
	private PublicEntity mPublicEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.inputphoneorpwd_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("填写手机号码");
		hideTitleRightButton();
		edt_input = (EditText) findViewById(R.id.edt_input);
		btn_next = (Button) findViewById(R.id.btn_next);
		tx_input = (TextView) findViewById(R.id.tx_input);

		btn_next.setOnClickListener(this);
		edt_input.addTextChangedListener(new MyTextWatcher());
	}

	@Override
	protected void initData() {
		// Defaults to 0 when the extra is absent, which matches no case and leaves type at 0.
		activityType = getIntent().getIntExtra(Constants.IntentExtra.ACTIVITY_TYPE, 0);

		switch (activityType) {
		case Constants.ActivityType.REGISTER:// 如果是注册进入
			type = 1;
			break;
		case Constants.ActivityType.FORGET_LOGIN_PASSWORD1:
			// Prefills the number saved with the login info, falling back to the given default
			// when none is stored; setText also fires the text watcher, which updates the button
			// state.
			edt_input.setText(Common.getAppInfo(getApplicationContext(),
					Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.USER_PHONE, "00000000000"));
			type = 2;
			break;
		case Constants.ActivityType.FORGET_LOGIN_PASSWORD2:
			type = 2;
			break;
		default:
			break;
		}
	}

	private void getVerify() {
		requestMap.clear();
		requestMap.put("Phone", phoneNumber);
		requestMap.put("Type", type);
		Request request = new Request("AppReg", Request.RequestMethod.GET,
				requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {

			@Override
			public void onFailure(AppException result) {
			}

			@Override
			public void onSuccess(PublicEntity result) {
				if (result.getResult() == 1) {
					// finish() runs before the next screen starts, so Back from the verification
					// screen skips this one.
					finish();
					Intent intent = new Intent(InputPhoneOrPwdActivity.this,
							InputVerifyActivity.class);
					intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, activityType);
					intent.putExtra(Constants.IntentExtra.PHONE_VALE, phoneNumber);
					// Forwarded unchanged from this activity's own intent, and it is null when the
					// caller supplied none.
					intent.putExtra(Constants.IntentExtra.LONGIN_PASSWORD_VALE,
							getIntent().getStringExtra(Constants.IntentExtra.LONGIN_PASSWORD_VALE));
					startActivity(intent);
					toast(result.getMessage());
				} else {
					toast(result.getMessage());
				}
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(InputPhoneOrPwdActivity.this);
	}

	@Override
	public void onClick(View v) {
		// The text is read again at click time, so the request uses exactly what is on screen;
		// every listed case sends the same request, and other types do nothing.
		phoneNumber = edt_input.getText().toString().trim();
		switch (activityType) {
		case Constants.ActivityType.REGISTER:// 注册进入
			getVerify();
			break;
		case 2:
			getVerify();
			break;
		case Constants.ActivityType.FORGET_LOGIN_PASSWORD1:
			getVerify();
			break;
		case Constants.ActivityType.FORGET_LOGIN_PASSWORD2:
			getVerify();
			break;
		default:
			break;
		}
	}

	/**
	 * Only afterTextChanged does work, re-checking the whole trimmed text after each edit.
	 */
	class MyTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			phoneNumber = edt_input.getText().toString().trim();
			// Both conditions must hold for the pressable state, so empty or malformed input gets
			// the other button state.
			if (!StringUtils.isEmpty(phoneNumber) && MatchUtil.isPhone(phoneNumber)) {
				setButtonPress(btn_next);
			} else {
				setButtonEnablePress(btn_next);
			}
		}
	}
}

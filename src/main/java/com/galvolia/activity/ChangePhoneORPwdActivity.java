/*
 * Checks the current login password before the user may set a new one. initData configures the
 * view only for the CHANGE_LOGIN_PASSWORD type. A text watcher switches the next button's state
 * according to isPassWord. A click posts the stored phone and the MD5 of the typed password to
 * AppVerifyPwd. On result 1 the screen closes and opens ChangePasswordActivity, passing the plain
 * trimmed password and the same type; that screen hashes it again as the current password.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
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

/**
 * 修改登录密码前输入当前登录密码的输入框
 */

public class ChangePhoneORPwdActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText edt_input;
	private TextView tx_input;
	private Button btn_next;

	private int ACTIVITY_TYPE;// 不同情况记录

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
		hideTitleRightButton();

		edt_input = (EditText) findViewById(R.id.edt_input);
		tx_input = (TextView) findViewById(R.id.tx_input);
		btn_next = (Button) findViewById(R.id.btn_next);

		btn_next.setOnClickListener(this);

		edt_input.addTextChangedListener(new MyTextWather());
	}

	@Override
	protected void initData() {
		ACTIVITY_TYPE = getIntent().getIntExtra(Constants.IntentExtra.ACTIVITY_TYPE, 0);
		switch (ACTIVITY_TYPE) {
		case Constants.ActivityType.CHANGE_LOGIN_PASSWORD:
			setViewForPassword();
			// setViewForPassword hides tx_input and setText shows it again, so after both calls it
			// is visible with the input_pwd text.
			setText();
			break;
		default:
			break;
		}
	}

	private void setViewForPassword() {
		setTitleBarText(" 输入登录密码");
		edt_input.setHint("输入登录密码");
		edt_input.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		tx_input.setVisibility(View.GONE);
	}

	private void setText() {
		tx_input.setVisibility(View.VISIBLE);
		tx_input.setText(getResources().getString(R.string.input_pwd));
	}

	/**
	 * 检查登录密码
	 */

	private void doCheckLoginPwd() {
		requestMap.clear();
		// The phone is read from the stored LOGIN_INFO preferences, with "" as the default, not
		// typed on this screen.
		requestMap.put("PhoneNumber", Common.getAppInfo(this, Constants.SharedPreferences.LOGIN_INFO,
				Constants.SharedPreferences.USER_PHONE, "")); // 手机号码
		requestMap.put("Password", Common.getMD5Str(edt_input.getText()
				.toString().trim())); // 登录密码加密

		Request request = new Request("AppVerifyPwd",
				Request.RequestMethod.POST, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {
			@Override
			public void onSuccess(PublicEntity result) {
				if (result.getResult() == 1) {
					// A successful check leads on only for CHANGE_LOGIN_PASSWORD. For any other
					// type, result 1 does nothing.
					if (ACTIVITY_TYPE == Constants.ActivityType.CHANGE_LOGIN_PASSWORD) {
						finish();
						Intent intent = new Intent(
								ChangePhoneORPwdActivity.this,
								ChangePasswordActivity.class);
						// The password is passed unhashed, because doSetLoginPwd in
						// ChangePasswordActivity applies getMD5Str to it itself.
						intent.putExtra(Constants.IntentExtra.LONGIN_PASSWORD_VALE, edt_input
								.getText().toString().trim()); // 传递登录密码
						intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.CHANGE_LOGIN_PASSWORD);
						startActivity(intent);
					}

				} else {
					toast(result.getMessage());
				}
			}
			
			@Override
			public void onFailure(AppException result) {
				// Unlike the other screens' requests, a failure here shows the exception message.
				toast(result.getExceptionMessage());
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}

	class MyTextWather implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			// The text is re-read from edt_input and trimmed on every change, so leading or
			// trailing spaces never count toward the isPassWord check.
			String inputString = edt_input.getText().toString().trim();
			if (!MatchUtil.isPassWord(inputString)) {
				setButtonEnablePress(btn_next);
			} else {
				setButtonPress(btn_next);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			doCheckLoginPwd();
			break;

		default:
			break;
		}
	}
}

/*
 * Lets a signed-in user change the bound phone number. It shows the currently stored phone, then
 * collects a new phone number and the current login password through a two-field edit group. Each
 * edit is reported back through onTextChangedCallBack, which keeps the trimmed values and switches
 * the next button's state. A click posts the new phone and the MD5 of the password to
 * AppUpdatePhone. On result 1 the screen closes and hands the new phone to InputVerifyActivity
 * under the CHANGE_PHONE type. initData writes into tx_input, so it depends on initView having
 * looked that view up first.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.interfaces.OnMyEditTextWatcher;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.utils.MatchUtil;
import com.galvolia.views.myedittextview.MyEditTextAction;
import com.galvolia.views.myedittextview.MyEditTextEntity;
import com.galvolia.views.myedittextview.MyEditTextGroup;

import java.util.ArrayList;

/**
 * 绑定手机
 */
public class BingdingPhoneInputKeyActivity extends BaseActivity implements
		OnMyEditTextWatcher, View.OnClickListener {

	private TextView tx_input;
	private Button btn_next;
	private MyEditTextGroup edittextgroup1;
	/**
	 * The order of entries here is the order of fields passed to the group: new phone first, then
	 * login password.
	 */
	private ArrayList<MyEditTextEntity> myEditTextEntities = new ArrayList<MyEditTextEntity>();

	/**
	 * newPhone and password hold the latest trimmed text for their field and stay null until that
	 * field reports its first change.
	 */
	private String newPhone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.bingdingphoneinputkey_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("更改绑定手机号码");
		hideTitleRightButton();

		tx_input = (TextView) findViewById(R.id.tx_input);
		btn_next = (Button) findViewById(R.id.btn_next);
		edittextgroup1 = (MyEditTextGroup) findViewById(R.id.edittextgroup1);
		// 输入新手机号码
		myEditTextEntities.add(new MyEditTextEntity(R.string.input_newphone,
				MyEditTextAction.input_phone, this));
		// 输入当前登录密码
		myEditTextEntities.add(new MyEditTextEntity(R.string.loginpassword,
				true, MyEditTextAction.input_password, this));
		// 初始化数据
		edittextgroup1.initData(myEditTextEntities);
		edittextgroup1.notifyDataChanged();

		// click
		btn_next.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The stored phone is read from the LOGIN_INFO preferences, with "" as the default, and
		// formatted into the change_phone string.
		tx_input.setText(String.format(
				getResources().getString(R.string.change_phone), Common
						.getAppInfo(this, Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.USER_PHONE, "")));
	}

	/**
	 * requestMap is shared, so it is cleared first to keep keys from an earlier request out of
	 * this one. The password goes out only as its MD5 hash.
	 */
	private void doCheckInput() {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId); // 用户ID
		requestMap.put("NewPhone", newPhone);// 新绑定手机号码
		requestMap.put("LoginPwd", Common.getMD5Str(password)); // 当前登录密码

		Request request = new Request("AppUpdatePhone",
				Request.RequestMethod.POST, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {

			@Override
			public void onSuccess(PublicEntity result) {
				// The server message is shown on every successful response, whether or not the
				// result code is 1.
				toast(result.getMessage());
				if (result.getResult() == 1) {
					// finish() runs before the next screen starts, so pressing back on the verify
					// screen does not return here.
					finish();
					Intent intent = new Intent(BingdingPhoneInputKeyActivity.this,InputVerifyActivity.class);
					intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.CHANGE_PHONE);
					intent.putExtra(Constants.IntentExtra.PHONE_VALE, newPhone);
					startActivity(intent);
				}
			}
			
			@Override
			public void onFailure(AppException result) {
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}

	@Override
	public void onTextChangedCallBack(MyEditTextAction action, String content) {
		switch (action) {
		case input_phone:
			newPhone = content.trim();
			break;
		case input_password:
			password = content.trim();
			break;
		default:
			break;
		}
		if (MatchUtil.isPhone(newPhone) && MatchUtil.isPassWord(password)) {
			setButtonPress(btn_next);
		} else {
			setButtonEnablePress(btn_next);
		}
	}

	@Override
	public void onClick(View v) {
		// btn_next is the only view given this listener, so every click submits.
		doCheckInput();
	}

}

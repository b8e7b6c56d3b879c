/*
 * Verifies an SMS code for several flows, chosen by the ACTIVITY_TYPE extra: registration,
 * changing the bound phone, finding the pay password and two forgotten-login-password variants.
 * initData picks the phone number to show and the numeric type sent when a code is requested.
 * MyTextWatcher keeps verifyCode current and enables the button only when it is non-empty.
 * clickButton routes the change-phone flow to an AppPhoneEdit post, and every other listed flow to
 * doCheckVerifyCode. That method checks the code against AppReg and, on success, closes this
 * screen and opens the next one with the phone number and code.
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
import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;

public class InputVerifyActivity extends BaseActivity implements View.OnClickListener
{
	private TextView tx_inputverify_phone, tx_getverify;
	private EditText edt_inputverify;
	private Button btn_verify;
	/**
	 * phoneNumber comes from the Intent unless the flow replaces it. verifyCode is rewritten by
	 * MyTextWatcher on every edit.
	 */
	private String phoneNumber, verifyCode;
	/**
	 * Sent as Type when a code is requested: 1 for registration, 2 for a forgotten login password,
	 * 3 for the pay password. It stays 0 for the change-phone flow.
	 */
	private int type;
	private PublicEntity mPublicEntity;
	/**
	 * Read from the Intent with a default of 0, and it drives every switch in this class.
	 */
	private int activityType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.inputverify_activity, true, false);
	}

	@Override
	protected void initView()
	{
		setTitleBarText("填写验证码");
		hideTitleRightButton();
		
		tx_inputverify_phone = (TextView) findViewById(R.id.tx_inputverify_phone);
		edt_inputverify = (EditText) findViewById(R.id.edt_inputverify);
		tx_getverify = (TextView) findViewById(R.id.tx_getverify);
		btn_verify = (Button) findViewById(R.id.btn_verify);
		
		btn_verify.setOnClickListener(this);
		tx_getverify.setOnClickListener(this);
		edt_inputverify.addTextChangedListener(new MyTextWatcher());
	}

	@Override
	protected void initData()
	{
		phoneNumber = getIntent().getStringExtra(Constants.IntentExtra.PHONE_VALE);
		activityType = getIntent().getIntExtra(Constants.IntentExtra.ACTIVITY_TYPE, 0);
		
		switch(activityType)
		{
		case Constants.ActivityType.REGISTER:
			tx_inputverify_phone.setText(phoneNumber);
			type=1;
			break;
		case Constants.ActivityType.CHANGE_PHONE:
			// The label shows the currently stored number, while phoneNumber keeps the extra.
			// doChangePhone sends that extra as NewPhone.
			tx_inputverify_phone.setText(Common.getAppInfo(this, Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.USER_PHONE, ""));
			break;
		case Constants.ActivityType.FIND_PAY_PASSWORD:
			phoneNumber=Common.getAppInfo(this, Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.USER_PHONE, "");
			tx_inputverify_phone.setText(phoneNumber);
			type=3;
			
			// This flow asks for a code as soon as the screen opens; the others wait for a tap on
			// tx_getverify.
			doGetVerifyCode();
			break;
		case Constants.ActivityType.FORGET_LOGIN_PASSWORD1:
		case Constants.ActivityType.FORGET_LOGIN_PASSWORD2:
			tx_inputverify_phone.setText(phoneNumber);
			type=2;
			break;
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void doGetVerifyCode()
	{
		// Requesting and checking a code both call AppReg. They differ only in their parameters:
		// Type here, Code in doCheckVerifyCode.
		requestMap.clear();
		requestMap.put("Phone", phoneNumber);
		requestMap.put("Type", type);
		
		Request request=new Request("AppReg", Request.RequestMethod.GET, requestMap);
		
		request.setCallBack(new JsonCallBack<PublicEntity>()
		{
			@Override
			public void onSuccess(PublicEntity result){
				// The server message is shown whatever the result value, and failures are silent.
				toast(result.getMessage());
			}
			@Override
			public void onFailure(AppException result){
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}
	
	/**
	 * 验证码验证
	 */
	private void doCheckVerifyCode()
	{
		requestMap.clear();
		requestMap.put("Phone", phoneNumber);
		requestMap.put("Code", verifyCode);
		
		Request request=new Request("AppReg", Request.RequestMethod.GET, requestMap);
		
		request.setCallBack(new JsonCallBack<PublicEntity>()
		{
			@Override
			public void onSuccess(PublicEntity result)
			{
				if(result.getResult()==1)
				{
					switch(activityType)
					{
					case Constants.ActivityType.REGISTER:
						// Each branch finishes first, so pressing back on the next screen skips
						// this one.
						finish();
						
						Intent intent0=new Intent(InputVerifyActivity.this, ChangePasswordActivity.class);
						intent0.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.REGISTER);
						intent0.putExtra(Constants.IntentExtra.PHONE_VALE, phoneNumber);
						intent0.putExtra(Constants.IntentExtra.VERIFYCODE_VALE, verifyCode);
						startActivity(intent0);
						break;
					case Constants.ActivityType.FIND_PAY_PASSWORD:
						finish();
						
						// Unlike the other branches, only the code is passed on here, not the
						// phone number.
						Intent intent7=new Intent(InputVerifyActivity.this, SafeProtectActivity.class);
						intent7.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.FIND_PAY_PASSWORD);
						intent7.putExtra(Constants.IntentExtra.VERIFYCODE_VALE, verifyCode);
						startActivity(intent7);
						break;
					case Constants.ActivityType.FORGET_LOGIN_PASSWORD1:
					case Constants.ActivityType.FORGET_LOGIN_PASSWORD2:
						finish();
						
						Intent intent2=new Intent(InputVerifyActivity.this, ChangePasswordActivity.class);
						// Passes the original type through, so ChangePasswordActivity can tell
						// which of the two forgot-password variants started it.
						intent2.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, activityType);
						intent2.putExtra(Constants.IntentExtra.PHONE_VALE, phoneNumber);
						intent2.putExtra(Constants.IntentExtra.VERIFYCODE_VALE, verifyCode);
						startActivity(intent2);
						break;
					}
				}
				else
				{
					toast(result.getMessage());
				}
				
			}
			@Override
			public void onFailure(AppException result){
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
		
	}
	
	/**
	 * 修改绑定手机号
	 */
	private void doChangePhone()
	{
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		requestMap.put("NewPhone", phoneNumber);
		requestMap.put("Code", verifyCode);
		
		Request request =new Request("AppPhoneEdit", Request.RequestMethod.POST, requestMap);
		
		request.setCallBack(new JsonCallBack<PublicEntity>()
		{
			@Override
			public void onSuccess(PublicEntity result)
			{
				if(result.getResult()==1)
				{
					// Logs out, then saves the new number under USER_PHONE in LOGIN_INFO, and
					// opens LoginActivity with CAN_NOT_RETURN.
					userLoginOut();
					
					Common.setAppInfo(InputVerifyActivity.this, Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.USER_PHONE, phoneNumber);
					
					finish();
					Intent intent=new Intent(InputVerifyActivity.this, LoginActivity.class);
					intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.CAN_NOT_RETURN);
					startActivity(intent);
					
					toast("手机号码绑定成功，请重新登录！");
				}
				else
				{
					toast(result.getMessage());
				}
			}
			
			@Override
			public void onFailure(AppException error){
				// The only request in this class that reports a failure to the user.
				toast(error.getExceptionMessage());
			}
		}
		.setReturnClass(PublicEntity.class));
		request.execute(this);
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.tx_getverify:
			doGetVerifyCode();
			break;
		case R.id.btn_verify:
			clickButton();
			break;
		}
	}
	
	/**
	 * 按钮点击处理
	 */
	private void clickButton()
	{
		// A type not listed here makes the button do nothing.
		switch(activityType)
		{
		case Constants.ActivityType.REGISTER:
			doCheckVerifyCode();
			break;
		case Constants.ActivityType.CHANGE_PHONE:
			doChangePhone();
			break;
		case Constants.ActivityType.FIND_PAY_PASSWORD:
			doCheckVerifyCode();
			break;
		case Constants.ActivityType.FORGET_LOGIN_PASSWORD1:
		case Constants.ActivityType.FORGET_LOGIN_PASSWORD2:
			doCheckVerifyCode();
			break;
		}
	}
	

	class MyTextWatcher implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			// Reads the field rather than the Editable and trims it, so a code made only of spaces
			// leaves the button in the setButtonEnablePress state.
			verifyCode=edt_inputverify.getText().toString().trim();
			
			if(StringUtils.isEmpty(verifyCode))
			{
				setButtonEnablePress(btn_verify);
			}
			else
			{
				setButtonPress(btn_verify);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}
}

/*
 * Runs the login screen in one of two modes. A full form asks for account and password. A normal
 * mode shows the phone number saved from an earlier login and hides the edit view tagged 1. The
 * visibility of ll_login is the shared state that tells each method which mode is active. Typing
 * flows through onTextChangedCallBack into phoneNumber and password, and checkInputString then
 * enables or disables the login button. doLogin posts the account and an MD5 of the password. When
 * the server returns 1, it stores the login in shared preferences and MyApplication, then opens
 * MainActivity.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AppException;
import com.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.LoginEntity;
import com.galvolia.interfaces.OnMyEditTextWatcher;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.utils.MatchUtil;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.CircleImageView;
import com.galvolia.views.myedittextview.MyEditTextAction;
import com.galvolia.views.myedittextview.MyEditTextEntity;
import com.galvolia.views.myedittextview.MyEditTextGroup;
import com.galvolia.views.myedittextview.MyEditTextView;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements View.OnClickListener,OnMyEditTextWatcher
{
	private TextView tx_login_forget,tx_login_phone;
	private CircleImageView img_login_head;
	private Button btn_login,btn_login_register;
	private LinearLayout ll_login;
	private MyEditTextGroup edittextgroup1;//账号密码输入框
	/**
	 * Both start null. Only the text callback fills them, except that doLogin overwrites
	 * phoneNumber from preferences in normal mode.
	 */
	private String phoneNumber=null,password=null;
	private ArrayList<MyEditTextEntity> myEditTextEntities=new ArrayList<MyEditTextEntity>();
	/**
	 * Becomes true on the first back press and is cleared by the handler 2000 ms later, so a
	 * second press within that window quits.
	 */
	private boolean isExit;
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
	}
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.login_activity, true, false);
	}

	@Override
	protected void initView()
	{
		setTitleBarText("登录");
		hideTitleLeftButton();
		tx_login_forget=(TextView) findViewById(R.id.tx_login_forget);
		img_login_head=(CircleImageView) findViewById(R.id.img_login_head);
		btn_login=(Button) findViewById(R.id.btn_login);
		ll_login=(LinearLayout) findViewById(R.id.ll_login);
		btn_login_register=(Button) findViewById(R.id.btn_login_register);
		tx_login_phone=(TextView) findViewById(R.id.tx_login_phone);
		edittextgroup1=(MyEditTextGroup) findViewById(R.id.edittextgroup1);
		// Both entries register this activity as the watcher, so typing in either field calls
		// onTextChangedCallBack with that field's action.
		myEditTextEntities.add(new MyEditTextEntity(R.string.login_user,MyEditTextAction.login_user,this));
		myEditTextEntities.add(new MyEditTextEntity(R.string.login_password, true,MyEditTextAction.login_pwd,this));
		edittextgroup1.initData(myEditTextEntities);
		edittextgroup1.notifyDataChanged();
		tx_login_forget.setOnClickListener(this);
		btn_login_register.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		title_rightButton.setOnClickListener(this);
	}

	@Override
	protected void initData()
	{
		// On a first login the right title button is hidden, so the user cannot switch to normal
		// mode before any phone number has been saved.
		if (!isFirstLogin())
		{
			showNormalLoginView();
		}
		else
			hideTitleRightButton();
	}

	private boolean isFirstLogin()
	{
		// When nothing is stored the default "true" applies. Any stored value other than "true"
		// counts as a returning user.
		return Common.getAppInfo(getApplicationContext(), Constants.SharedPreferences.LOGIN_INFO,
				Constants.SharedPreferences.FIRST_LOGIN, "true").equals("true");
	}

	private void saveLoginSharedPreferences(LoginEntity mLoginEntity)
	{
		// The TOKEN key holds the user id returned by the server, and MainActivity.initUserData
		// reads it back on start.
		Common.setAppInfo(this, Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.TOKEN, mLoginEntity.getUserID());
		Common.setAppInfo(this, Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.IS_LOGIN_OUT, "false");// 是否退出登录
		// Storing "false" makes the next launch open in normal mode and also shows the mode-switch
		// button.
		Common.setAppInfo(this, Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.FIRST_LOGIN, "false");
		Common.setAppInfo(this, Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.USER_PHONE, phoneNumber);
		MyApplication.userId=mLoginEntity.getUserID();
		MyApplication.isLogin=true;
	}

	private void doLogin()
	{
		// In normal mode the typed account is ignored and the saved phone is sent instead. The
		// default "00000000000" is used if no phone was saved.
		if(ll_login.getVisibility()==View.VISIBLE)
			phoneNumber=Common.getAppInfo(getApplicationContext(), Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.USER_PHONE, "00000000000");
		requestMap.clear();
		requestMap.put("Account", phoneNumber);
		requestMap.put("Password", Common.getMD5Str(password));
		com.galvolia.net.Request rs = new com.galvolia.net.Request("AppLogin",
				Request.RequestMethod.POST, requestMap);
		rs.setCallBack(new JsonCallBack<LoginEntity>()
		{
			@Override
			public void onFailure(AppException result)
			{
			}

			@Override
			public void onSuccess(LoginEntity result)
			{
				// Only a result of 1 counts as success. Any other value shows the server's message
				// and keeps the user on this screen.
				if (result.getResult()==1)
				{
					saveLoginSharedPreferences(result);
					finish();
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					// CLEAR_TOP reuses a MainActivity that is already in the task and drops the
					// activities above it, instead of stacking a second copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else{
					toast(result.getMessage());
				}
			}
		}.setReturnClass(LoginEntity.class));
		rs.execute(this);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.tx_login_forget:
			intent=new Intent(this,InputPhoneOrPwdActivity.class);
			// The forget-password screen gets a different activity type depending on the mode, so
			// it can tell whether a phone number is already known.
			if(ll_login.getVisibility()==View.VISIBLE)
			{
				intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.FORGET_LOGIN_PASSWORD1);
			}
			else{
				intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.FORGET_LOGIN_PASSWORD2);
			}
			startActivity(intent);
			break;
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.btn_login_register:
			intent = new Intent(this, InputPhoneOrPwdActivity.class);
			intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.REGISTER);
			startActivity(intent);
			break;
		case R.id.title_rightButton:
			// The right button toggles between the two modes. initData hides it on first login, so
			// the toggle exists only for returning users.
			if(ll_login.getVisibility()==View.VISIBLE)
				showFirstLoginView();
			else
				showNormalLoginView();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示正常登录界面
	 */
	private void showNormalLoginView()
	{
		setRightButtonText("切换账号");
		title_rightButton.setBackgroundResource(R.color.transparent);
		ll_login.setVisibility(View.VISIBLE);
		// Loads the saved avatar into the round head view through the shared ImageLoader instance.
		ImageLoader.getInstance().displayImage(Common.getAppInfo(getApplicationContext(), Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.USER_HEAD_URL, ""), img_login_head);
		((MyEditTextView) edittextgroup1.findViewWithTag(1)).setViewGone();
		// Displays the saved phone in place of the account field; that same value is what doLogin
		// will send.
		tx_login_phone.setText(Common.getAppInfo(getApplicationContext(), Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.USER_PHONE, "00000000000"));
	}

	/**
	 * 显示第一次登录界面
	 */
	private void showFirstLoginView()
	{
		setRightButtonText("返回");
		title_rightButton.setBackgroundResource(R.color.transparent);
		ll_login.setVisibility(View.GONE);
		((MyEditTextView) edittextgroup1.findViewWithTag(1)).setViewVisible();
		// The enable rule differs between modes, so the button state is recomputed right after
		// switching.
		checkInputString();
	}

	@Override
	public void onTextChangedCallBack(MyEditTextAction action, String content)
	{
		switch (action) {
		case login_user:
			// Values are trimmed before storing, so input made only of spaces counts as empty in
			// checkInputString.
			phoneNumber=content.trim();
			break;
		case login_pwd:
			password=content.trim();
			break;
		default:
			break;
		}
		// Runs on every keystroke, so the button always reflects the latest input.
		checkInputString();
	}

	public void checkInputString()
	{
		// In full mode both fields only need to be non-empty. In normal mode only the password is
		// checked, and it must pass MatchUtil.isPassWord, because the phone comes from
		// preferences.
		if(ll_login.getVisibility()==View.GONE)
		{
			if (StringUtils.isEmpty(phoneNumber) || StringUtils.isEmpty(password))
				setButtonEnablePress(btn_login);
			else
				setButtonPress(btn_login);
		}
		else
		{
			if(!MatchUtil.isPassWord(password))
				setButtonEnablePress(btn_login);
			else
				setButtonPress(btn_login);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The extra defaults to 0 when absent. Only a caller that passes CAN_NOT_RETURN turns
			// back into the double-press exit.
			int toActivity = getIntent().getIntExtra(Constants.IntentExtra.ACTIVITY_TYPE, 0);
			if (toActivity == Constants.ActivityType.CAN_NOT_RETURN)
			{
				exit();
				return false;
			}
			else
				return super.onKeyDown(keyCode, event);
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	public void exit()
	{
		// The first press only arms the flag and shows a toast. A second press before the delayed
		// EXIT message arrives takes the else branch.
		if (!isExit)
		{
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(Constants.EXIT, 2000);
		} else
		{
			// MainActivity.onNewIntent sees CLOSE_APP and finishes itself, so the app closes
			// instead of showing the main screen.
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra(Constants.CLOSE_APP, true);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The handler is created with the activity on the main thread, so the delayed EXIT message
	 * clears isExit on that thread.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case Constants.EXIT:
				isExit = false;
				break;
			default:
				break;
			}
		}
	};
}

/*
 * Form for changing or recovering the pay password, with the mode chosen by the ACTIVITY_TYPE
 * intent extra. initData builds the input fields for the form: an old-password field in change
 * mode only, then two new-password fields. onTextChangedCallBack stores each field's trimmed text
 * and switches the button's state. A click sends MD5 hashes of the values to the server. In
 * recovery mode, the safety answer and code come from extras set by the screen that started this
 * one.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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

/*5：修改支付密码
 *7：找回支付密码
 */

public class PayPasswordActivity extends BaseActivity implements OnMyEditTextWatcher {

	/**
	 * Read once in initData and defaulting to 0. It picks the title, the fields, the button state
	 * logic and the request. Any other value gives the two new-password fields, and a click then
	 * sends nothing.
	 */
	private int activityType;
	
	private Button button;
	private MyEditTextGroup edittextgroup;
	private ArrayList<MyEditTextEntity> myEditTextEntities=new ArrayList<MyEditTextEntity>();
	
	private String oldPassword;
	private String password1;
	private String password2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.paypassword_activity, true, false);
	}

	@Override
	protected void initView() {
		hideTitleRightButton();
		edittextgroup=(MyEditTextGroup) findViewById(R.id.edittextgroup);
		button=(Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (activityType==Constants.ActivityType.FIND_PAY_PASSWORD) {
					doFindPayPwd();
				}else if (activityType==Constants.ActivityType.CHANGE_PAY_PASSWORD) {
					doChangePayPwd();
				}
			}
		});
	}

	@Override
	protected void initData() {
		activityType=getIntent().getIntExtra(Constants.IntentExtra.ACTIVITY_TYPE, 0);
		switch (activityType) {
		case Constants.ActivityType.CHANGE_PAY_PASSWORD:
			setTitleBarText("修改支付密码");
			// Only change mode adds the old-password field, and it is placed first in the group.
			myEditTextEntities.add(new MyEditTextEntity(R.string.input_oldpaymentpwd,true, MyEditTextAction.old_password,this));
			break;
		case Constants.ActivityType.FIND_PAY_PASSWORD:
			setTitleBarText("找回支付密码");
			break;
		default:
			break;
		}
		myEditTextEntities.add(new MyEditTextEntity(R.string.input_newpaymentpwd1,true, MyEditTextAction.password1,this));
		myEditTextEntities.add(new MyEditTextEntity(R.string.input_newpaymentpwd2,true, MyEditTextAction.password2,this));
		edittextgroup.initData(myEditTextEntities);
		edittextgroup.notifyDataChanged();
	}
	
	private void doChangePayPwd(){
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		// Trimmed passwords are sent as MD5 strings. Only password2 is sent; onTextChangedCallBack
		// applies setButtonPress only when it equals password1.
		requestMap.put("PayPwd", Common.getMD5Str(oldPassword));
		requestMap.put("NewPayPwd",Common.getMD5Str(password2));
		Request request =new Request("AppUpdateSafe", Request.RequestMethod.POST, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {
			@Override
			public void onFailure(AppException t) {}
			@Override
			public void onSuccess(PublicEntity t) {
				if (t.getResult()==1) {
					toast(t.getMessage());
					finish();
				}else {
					toast(t.getMessage());
				}
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}

	private void doFindPayPwd() {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		// The safety answer and verification code are taken from the starting intent rather than
		// from this form.
		requestMap.put("SafeAnswer", getIntent().getStringExtra(Constants.IntentExtra.SAFEQUESTION_VALUE));
		requestMap.put("Code", getIntent().getStringExtra(Constants.IntentExtra.VERIFYCODE_VALE));
		requestMap.put("NewPayPwd",Common.getMD5Str(password2));
		Request requset=new Request("AppSetPayPwd", Request.RequestMethod.POST, requestMap);
		requset.setCallBack(new JsonCallBack<PublicEntity>() {
			@Override
			public void onFailure(AppException t) {}
			@Override
			public void onSuccess(PublicEntity t) {
				if (t.getResult()==1) {
					//设置支付密码成功回到账户管理界面
					finish();
					Intent intent=new Intent(PayPasswordActivity.this,AccountManagementActivity.class);
					// CLEAR_TOP removes any activities stacked above an existing account
					// management screen, returning the user there after this one finishes.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					toast(t.getMessage());
				}else {
					toast(t.getMessage());
				}
			}
		}.setReturnClass(PublicEntity.class));
		requset.execute(this);
	}
	
	@Override
	public void onTextChangedCallBack(MyEditTextAction action, String content) {
		// Each event updates only its own field. The other values keep their last text and stay
		// null until their field first changes.
		switch (action) {
		case password1:
			password1=content.trim();
			break;
		case password2:
			password2=content.trim();
			break;
		case old_password:
			oldPassword=content.trim();
			break;
		default:
			break;
		}
		switch (activityType) {
		case Constants.ActivityType.CHANGE_PAY_PASSWORD:
			// Change mode requires a valid old password first, and only then checks the new pair.
			// For example, a valid old password with new values "abc123" and "abc124" fails the
			// equals test and gets setButtonEnablePress.
			if (!MatchUtil.isPassWord(oldPassword)) {
				setButtonEnablePress(button);
				return;
			}
			if (MatchUtil.isPassWord(password1)&&MatchUtil.isPassWord(password2)&&password1.equals(password2)) {
				setButtonPress(button);
			} else {
				setButtonEnablePress(button);
			}
			break;
		case Constants.ActivityType.FIND_PAY_PASSWORD:
			// Recovery mode ignores oldPassword and checks only the new pair.
			if (MatchUtil.isPassWord(password1)&&MatchUtil.isPassWord(password2)&&password1.equals(password2)) {
				setButtonPress(button);
			} else {
				setButtonEnablePress(button);
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Runs the account-management screen: four rows for phone, login password, pay password and
 * security question. initView builds the rows and hooks the error image for retries. initData
 * shows the saved phone number and always marks the login password as set. Every resume requests
 * account status from "AppUserManage" with the current user id. A response with result 1 fills
 * rows 3 and 4 and keeps the entity that the click handler uses to pick between "set" screens and
 * "change or recover" screens. Failures show the loading-failure page, and tapping the error image
 * reloads. StatService is paired on resume and pause.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.AppException;
import com.MyApplication;
import com.baidu.mobstat.StatService;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.AccountManagentStatusEntity;
import com.galvolia.interfaces.OnMyBottomDialogListener;
import com.galvolia.interfaces.OnRowViewClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.views.MyBottomDialog;
import com.galvolia.views.rowview.RowViewAction;
import com.galvolia.views.rowview.RowViewEntity;
import com.galvolia.views.rowview.RowViewGroup;

import java.util.ArrayList;

/** 
 * 账号管理界面
 */
public class AccountManagementActivity extends BaseActivity implements OnRowViewClickListener,View.OnClickListener{
	private RowViewGroup rowviewgroup1;

	private ArrayList<RowViewEntity> rowViewEntities = new ArrayList<RowViewEntity>();
	
	/**
	 * Replaced by every successful response, even when result is not 1. It stays null until the
	 * first response arrives.
	 */
	private AccountManagentStatusEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.accountmanagement_activity, true,true);
	}

	@Override
	protected void initView() {
		setTitleBarText("账号管理");
		hideTitleRightButton();
		rowviewgroup1 = (RowViewGroup) findViewById(R.id.rowviewgroup1);
		// Tags 1 to 4 follow this add order: phone, login password, pay password, safety question.
		// initData and the status callback address rows by these numbers.
		rowViewEntities.add(new RowViewEntity(R.string.phone,RowViewAction.phone,this));
		rowViewEntities.add(new RowViewEntity(R.string.loginpwd,RowViewAction.login_password,this));
		rowViewEntities.add(new RowViewEntity(R.string.paypwd,RowViewAction.pay_password,this));
		rowViewEntities.add(new RowViewEntity(R.string.safequestion,RowViewAction.safequestion,this));
		rowviewgroup1.setLongLine();
		rowviewgroup1.initData(rowViewEntities);
		rowviewgroup1.notityDataChange();
		//设置监听事件
		image_error.setOnClickListener(this);  
	}

	@Override
	protected void initData() {
		// The phone comes from the LOGIN_INFO shared preferences and falls back to the given
		// default when nothing was saved.
		rowviewgroup1.getRowViewWithTag(1).setPromptTextForCHN(Common.getAppInfo(this, Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.USER_PHONE, ""));
		rowviewgroup1.getRowViewWithTag(2).setPromptTextForCHN("已设置");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume means that returning from a set or change screen shows the
		// updated pay-password and safety-question state.
		doGetAccountStatus();
		StatService.onResume(this);  
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);  
	}
	/* 网络接口 */
	
	/** 
	 * 获取账号状态 
	 */
	private void doGetAccountStatus() {
		// requestMap is shared through the base class, so clearing it keeps parameters from
		// earlier requests out of this GET.
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		Request request = new Request("AppUserManage",Request.RequestMethod.GET,requestMap);
		request.setCallBack(new JsonCallBack<AccountManagentStatusEntity>(){

			@Override
			public void onFailure(AppException result) {
				setLoadingFailure();
			}

			@Override
			public void onSuccess(AccountManagentStatusEntity result) {
				entity = result;
				// Only result 1 counts as success. Any other value shows the failure page,
				// although entity has already been replaced.
				if (result.getResult() == 1) {
					hideLoadingPage();
					rowviewgroup1.getRowViewWithTag(3).setPromptTextForCHN(result.isPayPwdSate() ? "已设置" : "未设置");
					rowviewgroup1.getRowViewWithTag(4).setPromptTextForCHN(result.isSafeSate() ? "已设置" : "未设置");
				}else {                                                                                       
					setLoadingFailure();
				}
			}
			
		}.setReturnClass(AccountManagentStatusEntity.class));
		// No progress dialog is shown here; the loading page plays that role and is hidden on
		// success.
		request.executeForNoDilaog(this);
	}

	@Override
	public void onRowViewClick(RowViewAction action) {
		switch (action) {
		case phone:
			Intent intent = new Intent(AccountManagementActivity.this, BingdingPhoneActivity.class);
			startActivity(intent);
			break;
		case login_password:
			Intent intent1 = new Intent(AccountManagementActivity.this, ChangePhoneORPwdActivity.class);
			intent1.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.CHANGE_LOGIN_PASSWORD);
			startActivity(intent1);
			break;
		case pay_password:
			// This reads the flag from the last status response, so it depends on
			// doGetAccountStatus having succeeded at least once. If the pay password is unset, the
			// set screen opens; otherwise a bottom dialog offers change or recover.
			if (!entity.isPayPwdSate()) {
				Intent intent2 = new Intent(AccountManagementActivity.this, ChangePasswordActivity.class);
				intent2.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.SET_PAY_PASSWORD);
				startActivity(intent2);
			}else {
				MyBottomDialog dialog3 = new MyBottomDialog(this, new OnMyBottomDialogListener() {

					@Override
					public void onMyBottomDialogListener(int buttonId,
							Object data) {
						// Button id 1 opens the change screen, and every other id opens
						// verification for recovering the pay password.
						if (buttonId == 1) {
                            Intent intent1 = new Intent(AccountManagementActivity.this, PayPasswordActivity.class);
							intent1.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.CHANGE_PAY_PASSWORD);
                            startActivity(intent1);
						}else {							
                            Intent intent = new Intent(AccountManagementActivity.this, InputVerifyActivity.class);
                             intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.FIND_PAY_PASSWORD);
                            startActivity(intent);
						}
					}
				});
				dialog3.initData("修改支付密码", "找回支付密码");
				dialog3.show();
				
			}
			break;
		case safequestion:
			// An unset safety question opens ChangePasswordActivity with the SET_PAY_PASSWORD
			// type. A set one opens ChangeSafeProtectActivity.
			if (!entity.isSafeSate()) {
				Intent intent3 = new Intent(AccountManagementActivity.this, ChangePasswordActivity.class);
				intent3.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.SET_PAY_PASSWORD);
				startActivity(intent3);
			}else {
				Intent intent4 = new Intent(AccountManagementActivity.this, ChangeSafeProtectActivity.class);
				startActivity(intent4);
			}
			
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shows the loading page again before refetching, so the failure view is replaced while
		// the request runs.
		case R.id.image_error:
			showLoadingPage();  
			doGetAccountStatus();
			break;
		default:
			break;
		}
	   }

}

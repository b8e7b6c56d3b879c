/*
 * Lets the user pick an identity type for verification, and only taps on btn_personal lead
 * anywhere. The next screen depends on the status passed in the starting intent. A status of 0, or
 * a missing extra, opens the info-entry screen. A status of 1 to 3 opens the status screen with
 * that value passed on, and any other value does nothing.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.utils.Constants;

public class ChoiceIdentityTypeActivity extends BaseActivity implements android.view.View.OnClickListener{
	
	private Button btn_personal ; 
	private Button btn_company ;
	private int indentityStatus ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.choiceidentitytype_activity,true,false);
	}

	@Override
	protected void initView() {
		setTitleBarText("身份认证");
		hideTitleRightButton();
		btn_personal = (Button)findViewById(R.id.btn_personal);
		btn_company = (Button)findViewById(R.id.btn_company);
		btn_company.setOnClickListener(this);
		btn_personal.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Defaults to 0 when the extra is absent, which routes a tap to the info-entry screen.
		indentityStatus = getIntent().getIntExtra(Constants.IntentExtra.IDENTITY_VALUE, 0) ;
	}

	@Override
	public void onClick(View v) {
		// Only btn_personal has a case; taps on btn_company reach default and do nothing.
		switch (v.getId()) {
		case R.id.btn_personal:
			doStarActivity();
			break;
		default:
			break;
		}
	}
	
	private void doStarActivity() {
		// Cases 1, 2 and 3 differ only in the status value forwarded to IdentityStatusActivity.
		switch (indentityStatus) {
		case 0:
			Intent intent = new Intent(ChoiceIdentityTypeActivity.this,InputUserInfoActivity.class);
			startActivity(intent);
			break;
		case 1:
			Intent intent_info = new Intent(ChoiceIdentityTypeActivity.this,IdentityStatusActivity.class);
			intent_info.putExtra(Constants.IntentExtra.IDENTITY_VALUE, indentityStatus);
			startActivity(intent_info);
			break;
		case 2:
			Intent intent_info2 = new Intent(ChoiceIdentityTypeActivity.this,IdentityStatusActivity.class);
			intent_info2.putExtra(Constants.IntentExtra.IDENTITY_VALUE, indentityStatus);
			startActivity(intent_info2);
			break;
		case 3:
			Intent intent_info3 = new Intent(ChoiceIdentityTypeActivity.this,IdentityStatusActivity.class);
			intent_info3.putExtra(Constants.IntentExtra.IDENTITY_VALUE, indentityStatus);
			startActivity(intent_info3);
			break;

		default:
			break;
		}
	}

}

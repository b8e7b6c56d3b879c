/*
 * Shows the phone number saved with the login info and a button that starts the change-phone flow.
 * Pressing it closes this screen and opens BingdingPhoneInputKeyActivity with CHANGE_PHONE as the
 * activity type, so going back from there skips this screen.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;

public class BingdingPhoneActivity extends BaseActivity implements View.OnClickListener{
    
    private TextView tx_bingdingphone;
    private Button btn_bingdingphone;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.bingdingphone_activity, true, false);
    }

    @Override
    protected void initView() {
        // 标题栏
        setTitleBarText("绑定手机号码");
        hideTitleRightButton();
        
        tx_bingdingphone = (TextView) findViewById(R.id.tx_bingdingphone);
        btn_bingdingphone = (Button) findViewById(R.id.btn_bingdingphone);
		btn_bingdingphone.setOnClickListener(this);
    }

    @Override
    protected void initData() {
		// Shows an empty string when no phone number is stored.
		tx_bingdingphone.setText(Common.getAppInfo(this, Constants.SharedPreferences.LOGIN_INFO, Constants.SharedPreferences.USER_PHONE, ""));
    }

    /**
     * 点击事件处理
     *
     * @param view 被点击的控件
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
		case R.id.btn_bingdingphone:// 进入绑定手机号流程
			// finish only marks this screen to close, so the intent below is still built and
			// started.
			finish();
            Intent intent_register = new Intent(this, BingdingPhoneInputKeyActivity.class);
            intent_register.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.CHANGE_PHONE);
            startActivity(intent_register);
			break;

		default:
			break;
		}
    }
}

/*
 * Shows a screen for choosing how a reward is paid, one-off or in stages. Its confirm button only
 * finishes the activity. No selection is read and no result is set before it closes.
 */
package com.galvolia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;

/**
 * 选择悬赏方式
 * 
 */
public class SelectWardTypeActivity extends BaseActivity implements View.OnClickListener {

	private TextView tx_wardmessage;
	private EditText edt_wardmoney;
	private RadioGroup radiogroup_wardtype;
	private RadioButton radiobtn_single, radiobtn_staging;
	private Button btn_selectward_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.selectewardtype_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("选择悬赏方式");
		hideTitleRightButton();
		
		// The radio group and its two buttons are looked up, but no click or check listeners are
		// attached to them.
		radiogroup_wardtype = (RadioGroup) findViewById(R.id.radiogroup_wardtype);
		radiobtn_single = (RadioButton) findViewById(R.id.radiobtn_single);
		radiobtn_staging = (RadioButton) findViewById(R.id.radiobtn_staging);
		btn_selectward_sure = (Button) findViewById(R.id.btn_selectward_sure);

		btn_selectward_sure.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_selectward_sure://确定
			// The user returns to the previous screen, which receives no result from here.
			finish();
			break;
		}
	}
}

/*
 * Lets the user write a description for a task and submits it to AppParticipatTask with the task
 * id from the starting intent. A TextWatcher updates a remaining-characters label and switches the
 * button's pressed style as the text changes. On a result of 1, the screen returns RESULT_OK to
 * its caller and closes.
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
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;

public class DescriptionActivity extends BaseActivity implements View.OnClickListener {

	private TextView tx_description_number;
	private EditText edt_description;
	private Button btn_description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.description_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("添加描述");
		hideTitleRightButton();
		edt_description = (EditText) findViewById(R.id.edt_description);
		tx_description_number = (TextView) findViewById(R.id.tx_description_number);
		btn_description = (Button) findViewById(R.id.btn_description);
		btn_description.setOnClickListener(this);
		edt_description.addTextChangedListener(myWatcher);
	}

	@Override
	protected void initData() {
		// The counter starts at the full 450 before any text is typed.
		tx_description_number.setText(String.format(getResources().getString(R.string.addtext), 450));
	}

	private TextWatcher myWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The remaining count is 450 minus the raw length including spaces, so 12 characters
			// shows 438; the code itself does not clamp the value.
			int length = edt_description.getText().toString().length();
			tx_description_number.setText(String.format(getResources().getString(R.string.addtext), 450 - length));
			// Whitespace-only text counts as empty here, so the button keeps its other style even
			// though the counter has dropped.
			if (!StringUtils.isEmpty(edt_description.getText().toString().trim())) {
				setButtonPress(btn_description);
			} else {
				setButtonEnablePress(btn_description);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	private void addDescription() {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		requestMap.put("TaskId", getIntent().getStringExtra(Constants.IntentExtra.ID_VALUE));
		requestMap.put("Other", edt_description.getText().toString().trim());
		Request request = new Request("AppParticipatTask", Request.RequestMethod.POST, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {

			@Override
			public void onFailure(AppException result) {

			}

			@Override
			public void onSuccess(PublicEntity result) {
				toast(result.getMessage());
				if (result.getResult() == 1) {
					Intent intent = new Intent(DescriptionActivity.this, TaskInfoActivity.class);
					// The result intent carries no extras; the caller only learns RESULT_OK.
					setResult(RESULT_OK, intent);
					finish();
				}
			}

		}.setReturnClass(PublicEntity.class));
		request.execute(DescriptionActivity.this);
	}

	@Override
	public void onClick(View v) {
		// btn_description is the only view given this listener, so the click submits without
		// checking the view id.
		addDescription();
	}

}

/*
 * Lets the user change their nickname. A text watcher switches the button between two styles as
 * the trimmed input becomes empty or not. A click validates the trimmed text with
 * MatchUtil.isUserName, then sends it with UserId to the AppUserInfo endpoint. The screen closes
 * only when the server returns result 1; otherwise it shows the server or exception message and
 * stays open.
 */
package com.galvolia.activity;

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
import com.galvolia.utils.MatchUtil;
import com.galvolia.utils.StringUtils;

/**
 * 重命名页面
 */
public class UserRenameActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_rename;
	private EditText edt_rename;
	private TextView tx_renametime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.username_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("更改昵称");
		hideTitleRightButton();
		edt_rename = (EditText) findViewById(R.id.edt_rename);
		tx_renametime = (TextView) findViewById(R.id.tx_renametime);
		btn_rename = (Button) findViewById(R.id.btn_rename);
		btn_rename.setOnClickListener(this);
		edt_rename.addTextChangedListener(new MyTextWatcher());
	}

	@Override
	protected void initData() {
		// The count placeholder in the hint is filled with the literal "3", not a value from the
		// server.
		tx_renametime.setText(String.format(getResources().getString(R.string.renametime), "3"));

	}

	/**
	 * 修改用户名
	 */
	private void doSetUserName() {
		// The inherited requestMap is cleared so only UserId and NickName are sent.
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		// Sends the same trimmed text that onClick has just validated.
		requestMap.put("NickName", edt_rename.getText().toString().trim());
		Request request = new Request("AppUserInfo", Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {

			@Override
			public void onFailure(AppException result) {
				toast(result.getExceptionMessage());
			}

			@Override
			public void onSuccess(PublicEntity result) {
				// On success the message is shown and the screen finishes. UserInfoActivity then
				// reloads in onResume, picking up the new nickname state.
				if (result.getResult() == 1) {
					toast(result.getMessage());
					finish();
				} else {
					toast(result.getMessage());
				}
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
		request.setLoadingText(R.string.loading1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_rename:// 修改名字
				// Validation happens locally first; text failing isUserName never reaches the
				// server.
				if (MatchUtil.isUserName(edt_rename.getText().toString().trim())) {
					doSetUserName();
				} else {
					toast("用户名格式为2-16位字符，中、英、数字、大小写、下划线的组合");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Only afterTextChanged does any work; the other two callbacks are empty.
	 */
	class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			// Whitespace-only input trims to "" and gets the same button style as an empty field.
			if (StringUtils.isEmpty(edt_rename.getText().toString().trim())) {
				setButtonEnablePress(btn_rename);
			} else {
				setButtonPress(btn_rename);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}
	}
}

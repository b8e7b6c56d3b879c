/*
 * Collects user feedback text and sends it to the server. The send button's state follows whether
 * the trimmed text is non-blank, and it is rechecked on every edit. Clicking sends the user id and
 * text as plain request parameters in a GET to "AppMessge". A result of 1 closes the screen, and
 * the server's message is shown either way.
 */
package com.galvolia.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.AppException;
import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.StringUtils;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity  {
	
	private EditText edt_feedback;
	private Button btn_feedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.feedback_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("意见反馈");
		hideTitleRightButton();
		edt_feedback=(EditText)findViewById(R.id.edt_feedback);
		btn_feedback=(Button)findViewById(R.id.btn_feedback);
	}

	@Override
	protected void initData() {
		edt_feedback.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is read from the field rather than from s, and it is trimmed, so input
				// of only spaces puts the button in the empty state.
				if(!StringUtils.isEmpty(edt_feedback.getText().toString().trim())){
					setButtonPress(btn_feedback);
				}else{
					setButtonEnablePress(btn_feedback);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		btn_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSentFeedBack();
			}
		});
	}
	
	/**意见反馈**/
	private void doSentFeedBack(){
		// Unlike the AppService calls, the parameters go directly into requestMap with no JSON
		// wrapping or signature.
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		requestMap.put("Conent", edt_feedback.getText().toString().trim());
		Request request=new Request("AppMessge",Request.RequestMethod.GET,requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>(){
			@Override
			public void onSuccess(PublicEntity result) {
				if(result.getResult()==1){
					// finish() does not stop this method, so the toast below still shows after the
					// screen starts closing.
					finish();
				}
				toast(result.getMessage());
			}
			@Override
			public void onFailure(AppException result) {
			}
			
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}
	
}

/*
 * Handles the security-question step of recovering the pay password. The ACTIVITY_TYPE extra
 * chooses the mode, and only FIND_PAY_PASSWORD is handled. In that mode the spinner is hidden and
 * doGetMyQuestion fetches and shows the user's stored question. When the next button is pressed,
 * doCheckSafeQuestion sends the typed answer to the same "AppUpdatePayPwd" endpoint. On success it
 * closes this screen and opens PayPasswordActivity with the answer and the forwarded verify code.
 * A separate spinner path loads the full question list on first tap.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.google.gson.reflect.TypeToken;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.entity.SafeQuestionEntity;
import com.galvolia.entity.UserSafeQuestionEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.ClickControlledSpinner;

import java.util.ArrayList;

/**
 * 设置安全保护问题
 * 
 */
public class SafeProtectActivity extends BaseActivity implements View.OnClickListener {

	private TextView tx_oldquestion;
	private ClickControlledSpinner spinner_safeprotect;
	private EditText edt_safeprotect_answers;
	private Button btn_safeprotect;

	/**
	 * This list and questionList are kept in step: entry i of questionList is the display name of
	 * entry i here.
	 */
	private ArrayList<SafeQuestionEntity> questionListEntity = new ArrayList<SafeQuestionEntity>();
	private ArrayList<String> questionList = new ArrayList<String>();
	/**
	 * Defaults to 0 when the extra is missing. Only FIND_PAY_PASSWORD changes the views or lets
	 * the next button act.
	 */
	private int activityType;
	/**
	 * Stays null until doGetMyQuestion answers. The next button needs it to be set before it sends
	 * anything.
	 */
	private UserSafeQuestionEntity mUserSafeQuestionEntity=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.safeprotect_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("填写安全保护问题");
		hideTitleRightButton();
		
		tx_oldquestion = (TextView) findViewById(R.id.tx_oldquestion);
		spinner_safeprotect = (ClickControlledSpinner) findViewById(R.id.spinner_safeprotect);
		edt_safeprotect_answers = (EditText) findViewById(R.id.edt_safeprotect_answers);
		btn_safeprotect = (Button) findViewById(R.id.btn_safeprotect);
		
		// The spinner gets its own click listener, so the question list can be fetched before the
		// spinner first opens.
		spinner_safeprotect.setOnClickMyListener(new onSpinnerClick2());
		btn_safeprotect.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		activityType = getIntent().getIntExtra(Constants.IntentExtra.ACTIVITY_TYPE, 0);

		switch (activityType) {
		case Constants.ActivityType.FIND_PAY_PASSWORD:
			tx_oldquestion.setVisibility(View.VISIBLE);
			spinner_safeprotect.setVisibility(View.GONE);
			doGetMyQuestion();
			break;

		}
	}
	

	/**
	 * 获取自己的安全保护问题
	 */
	private void doGetMyQuestion() {
		requestMap.clear();
		
		// Same endpoint as doCheckSafeQuestion, but only UserId is sent, and the reply carries the
		// stored question and its id.
		requestMap.put("UserId", MyApplication.userId);
		
		Request request = new Request("AppUpdatePayPwd", Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<UserSafeQuestionEntity>() {

			@Override
			public void onFailure(AppException result) {
			}

			@Override
			public void onSuccess(UserSafeQuestionEntity result) {
				// The entity is kept even when the result is not 1. In that case the question text
				// stays unset.
				mUserSafeQuestionEntity=result;
				if (result.getResult() == 1) {
					tx_oldquestion.setText(result.getQuestionContent());
				}
			}
		}.setReturnClass(UserSafeQuestionEntity.class));
		request.executeForNoDilaog(this);
	}

	/**
	 * 获取所有安全保护问题
	 */
	private void doGetSafeQuestion() {
		requestMap.clear();
		requestMap.put("BasicDataCategoryID", 23433);

		Request request = new Request("AppBasicDataConfig", Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<ArrayList<SafeQuestionEntity>>() {

			@Override
			public void onFailure(AppException result) {

			}

			@Override
			public void onSuccess(ArrayList<SafeQuestionEntity> result) {
				// Both lists are cleared before they are refilled, so repeated loads do not
				// duplicate entries.
				questionListEntity.clear();
				questionList.clear();

				questionListEntity.addAll(result);
				for (int i = 0; i < questionListEntity.size(); i++) {
					questionList.add(questionListEntity.get(i).getDisplayName());
				}

				// After the questions are loaded, the spinner is opened at once, so the tap that
				// started the load ends with the dropdown showing.
				spinner_safeprotect.setAdapterData(SafeProtectActivity.this, questionList);
				spinner_safeprotect.performClick();
			}
		}.setReturnType(new TypeToken<ArrayList<SafeQuestionEntity>>() {
		}.getType()));
		request.execute(this);
	}

	
	/**
	 * 旧的安全问题校验
	 */
	private void doCheckSafeQuestion(){
		// The answer is trimmed, so input made only of spaces counts as empty. It is final because
		// the success callback forwards it.
		final String answer=edt_safeprotect_answers.getText().toString().trim();
		
		if(StringUtils.isEmpty(answer)){
			toast("请输入密保答案");
		}else if(mUserSafeQuestionEntity!=null){
			requestMap.clear();
			
			requestMap.put("UserId", MyApplication.userId);
			// Sent only once doGetMyQuestion has answered; before that (or after it failed) the
			// tap does nothing.
			requestMap.put("SafeQuestion",mUserSafeQuestionEntity.getQuestionId());
			requestMap.put("SafeAnswer", answer);
			
			Request request = new Request("AppUpdatePayPwd", Request.RequestMethod.GET, requestMap);
			request.setCallBack(new JsonCallBack<PublicEntity>() {

				@Override
				public void onFailure(AppException result) {
					
				}

				@Override
				public void onSuccess(PublicEntity result) {
					if(result.getResult()==1){
						// Finishing first takes this screen off the back stack. The next screen
						// still starts because the intent is built from this activity.
						finish();
						
						Intent intent=new Intent(SafeProtectActivity.this, PayPasswordActivity.class);
						intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.FIND_PAY_PASSWORD);
						intent.putExtra(Constants.IntentExtra.SAFEQUESTION_VALUE, answer);
						// The verify code this screen received is passed through unchanged.
						intent.putExtra(Constants.IntentExtra.VERIFYCODE_VALE, getIntent().getStringExtra(Constants.IntentExtra.VERIFYCODE_VALE));
						startActivity(intent);
					}else{
						toast(result.getMessage());
					}
				}
			}.setReturnClass(PublicEntity.class));
			request.execute(this);
		}
	}
	
	
	class onSpinnerClick2 implements ClickControlledSpinner.OnClickMyListener {
		@Override
		public void onClick() {
			// While the first item is still the prompt text, the question list is fetched, and
			// that request opens the spinner itself. Otherwise the spinner opens directly.
			if (spinner_safeprotect.getItemAtPosition(0).toString().equals("请选择安全保护问题")) {
				doGetSafeQuestion();
			} else {
				spinner_safeprotect.performClick();
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_safeprotect://忘记密码，下一步
			// In any other mode, the next button does nothing.
			if(activityType==Constants.ActivityType.FIND_PAY_PASSWORD){//旧的提问校验
				doCheckSafeQuestion();
			}
			break;
		}
	}

}

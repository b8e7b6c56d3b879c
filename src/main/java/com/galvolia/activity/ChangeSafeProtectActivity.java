/*
 * Lets the signed-in user replace their security question and answer. On load, it fetches the
 * user's current question and shows it. The list of new questions is fetched only when the spinner
 * is first tapped, and it fills questionListEntity and questionList in the same order. On submit,
 * the inputs are checked, then the old question id and answer, the MD5 of the payment password,
 * and the chosen new question and answer are posted. A result of 1 closes the screen. Each request
 * clears and refills the shared requestMap before sending.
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
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.ClickControlledSpinner;

import java.util.ArrayList;

public class ChangeSafeProtectActivity extends BaseActivity  implements android.view.View.OnClickListener {
	
	/**
	 * Parallel to questionList: index i here holds the entity whose display name is
	 * questionList[i], so a spinner position selects the matching entity in doSetNewQuestion.
	 */
	private ArrayList<SafeQuestionEntity> questionListEntity = new ArrayList<SafeQuestionEntity>();
	private ArrayList<String> questionList = new ArrayList<String>();
	/**
	 * Stays null until the old-question request succeeds; the submit check refuses to send while
	 * it is null.
	 */
	private UserSafeQuestionEntity userSafeQuestionEntity ; 
	
	private TextView tx_oldquestion ;
	private EditText edt_oldanswers ;
	private ClickControlledSpinner spinner_newquestion ;
	private EditText edt_newanswers ;
	private TextView tx_forgetpwd ;
	private Button btn_changesafeprotext ;
	private EditText edt_transactionpwd ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.changesafeprotect_activity,true,false);
	}

	@Override
	protected void initView() {
		setTitleBarText("修改安全保护问题");
		hideTitleRightButton();
		tx_oldquestion = (TextView)findViewById(R.id.tx_oldquestion);
		edt_oldanswers = (EditText)findViewById(R.id.edt_oldanswers);
		spinner_newquestion = (ClickControlledSpinner)findViewById(R.id.spinner_newquestion);
		edt_newanswers = (EditText)findViewById(R.id.edt_newanswers);
		tx_forgetpwd = (TextView)findViewById(R.id.tx_forgetpwd);
		btn_changesafeprotext = (Button)findViewById(R.id.btn_changesafeprotext);
		edt_transactionpwd = (EditText)findViewById(R.id.edt_transactionpwd);
		spinner_newquestion.setOnClickMyListener(new onSpinnerClick2());
		tx_forgetpwd.setOnClickListener(this);
		btn_changesafeprotext.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		doGetOldQuestion();
	}
	
	/**
	 * Uses a GET on the same endpoint that the change is later POSTed to; on failure nothing
	 * happens, so the old-question label stays unchanged and userSafeQuestionEntity stays null.
	 */
	private void doGetOldQuestion() {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		Request request = new Request("AppUpdatePayPwd", Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<UserSafeQuestionEntity>() {

			@Override
			public void onFailure(AppException result) {

			}

			@Override
			public void onSuccess(UserSafeQuestionEntity result) {
				userSafeQuestionEntity = result ;
				tx_oldquestion.setText(userSafeQuestionEntity.getQuestionContent());
			}

		}.setReturnClass(UserSafeQuestionEntity.class));
		request.executeForNoDilaog(ChangeSafeProtectActivity.this);
	}
	
	/**
	 * Fetches the selectable questions, loads their names into the spinner and then opens it with
	 * performClick, so the list appears on the same tap that triggered the load.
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
				// Clearing both lists before refilling keeps their indices aligned if this request
				// runs more than once.
				questionListEntity.clear();
				questionList.clear();
                questionListEntity.addAll(result);
                for (int i = 0; i < questionListEntity.size(); i++) {
					questionList.add(questionListEntity.get(i).getDisplayName());
				}
                spinner_newquestion.setAdapterData(ChangeSafeProtectActivity.this, questionList); 
                spinner_newquestion.performClick();
			}

		}.setReturnType(new TypeToken<ArrayList<SafeQuestionEntity>>() {}.getType()));
		request.execute(ChangeSafeProtectActivity.this);
	}
	
	private void doSetNewQuestion() {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		// The payment password is sent only as its MD5 hash of the trimmed input.
		requestMap.put("PayPwd", Common.getMD5Str(edt_transactionpwd.getText().toString().trim()));
		requestMap.put("SafeQuestion", userSafeQuestionEntity.getQuestionId());
		requestMap.put("SafeAnswer", edt_oldanswers.getText().toString().trim());
		// The selected spinner position is used directly as an index into questionListEntity,
		// which relies on the adapter having been built from questionList in the same order.
		requestMap.put("NewSafeQuestion", questionListEntity.get(spinner_newquestion.getSelectedItemPosition()).getBasicDataID());
		requestMap.put("NewSafeAnswer", edt_newanswers.getText().toString().trim());
		Request request = new Request("AppUpdatePayPwd", Request.RequestMethod.POST, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {

			@Override
			public void onFailure(AppException result) {
				
			}

			@Override
			public void onSuccess(PublicEntity result) {
				// Result 1 shows the server message and closes the screen; any other value shows
				// the message and leaves the form filled for another try.
				if (result.getResult() == 1) {
					toast(result.getMessage());
					finish();
				}else {
					toast(result.getMessage());
				}
			}

		}.setReturnClass(PublicEntity.class));
		request.execute(ChangeSafeProtectActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_forgetpwd:
			// This screen is finished before the verification screen opens in payment-password
			// recovery mode, so going back does not return here.
			finish();
			Intent intent = new Intent(this, InputVerifyActivity.class);
			intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.FIND_PAY_PASSWORD);
			startActivity(intent);
			break;
		case R.id.btn_changesafeprotext:
			if (StringUtils.isEmpty(edt_oldanswers.getText().toString().trim())) {
				toast("请输入旧答案");
			}else if (StringUtils.isEmpty(edt_newanswers.getText().toString().trim())) {
				toast("请输入新答案");
			}else if (spinner_newquestion.getItemAtPosition(0).toString().equals("请选择安全保护问题")) {
				toast("请选择安全保护问题");
			}else if (StringUtils.isEmpty(edt_transactionpwd.getText().toString().trim())) {
				toast("请输入支付密码");
			}else if (userSafeQuestionEntity == null) {
				toast("未获取到旧安全保护问题");
			}else {
				doSetNewQuestion();
			}
			break;

		default:
			break;
		}
	}
	
	// Loads the question list on first click while only the placeholder item is shown
	class onSpinnerClick2 implements ClickControlledSpinner.OnClickMyListener {
		@Override
		public void onClick() {
			if (spinner_newquestion.getItemAtPosition(0).toString().equals("请选择安全保护问题")) {
				doGetSafeQuestion() ;
			}else {
				// Once the list is loaded, a tap just opens the spinner and no new request is
				// made.
				spinner_newquestion.performClick();
			}
		}

	}

}

/*
 * One screen handles several password flows, chosen by the ACTIVITY_TYPE intent extra:
 * registration, the two forgotten-login-password types, changing the login password, and setting a
 * payment password. initView builds two password fields. initData then reads the type and adjusts
 * hints, the button text and extra inputs; for registration it adds a recommender field.
 * onTextChangedCallBack keeps the trimmed inputs and calls setButtonPress only when both passwords
 * pass isPassWord and are equal. The click listener routes by the same type to one request method,
 * and each of those reads password2. For the payment flow, the safety-question spinner fetches its
 * list on first tap. The question entities and the spinner's name list are rebuilt together, so a
 * selected position can be mapped back to an entity.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.AppException;
import com.MyApplication;
import com.google.gson.reflect.TypeToken;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.entity.SafeQuestionEntity;
import com.galvolia.interfaces.OnMyEditTextWatcher;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.utils.MatchUtil;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.ClickControlledSpinner;
import com.galvolia.views.myedittextview.MyEditTextAction;
import com.galvolia.views.myedittextview.MyEditTextEntity;
import com.galvolia.views.myedittextview.MyEditTextGroup;
import com.galvolia.views.myedittextview.MyEditTextView;

import java.util.ArrayList;

/**
 * 设置密码和修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements
		OnMyEditTextWatcher {
	private Button btn_password;
	private MyEditTextGroup edittextgroup1;
	private ArrayList<MyEditTextEntity> myEditTextEntities = new ArrayList<MyEditTextEntity>();
	private String password1;// 密码变量1
	private String password2;// 密码变量2
	/**
	 * recommend is filled only by the registration-only recommender field and stays null if that
	 * field is never edited.
	 */
	private String recommend;// 推荐人
	/**
	 * This is 0 when the intent carries no ACTIVITY_TYPE extra. It is read in initData and again
	 * on every button click.
	 */
	private int ACTIVITY_TYPE;// 不同情况记录

	private String phoneNumber = null;// 手机号码
	private String verifyCode = null;// 验证码

	// -----支付密码
	private LinearLayout ll_safequestion;// 安全保护问题容器
	private ClickControlledSpinner spinner_safeprotect;// 安全保护问题
	private EditText edt_safeprotect_answers;// 安全保护答案

	/**
	 * This list and questionList are rebuilt together in doGetSafeQuestion, so index i in both
	 * refers to the same question.
	 */
	private ArrayList<SafeQuestionEntity> questionListEntity = new ArrayList<SafeQuestionEntity>();// 对象列表
	private ArrayList<String> questionList = new ArrayList<String>();// 问题名称列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.changepassword_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("设置密码");
		hideTitleRightButton();

		btn_password = (Button) findViewById(R.id.btn_password);
		// 支付密码
		spinner_safeprotect = (ClickControlledSpinner) findViewById(R.id.spinner_safeprotect);
		edt_safeprotect_answers = (EditText) findViewById(R.id.edt_safeprotect_answers);
		ll_safequestion = (LinearLayout) findViewById(R.id.ll_safequestion);

		edittextgroup1 = (MyEditTextGroup) findViewById(R.id.edittextgroup1);
		// 输入登录密码(密码模式)
		myEditTextEntities.add(new MyEditTextEntity(
				R.string.new_loginpassword1, true, MyEditTextAction.password1,
				this));
		myEditTextEntities.add(new MyEditTextEntity(
				R.string.new_loginpassword2, true, MyEditTextAction.password2,
				this));
		// 初始化数据
		edittextgroup1.initData(myEditTextEntities);
		edittextgroup1.notifyDataChanged();

		// click
		btn_password.setOnClickListener(new mOnclickListener());
		spinner_safeprotect.setOnClickMyListener(new onSpinnerClick2());
	}

	@Override
	protected void initData() {
		// For types not listed here, including CHANGE_LOGIN_PASSWORD, the hints and button text
		// stay as set in initView.
		ACTIVITY_TYPE = getIntent().getIntExtra(Constants.IntentExtra.ACTIVITY_TYPE, 0);
		switch (ACTIVITY_TYPE) {
		case Constants.ActivityType.REGISTER:
			// 注册时传过来的
			verifyCode = getIntent().getStringExtra(Constants.IntentExtra.VERIFYCODE_VALE);
			phoneNumber = getIntent().getStringExtra(Constants.IntentExtra.PHONE_VALE);

			// 推荐人输入框
			myEditTextEntities.add(new MyEditTextEntity(R.string.recommend,
					false, MyEditTextAction.input_phone, this));
			// notifyDataChanged is called again because the entity list has grown after the first
			// call in initView.
			edittextgroup1.notifyDataChanged();
			((MyEditTextView) edittextgroup1.findViewWithTag(1))
					.setHint(R.string.loginpassword);// 登录密码1
			((MyEditTextView) edittextgroup1.findViewWithTag(2))
					.setHint(R.string.loginpassword2);// 登录密码2
			btn_password.setText("注册");
			break;
		case Constants.ActivityType.FORGET_LOGIN_PASSWORD1:// 找回密码
		case Constants.ActivityType.FORGET_LOGIN_PASSWORD2:
			verifyCode = getIntent().getStringExtra(Constants.IntentExtra.VERIFYCODE_VALE);
			phoneNumber = getIntent().getStringExtra(Constants.IntentExtra.PHONE_VALE);
			((MyEditTextView) edittextgroup1.findViewWithTag(1))
					.setHint(R.string.loginpassword);// 登录密码1
			((MyEditTextView) edittextgroup1.findViewWithTag(2))
					.setHint(R.string.loginpassword2);// 登录密码2
			break;
		case Constants.ActivityType.SET_PAY_PASSWORD: // 设置支付密码
			ll_safequestion.setVisibility(View.VISIBLE);
			setTitleBarText("设置支付密码");
			((MyEditTextView) edittextgroup1.findViewWithTag(1))
					.setHint(R.string.input_paymentpassword);// 支付密码1
			((MyEditTextView) edittextgroup1.findViewWithTag(2))
					.setHint(R.string.input_paymentpassword2);// 支付密码2
			btn_password.setText("提交");
			break;
		default:
			break;
		}
	}

	// 注册
	private void doRegister() {
		// The registration payload is built in jsonMap. It is then sent as its JSON string
		// (ValueStr) together with a signature computed from the same map (Sign), with Annex left
		// empty.
		jsonMap.clear();
		jsonMap.put("API", "PostUserReg");
		jsonMap.put("Account", phoneNumber);
		jsonMap.put("Code", verifyCode);
		// Only password2 is sent. setButtonPress is reached only when password1 equals password2.
		jsonMap.put("Password", Common.getMD5Str(password2));
		jsonMap.put("Promoter", recommend);
		requestMap.clear();
		requestMap.put("Annex", "");
		requestMap.put("ValueStr", getJsonString(jsonMap));
		requestMap.put("Sign", getRequsetMsgToMD5(jsonMap));

		Request request = new Request("AppService", Request.RequestMethod.POST,
				requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {
			@Override
			public void onSuccess(PublicEntity result) {
				if (result.getResult() == 1) {
					finish();
					Intent intent = new Intent(ChangePasswordActivity.this,
							LoginActivity.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginActivity in the task is
					// brought forward and the activities above it are removed.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					toast(result.getMessage());
				}
			}

			@Override
			public void onFailure(AppException result) {
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}

	// 找回登录密码
	private void doReSetLoginPwd() {
		requestMap.clear();
		// The phone and code are read again from the intent extras, the same extras initData
		// stored in phoneNumber and verifyCode.
		requestMap.put("PhoneNumber", getIntent().getStringExtra(Constants.IntentExtra.PHONE_VALE));// 手机号码
		requestMap.put("Code", getIntent().getStringExtra(Constants.IntentExtra.VERIFYCODE_VALE));// 验证码
		requestMap.put("NewPassword", Common.getMD5Str(password2));// 新登录密码

		Request request = new Request("AppUpdatePwd", Request.RequestMethod.POST,
				requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {

			@Override
			public void onSuccess(PublicEntity result) {
				toast(result.getMessage());
				if (result.getResult() == 1) {
					finish();
					Intent intent = new Intent(ChangePasswordActivity.this,
							LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}

			@Override
			public void onFailure(AppException result) {
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}

	// 修改登录密码
	private void doSetLoginPwd() {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId); // 用户ID
		// The current password comes from the LONGIN_PASSWORD_VALE extra that
		// ChangePhoneORPwdActivity passes after checking it. It is hashed here, just like the new
		// one.
		requestMap.put("Password",
				Common.getMD5Str(getIntent().getStringExtra(
						Constants.IntentExtra.LONGIN_PASSWORD_VALE)));// 当前登录密码
		requestMap.put("NewPassword", Common.getMD5Str(password2));// 新登录密码

		Request request = new Request("AppUpdateLoginPwd",
				Request.RequestMethod.POST, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {

			@Override
			public void onSuccess(PublicEntity result) {
				if (result.getResult() == 1) {
					toast("修改成功，请重新登录！");
					// The user is logged out before LoginActivity opens, and LoginActivity
					// receives CAN_NOT_RETURN as its type.
					userLoginOut();
					finish();
					Intent intent = new Intent(ChangePasswordActivity.this,
							LoginActivity.class);
					intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.CAN_NOT_RETURN);
					startActivity(intent);
				} else {
					toast(result.getMessage());
				}
			}
			
			@Override
			public void onFailure(AppException result) {
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}

	// 获取安全保护问题
	private void doGetSafeQuestion() {
		requestMap.clear();
		// The category ID is a fixed value sent as the only query parameter.
		requestMap.put("BasicDataCategoryID", 23433);

		Request request = new Request("AppBasicDataConfig",
				Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<ArrayList<SafeQuestionEntity>>() {

			@Override
			public void onSuccess(ArrayList<SafeQuestionEntity> result) {
				// Both lists are cleared before refilling, so repeated loads do not duplicate
				// questions and the two lists stay index-aligned.
				questionListEntity.clear();
				questionList.clear();
				questionListEntity.addAll(result);
				for (int i = 0; i < questionListEntity.size(); i++) {
					questionList.add(questionListEntity.get(i).getDisplayName());
				}
				spinner_safeprotect.setAdapterData(ChangePasswordActivity.this,
						questionList);
				// performClick opens the spinner as soon as the data arrives, so the user's first
				// tap both loads the questions and shows them.
				spinner_safeprotect.performClick();
			}

			@Override
			public void onFailure(AppException result) {

			}
		}.setReturnType(new TypeToken<ArrayList<SafeQuestionEntity>>() {
		}.getType()));
		request.execute(this);
	}

	// 设置支付密码
	private void doSetPaymentPwd() {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId); // 用户ID
		requestMap.put("PayPwd", Common.getMD5Str(password2));// 支付密码
		requestMap.put("SafeAnswer", edt_safeprotect_answers.getText()
				.toString().trim());// 安全保护答案
		// The selected spinner position is used directly as an index into questionListEntity. This
		// relies on the adapter positions matching that list.
		requestMap
				.put("SafeQuestion",
						questionListEntity.get(
								spinner_safeprotect.getSelectedItemPosition())
								.getBasicDataID());// 安全保护问题

		Request request = new Request("AppNewPayPwd", Request.RequestMethod.POST,
				requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {
			@Override
			public void onSuccess(PublicEntity result) {
				if (result.getResult() == 1) {
					toast(result.getMessage());
					finish();
				} else {
					toast(result.getMessage());
				}
			}
			
			@Override
			public void onFailure(AppException result) {
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}

	@Override
	public void onTextChangedCallBack(MyEditTextAction action, String content) {
		switch (action) {
		case password1:
			password1 = content.trim();
			break;
		case password2:
			password2 = content.trim();
			break;
		case input_phone:
			recommend = content.trim();
			break;
		default:
			break;
		}
		// Example: "abc123" in both fields, where both pass isPassWord, gives setButtonPress.
		// "abc123" against "abc124" gives setButtonEnablePress. If either field fails isPassWord,
		// the equality check is skipped.
		if (MatchUtil.isPassWord(password1) && MatchUtil.isPassWord(password2)) {
			if (!password1.equals(password2)) {
				setButtonEnablePress(btn_password);
			} else {
				setButtonPress(btn_password);
			}
		} else {
			setButtonEnablePress(btn_password);
		}
	}

	class mOnclickListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			switch (ACTIVITY_TYPE) {
			case Constants.ActivityType.REGISTER: // 注册时设置密码
				doRegister();
				break;
			case Constants.ActivityType.CHANGE_LOGIN_PASSWORD: // 修改登录密码
				doSetLoginPwd();
				break;
			case Constants.ActivityType.SET_PAY_PASSWORD:// 设置支付密码
				// Submission is blocked while position 0 still holds the prompt text. After that,
				// the answer must be non-empty once trimmed.
				if (spinner_safeprotect.getItemAtPosition(0).toString()
						.equals("请选择安全保护问题")) {
					toast("请选择安全保护问题");
				} else if (StringUtils.isEmpty(edt_safeprotect_answers.getText()
						.toString().trim())) {
					toast("请设置密保答案");
				} else {
					doSetPaymentPwd();
				}
				break;
			case Constants.ActivityType.FORGET_LOGIN_PASSWORD1:
			case Constants.ActivityType.FORGET_LOGIN_PASSWORD2:
				doReSetLoginPwd();
				break;
			default:
				break;
			}
		}
	}

	// 弹出安全保护问题
	class onSpinnerClick2 implements ClickControlledSpinner.OnClickMyListener {
		@Override
		public void onClick() {
			// The prompt text at position 0 triggers a fetch, and doGetSafeQuestion opens the
			// spinner when the data arrives. Otherwise the spinner opens directly without a new
			// request.
			if (spinner_safeprotect.getItemAtPosition(0).toString()
					.equals("请选择安全保护问题")) {
				doGetSafeQuestion();
			} else {
				spinner_safeprotect.performClick();
			}
		}
	}

}

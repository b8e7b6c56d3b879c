/*
 * Shows the user's identity-verification state, chosen by the IDENTITY_VALUE intent extra. Values
 * 1, 2 and 3 each set the title, status image and text, and any other value, including the default
 * 0 when the extra is absent, leaves the layout as inflated. For 1 and 2 the title's right button
 * reads "重新认证" and calls doRemoveIdentity, which sends AppIdCard and on success returns to
 * UserInfoActivity. Value 2 also sends a signed AppService request for the rejection reason and
 * writes the reply into tx_identity, while value 3 hides that text and the right button.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;

public class IdentityStatusActivity extends BaseActivity {
	private ImageView img_identitystatus;
	private TextView tx_identitystatus, tx_identity;
	/**
	 * Read once in initData, and only the values 1, 2 and 3 change the screen.
	 */
	private int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.indentitystatus_activity, true, false);
	}

	@Override
	protected void initView() {
		img_identitystatus = (ImageView) findViewById(R.id.img_identitystatus);
		tx_identitystatus = (TextView) findViewById(R.id.tx_identitystatus);
		tx_identity = (TextView) findViewById(R.id.tx_identity);
	}

	@Override
	protected void initData() {
		status = getIntent().getIntExtra(Constants.IntentExtra.IDENTITY_VALUE, 0);
		switch (status) {
		case 1:
			setTitleBarText(R.string.identitystatus3);
			img_identitystatus.setBackgroundResource(R.drawable.status1);
			tx_identitystatus
					.setText(getResources().getString(R.string.identitytext3));
			tx_identity.setText(getResources().getString(
					R.string.identitystring3));
			doSetRightButton();
			break;
		case 2:
			setTitleBarText(R.string.identitystatus2);
			img_identitystatus.setBackgroundResource(R.drawable.status2);
			tx_identitystatus
					.setText(getResources().getString(R.string.identitytext2));
			doSetRightButton();
			// In this branch tx_identity is not set here, so it keeps its layout text until the
			// reason request answers.
			failureIdentity();
			break;
		case 3:
			setTitleBarText(R.string.identitystatus1);
			img_identitystatus.setBackgroundResource(R.drawable.status3);
			tx_identitystatus
					.setText(getResources().getString(R.string.identitytext1));
			tx_identity.setVisibility(View.GONE);
			hideTitleRightButton();
			break;

		default:
			break;
		}
	}

	private void doSetRightButton() {
		setRightButtonText("重新认证");
		// The right button is given a transparent background so only its "重新认证" label shows.
		title_rightButton.setBackgroundResource(R.color.transparent);
		title_rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doRemoveIdentity();
			}
		});
	}

	/**
	 * 认证失败原因
	 * */
	private void failureIdentity() {
		// The API name and user id go into jsonMap, which is serialized into ValueStr and also
		// used to compute Sign, so both values come from the same map contents.
		jsonMap.clear();
		jsonMap.put("API", "GetIdCardCause");
		jsonMap.put("UserId", MyApplication.userId);
		requestMap.clear();
		requestMap.put("Annex", "");
		requestMap.put("ValueStr", getJsonString(jsonMap));
		requestMap.put("Sign", getRequsetMsgToMD5(jsonMap));
		Request requset = new Request("AppService", Request.RequestMethod.GET,
				requestMap);
		requset.setCallBack(new JsonCallBack<PublicEntity>() {

			@Override
			public void onFailure(AppException result) {

			}

			@Override
			public void onSuccess(PublicEntity result) {
				if (result.getResult() == 1) {
					// The server message is shown after a fixed label and a line break.
					tx_identity.setText("认证失败的原因：\n" + result.getMessage());
				}
			}
		}.setReturnClass(PublicEntity.class));
		requset.executeForNoDilaog(IdentityStatusActivity.this);
	}

	/**
	 * 重新认证
	 */
	private void doRemoveIdentity() {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		Request request = new Request("AppIdCard", Request.RequestMethod.GET,
				requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {

			@Override
			public void onFailure(AppException result) {

			}

			@Override
			public void onSuccess(PublicEntity result) {
				if (result.getResult() == 1) {
					Intent intent = new Intent(IdentityStatusActivity.this,
							UserInfoActivity.class);
					// CLEAR_TOP finishes the activities above an existing UserInfoActivity in the
					// task, this one included, and brings it to the front.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// The server message is toasted on both outcomes, and only success navigates
					// away.
					toast(result.getMessage());
				} else {
					toast(result.getMessage());
				}
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(IdentityStatusActivity.this);
		request.setLoadingText(R.string.loading1);
	}
}

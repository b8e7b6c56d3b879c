/*
 * Shows one message, whose id comes from the intent, fetched with an AppMessgeRead GET request.
 * The title bar button asks for confirmation and then deletes the message with a POST request. The
 * overridden finish reports back to the calling list using the item's position. A successful load
 * gives result code 1. A deletion gives RESULT_OK and clears isReaded so the read result does not
 * replace it.
 */
package com.galvolia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.MessageInfoEntity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.interfaces.DialogOnClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;
import com.galvolia.views.CenterDialog;

public class MessageNoticeInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tx_message_title, tx_message_time, tx_message_info,
			tx_username;
	/**
	 * Taken from the ITEM_ID_VALUE extra and sent as MessageId in both the read and delete
	 * requests.
	 */
	private String ID;
	/**
	 * Set only after a load returns result 1, and cleared after a successful deletion; finish
	 * reports the read result only while it is true.
	 */
	private boolean isReaded = false;
	private MessageInfoEntity entity;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.messagenoticeinfo_activity, true, true);
	}

	@Override
	protected void initView() {
		setTitleBarText("消息内容");
		title_rightButton.setBackgroundResource(R.drawable.delect_icon);
		tx_message_title = (TextView) findViewById(R.id.tx_message_title);
		tx_message_time = (TextView) findViewById(R.id.tx_message_time);
		tx_message_info = (TextView) findViewById(R.id.tx_message_info);
		tx_username = (TextView) findViewById(R.id.tx_username);
		image_error.setOnClickListener(this);
		title_rightButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		ID = getIntent().getStringExtra(Constants.IntentExtra.ITEM_ID_VALUE);
		doGetMessageInfo();
	}

	/**
	 * 获取信息详情
	 */
	private void doGetMessageInfo() {
		requestMap.clear();
		requestMap.put("MessageId", ID);
		requestMap.put("UserId", MyApplication.userId);
		Request requset = new Request("AppMessgeRead", Request.RequestMethod.GET,
				requestMap);
		// A failure or a non-1 result shows the loading-failure page. Tapping image_error shows
		// the loader and calls this method again.
		requset.setCallBack(new JsonCallBack<MessageInfoEntity>() {
			@Override
			public void onFailure(AppException result) {
				setLoadingFailure();
			}

			@Override
			public void onSuccess(MessageInfoEntity result) {
				if (result.getResult() == 1) {
					hideLoadingPage();
					isReaded = true;
					entity = result;
					notifyData();
				} else {
					setLoadingFailure(result.getMessage());
				}
			}
		}.setReturnClass(MessageInfoEntity.class));
		requset.executeForNoDilaog(this);
	}

	class mDialogClickListener implements DialogOnClickListener {

		@Override
		public void onClickLeftBtn(Dialog dialog) {
			dialog.dismiss();
			doDelectMessage();
		}

		@Override
		public void onClickRightBtn(Dialog dialog) {
			dialog.dismiss();
		}
	};
	/**
	 * Created on the first delete tap and reused for every later tap.
	 */
	private CenterDialog dialog;

	/**
	 * 删除信息
	 */
	private void doDelectMessage() {
		requestMap.clear();
		requestMap.put("MessageId", ID);
		requestMap.put("UserId", MyApplication.userId);
		Request requset = new Request("AppMessge", Request.RequestMethod.POST,
				requestMap);
		requset.setCallBack(new JsonCallBack<PublicEntity>() {
			@Override
			public void onFailure(AppException result) {
			}

			@Override
			public void onSuccess(PublicEntity result) {
				// The server's message is shown whether or not the deletion succeeded.
				toast(result.getMessage());
				if (result.getResult() == 1) {
					Intent intent = new Intent(MessageNoticeInfoActivity.this,
							MessageNoticeListActivity.class);
					intent.putExtra(Constants.IntentExtra.POSITION_VALUE, getIntent()
							.getIntExtra(Constants.IntentExtra.POSITION_VALUE, 0));
					setResult(RESULT_OK, intent);
					// Clearing the flag stops the overridden finish from replacing this RESULT_OK
					// with the read result code 1.
					isReaded = false;
					finish();
				}
			}
		}.setReturnClass(PublicEntity.class));
		requset.execute(this);
	}

	private void notifyData() {
		tx_message_title.setText(entity.getTitle());
		tx_message_time.setText(entity.getPostDate());
		tx_message_info.setText(entity.getContent());
		tx_username.setText(entity.getUserName());
	}

	@Override
	public void finish() {
		if (isReaded) {
			// Result code 1 marks the message as read for the caller. The position defaults to 0
			// when the extra is absent.
			setResult(1, new Intent().putExtra(Constants.IntentExtra.POSITION_VALUE,
					getIntent().getIntExtra(Constants.IntentExtra.POSITION_VALUE, 0)));
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_error:
			showLoadingPage();
			doGetMessageInfo();
			break;
		case R.id.title_rightButton:
			// The delete dialog is shown only while activityIsShowing reports the activity as
			// visible.
			if (activityIsShowing()) {
				if (dialog == null) {
					dialog = new CenterDialog(this, new mDialogClickListener());
					dialog.doSetDialog(dialog, "提示", "是否删除信息？", "确定", "取消");
					dialog.show();
				} else {
					dialog.show();
				}
			}
			break;
		default:
			break;
		}
	}

}

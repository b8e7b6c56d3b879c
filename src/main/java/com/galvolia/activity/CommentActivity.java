/*
 * Collects three ratings, a star level and text for a task or service, and posts them as a signed
 * request. The starting intent's activity type picks the rank labels and sets commentType (2 with
 * employer labels, 1 with witkey labels). It also sets objectType (1 for the two info screens, 2
 * for the two service screens) and the task id. Submission requires all three rating bars to be
 * non-zero. On success, a dialog lets the user close or open the comment list.
 */
package com.galvolia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.entity.PublicEntity;
import com.galvolia.interfaces.DialogOnClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;
import com.galvolia.views.CenterDialog;

public class CommentActivity extends BaseActivity implements android.view.View.OnClickListener{
	
	private RatingBar ratingBar1;
	private RatingBar ratingBar2;
	private RatingBar ratingBar3;
	
	private TextView tx_comment1;
	private TextView tx_comment2;
	private TextView tx_comment3;
	
	private RadioGroup radiogroup_comment ;
	private Button btn_comment ;
	private EditText edt_commentinfo ;
	
	/**
	 * Set from the radio group; it starts at 1, so a user who never touches the group still sends
	 * star level 1.
	 */
	private int checkedkType = 1 ; 
	private int  commentType ;
	private String objectId ;
	private int objectType ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.comment_activity,true,false);
	}

	@Override
	protected void initView() {
		setTitleBarText("评论");
		hideTitleRightButton();
		btn_comment = (Button)findViewById(R.id.btn_comment);
		
		ratingBar1 = (RatingBar)findViewById(R.id.ratingBar1);
		ratingBar2 = (RatingBar)findViewById(R.id.ratingBar2);
		ratingBar3 = (RatingBar)findViewById(R.id.ratingBar3);
		
		tx_comment1 = (TextView)findViewById(R.id.tx_comment1);
		tx_comment2 = (TextView)findViewById(R.id.tx_comment2);
		tx_comment3 = (TextView)findViewById(R.id.tx_comment3);
		edt_commentinfo = (EditText)findViewById(R.id.edt_commentinfo);
		
		radiogroup_comment = (RadioGroup)findViewById(R.id.radiogroup_comment);
		btn_comment.setOnClickListener(this);
		
		radiogroup_comment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioButton_comment1:
					checkedkType = 1 ;
					break;
				case R.id.radioButton_comment2:
					checkedkType = 2 ;
					break;
				case R.id.radioButton_comment3:
					checkedkType = 3 ;
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void initData() {
		// Example: WITKEY_INFO_ACTIVITY shows employer labels with commentType 2 and objectType 1.
		// An unknown or missing type leaves the layout's labels, both types at 0 and objectId
		// null.
		switch (getIntent().getIntExtra(Constants.IntentExtra.ACTIVITY_TYPE, 0)) {
		case Constants.ActivityType.WITKEY_INFO_ACTIVITY:
			
			showEmployerActivity();
			objectType = 1 ;
			objectId=getIntent().getStringExtra(Constants.IntentExtra.TASK_ID_VALUE);
			
			break;
		case Constants.ActivityType.EMPLOYER_INFO_ACTIVITY:
			
			showWitKeyActivity();
			objectType = 1 ;
			objectId=getIntent().getStringExtra(Constants.IntentExtra.TASK_ID_VALUE);
			
			break;
		case Constants.ActivityType.BUY_SERVICE_ACTIVITY:
			
			showWitKeyActivity();
			objectType = 2 ;
			objectId=getIntent().getStringExtra(Constants.IntentExtra.TASK_ID_VALUE);
			
			break;
		case Constants.ActivityType.SALE_SERVICE_ACTIVITY:
			
			showEmployerActivity();
			objectType = 2 ;
			objectId=getIntent().getStringExtra(Constants.IntentExtra.TASK_ID_VALUE);
			
			break;
		default:
			break;
		}
	}
	
	private void showEmployerActivity(){
		commentType = 2 ;
		tx_comment1.setText(getResources().getString(R.string.details_employer_rank1));
		tx_comment2.setText(getResources().getString(R.string.details_employer_rank2));
		tx_comment3.setText(getResources().getString(R.string.details_employer_rank3));
	}
	
	private void showWitKeyActivity(){
		commentType = 1 ;
		tx_comment1.setText(getResources().getString(R.string.details_witkey_rank1));
		tx_comment2.setText(getResources().getString(R.string.details_witkey_rank2));
		tx_comment3.setText(getResources().getString(R.string.details_witkey_rank3));
	}

	private void doCommentServiceUser() {
		// The whole payload goes into jsonMap. ValueStr and Sign are both derived from that same
		// map, so any change to jsonMap between those two calls would make the signature describe
		// different data.
		jsonMap.clear();
		jsonMap.put("API", "PostComment");
		jsonMap.put("UserId", MyApplication.userId);
		jsonMap.put("ObjectId", objectId);
		jsonMap.put("ObjectType", objectType);
		jsonMap.put("CommentType", commentType);
		jsonMap.put("CommentStar", checkedkType);
		jsonMap.put("Content", edt_commentinfo.getText().toString().trim());
		// Scores are sent as the RatingBar float values, for example 3.5 for three and a half
		// stars.
		jsonMap.put("Score1", ratingBar1.getRating());
		jsonMap.put("Score2", ratingBar2.getRating());
		jsonMap.put("Score3", ratingBar3.getRating());
		requestMap.clear();
		requestMap.put("Annex", "");
		requestMap.put("ValueStr" ,getJsonString(jsonMap));
		requestMap.put("Sign" , getRequsetMsgToMD5(jsonMap));
		Request request = new Request("AppService", Request.RequestMethod.POST, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {

			@Override
			public void onFailure(AppException result) {

			}

			@Override
			public void onSuccess(PublicEntity result) {
				// The server message is toasted in every case. On result 1, the dialog is shown
				// first so the toast appears over it.
				if (result.getResult() == 1) {
					showDialog() ;
				}
				toast(result.getMessage());
			}

		}.setReturnClass(PublicEntity.class));
		request.execute(CommentActivity.this);
	}

	private void showDialog() {
		CenterDialog dialog = new CenterDialog(this, new DialogOnClickListener() {
			@Override
			public void onClickRightBtn(Dialog dialog) {
				dialog.dismiss();
				finish();
			}
			@Override
			public void onClickLeftBtn(Dialog dialog) {
				dialog.dismiss();
				finish();
				Intent intent = new Intent(CommentActivity.this,AllCommentActivity.class);
				// The screens that showed employer labels (witkey info, sale service) pass comment
				// type 1, and those that showed witkey labels pass 2; other types add no extra.
				switch (getIntent().getIntExtra(Constants.IntentExtra.ACTIVITY_TYPE, 0)) {
				case Constants.ActivityType.WITKEY_INFO_ACTIVITY:
				case Constants.ActivityType.SALE_SERVICE_ACTIVITY:
					intent.putExtra(Constants.IntentExtra.COMMENT_TYPE,1);
					break;
				case Constants.ActivityType.EMPLOYER_INFO_ACTIVITY:
				case Constants.ActivityType.BUY_SERVICE_ACTIVITY:
					intent.putExtra(Constants.IntentExtra.COMMENT_TYPE,2);
					break;
				default: 
					break;
				}
				// The comment list is opened for the current user with object type 0.
				intent.putExtra(Constants.IntentExtra.OBJCET_TYPE, 0);
				intent.putExtra(Constants.IntentExtra.USER_ID_VALUE, MyApplication.userId);
				startActivity(intent);
			}

		});
		dialog.doSetDialog(dialog, "提示", "提交评价成功", "查看评价记录", "确定");
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comment:
			onClickCheck();
			break;
		default:
			break;
		}
	}
	
	private void onClickCheck() {
		// A rating of 0.0 means the bar was left untouched. Each bar is checked in turn and the
		// same message is shown for whichever is first unset.
		if (ratingBar1.getRating() == 0.0f) {
			toast("请打分再提交");
		}else if (ratingBar2.getRating() == 0.0f) {
			toast("请打分再提交");
		}else if (ratingBar3.getRating() == 0.0f) {
			toast("请打分再提交");
		}else {
			doCommentServiceUser();
		}
	}

}

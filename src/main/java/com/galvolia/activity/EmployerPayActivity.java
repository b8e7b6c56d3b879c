/*
 * Shows the payment screen for one task, whose task id and object type come from the launching
 * intent. On start it requests the task's detail (API GetServeAttachment), then fills three rows
 * (title, nickname, phone) and a list of attachments and remarks, and sets the button state from
 * the attachment flag. The button opens a password dialog, and a non-blank password sends a
 * PayServeReward POST. On success the screen finishes and opens CommentActivity. Download progress
 * arrives through the watcher, which matches each download to a listed entry by id and updates
 * that entry's view.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.AppException;
import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.download.DownloadEntity;
import com.galvolia.download.DownloadManager;
import com.galvolia.download.DownloadStatus;
import com.galvolia.download.service.DownloadDataWatcher;
import com.galvolia.entity.DownLoadFileEntity;
import com.galvolia.entity.EmployerPayEntity;
import com.galvolia.entity.PayEntity;
import com.galvolia.interfaces.OnRowViewClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.PasswordDialog;
import com.galvolia.views.downloadORuploadview.LoadViewEntity;
import com.galvolia.views.downloadORuploadview.LoadViewGroup;
import com.galvolia.views.rowview.MessageRowViewEntity;
import com.galvolia.views.rowview.MessageRowViewGroup;
import com.galvolia.views.rowview.RowViewAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EmployerPayActivity extends BaseActivity implements
		View.OnClickListener, OnRowViewClickListener {

	/**
	 * Three rows built in notifyDataChanged; only the nickname row gets this activity as its click
	 * listener.
	 */
	private MessageRowViewGroup rowview_employer;
	private Button btn_taskinfofinal;
	private LoadViewGroup loadviewgroup;
	private EmployerPayEntity mEmployerPayEntity;
	/**
	 * Holds both downloadable files and remark-only entries; findDownloadId searches it to decide
	 * whether a download update belongs to this screen.
	 */
	private ArrayList<LoadViewEntity> mLoadViewEntities = new ArrayList<LoadViewEntity>();
	private ArrayList<MessageRowViewEntity> mRowViewEntities = new ArrayList<MessageRowViewEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void setContentView() {
		// The two boolean flags are passed to BaseActivity, whose handling is not defined here.
		setContentView(R.layout.taskinfofinal_activity, true, true);
	}

	@Override
	protected void initView() {
		setTitleBarText("灯主交付");
		hideTitleRightButton();
		btn_taskinfofinal = (Button) findViewById(R.id.btn_taskinfofinal);
		rowview_employer = (MessageRowViewGroup) findViewById(R.id.rowview_employer);
		loadviewgroup = (LoadViewGroup) findViewById(R.id.loadviewgroup);
		// image_error is a base-class view; clicking it retries the detail request (see onClick).
		image_error.setOnClickListener(this);
		btn_taskinfofinal.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		doGetActivityData();
	}

	/**
	 * Called once per successful detail response; it appends the rows and attachments to the
	 * entity lists before handing them to the views.
	 */
	private void notifyDataChanged(EmployerPayEntity mEmployerPayEntity) {
		mRowViewEntities.add(new MessageRowViewEntity(
				R.drawable.task_name_icon, R.string.hostedbounty_taskname,
				mEmployerPayEntity.getTitle()));
		mRowViewEntities.add(new MessageRowViewEntity(
				R.drawable.company_information_icon, R.string.taskinfo_user2,
				mEmployerPayEntity.getNickName(), RowViewAction.head, this));
		mRowViewEntities
				.add(new MessageRowViewEntity(R.drawable.task_phone_icon,
						R.string.task_phone, mEmployerPayEntity.getPhone()));
		rowview_employer.initData(mRowViewEntities);
		rowview_employer.notityDataChange();
		
		notifyDownLoadData(mEmployerPayEntity.getFileList());
		
		// The attachment flag picks which of the two base-class button states is applied; any
		// value other than 1 takes the else branch.
		if(mEmployerPayEntity.getIsAnnex()==1){//有附件要下載
			setButtonPress(btn_taskinfofinal);
		}else{
			setButtonEnablePress(btn_taskinfofinal);
		}
		
		
	}
	/**
	 * 数据下载
	 * @param mDownLoadFileEntities
	 */
	private void notifyDownLoadData(ArrayList<DownLoadFileEntity> mDownLoadFileEntities) {
		
		// Each file is classified by its upload and remark flags; a file with both flags at 0 adds
		// nothing to the list.
		for(int i=0;i<mDownLoadFileEntities.size();i++){
			DownLoadFileEntity mDownLoadFileEntity=mDownLoadFileEntities.get(i);
			if(mDownLoadFileEntity.getIsUpload()==1&&mDownLoadFileEntity.getIsReMark()==1){	//下载组件
				// The id is the current millisecond time plus "_" and the index, so entries made
				// in the same pass differ by their suffix. The second argument is i+1, so index 0
				// gets 1.
				mLoadViewEntities.add(new LoadViewEntity(new Date().getTime()+"_"+i, i+1,
						mDownLoadFileEntity.getAttachmentPath(), mDownLoadFileEntity.getAttachmentName(), mDownLoadFileEntity.getReMark(),false,watcher));
			}else if(mDownLoadFileEntity.getIsUpload()==1&&mDownLoadFileEntity.getIsReMark()==0){//下载组件
				mLoadViewEntities.add(new LoadViewEntity(new Date().getTime()+"_"+i, i+1,
						mDownLoadFileEntity.getAttachmentPath(), mDownLoadFileEntity.getAttachmentName(), false, watcher));
			}else if(mDownLoadFileEntity.getIsUpload()==0&&mDownLoadFileEntity.getIsReMark()==1){//不需要下载只是说明
				// A remark-only entry holds just the text and no download path or watcher.
				mLoadViewEntities.add(new LoadViewEntity(mDownLoadFileEntity.getReMark()));
			}
		}
		loadviewgroup.initData(mLoadViewEntities);
		loadviewgroup.notityDataChanged();
	}
	
	/**
	 * Receives the whole map of downloads on each change and only acts on entries that
	 * findDownloadId finds in this screen's list.
	 */
	private DownloadDataWatcher watcher = new DownloadDataWatcher() {
		@Override
		public void onDataChanged(HashMap<String, DownloadEntity> mDownloadEntities) {
			for (Map.Entry<String, DownloadEntity> entry : mDownloadEntities.entrySet()) {
				// The view is looked up by the download's tag id, not by the matched list entry's
				// tag.
				if(findDownloadId(entry.getValue().getId())!=-1){
					if (entry.getValue().getStatus() == DownloadStatus.downing) {
						// While downloading, the bar gets both the current progress and the total
						// size so the view can work out the fraction.
						loadviewgroup.getLoadViewWithTag(entry.getValue().getTagId()).setProgressBarValue(entry.getValue().getProgress(),entry.getValue().getSize());
					} else if (entry.getValue().getStatus() == DownloadStatus.done) {
						loadviewgroup.getLoadViewWithTag(entry.getValue().getTagId()).isLoaded();
					} else if (entry.getValue().getStatus() == DownloadStatus.netError) {
						loadviewgroup.getLoadViewWithTag(entry.getValue().getTagId()).isLoadFailure();
					}
				}
				
			}
		}
	};
	
	/**
	 * Returns the tagId of the first entry whose id equals the given id, or -1 when no entry
	 * matches. The watcher treats -1 as a download that is not on this screen.
	 */
	private int findDownloadId(String id){
		int tagId=-1;
		for(int i=0;i<mLoadViewEntities.size();i++){
			if(mLoadViewEntities.get(i).id.equals(id)){
				tagId=mLoadViewEntities.get(i).tagId;
				break;
			}
		}
		return tagId;
	}
	

	/** 获取详情 **/
	private void doGetActivityData() {
		// jsonMap and requestMap are shared base-class fields that doPay also fills, so they are
		// cleared first to keep keys such as PayPwd out of this request.
		jsonMap.clear();
		jsonMap.put("API", "GetServeAttachment");
		jsonMap.put("UserId", MyApplication.userId);
		jsonMap.put("ObjectId", getIntent().getStringExtra(Constants.IntentExtra.TASK_ID_VALUE));
		// If the intent has no object type, 1 is sent.
		jsonMap.put("ObjectType", getIntent().getIntExtra(Constants.IntentExtra.OBJCET_TYPE, 1));// 灯的类型默认1整灯

		requestMap.clear();
		requestMap.put("Annex", "");
		requestMap.put("ValueStr", getJsonString(jsonMap));
		// The signature is computed from the same jsonMap as ValueStr, so every key must be put
		// before this line.
		requestMap.put("Sign", getRequsetMsgToMD5(jsonMap));

		Request request = new Request("AppService",
				Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<EmployerPayEntity>() {
			@Override
			public void onSuccess(EmployerPayEntity result) {
				// A result of 1 means success. Any other value shows the server's message on the
				// loading-failure page, which leaves image_error available for a retry.
				if (result.getResult() == 1) {
					hideLoadingPage();
					// Kept so that onRowViewClick can read the user id later.
					mEmployerPayEntity=result;
					notifyDataChanged(result);
				} else {
					setLoadingFailure(result.getMessage());
				}
			}

			@Override
			public void onFailure(AppException result) {
				setLoadingFailure();
			}

		}.setReturnClass(EmployerPayEntity.class));
		// Runs without the request dialog because this screen shows its own loading page during
		// the fetch.
		request.executeForNoDilaog(this);
	}

	/** 交付**/
	private void doPay(String password) {
		jsonMap.clear();
		jsonMap.put("API", "PayServeReward");
		jsonMap.put("UserId", MyApplication.userId);
		jsonMap.put("ObjectId", getIntent().getStringExtra(Constants.IntentExtra.TASK_ID_VALUE));
		jsonMap.put("ObjectType", getIntent().getIntExtra(Constants.IntentExtra.OBJCET_TYPE, 1));// 灯的类型默认1整灯
		// The typed password is not sent as entered; it first goes through Common.getMD5Str.
		jsonMap.put("PayPwd", Common.getMD5Str(password));

		requestMap.clear();
		requestMap.put("Annex", "");
		requestMap.put("ValueStr", getJsonString(jsonMap));
		requestMap.put("Sign", getRequsetMsgToMD5(jsonMap));

		Request request = new Request("AppService",
				Request.RequestMethod.POST, requestMap);
		request.setCallBack(new JsonCallBack<PayEntity>() {
			@Override
			public void onSuccess(PayEntity result) {
				// The server's message is shown whether or not the payment succeeded.
				toast(result.getMessage());
				if (result.getResult() == 1) {
					// finish() only schedules the close, so gotoComment still runs and starts the
					// next screen.
					finish();
					gotoComment(result);
				}
			}

			@Override
			public void onFailure(AppException result) {
			}

		}.setReturnClass(PayEntity.class));
		request.execute(this);
	}

	private void gotoComment(PayEntity result) {
		Intent intent = new Intent(this, CommentActivity.class);
		// A missing ACTIVITY_TYPE reads as 9. Only the two listed types are passed on; any other
		// value starts CommentActivity with no type extra.
		switch (getIntent().getIntExtra(Constants.IntentExtra.ACTIVITY_TYPE, 9)) {
		case Constants.ActivityType.EMPLOYER_INFO_ACTIVITY:// 灯主评微客
			intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.EMPLOYER_INFO_ACTIVITY);
			break;
		case Constants.ActivityType.BUY_SERVICE_ACTIVITY:// 微客评灯主
			intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.BUY_SERVICE_ACTIVITY);
			break;
		default:
			break;
		}
		// The user id to comment on comes from the payment response, not from the loaded detail.
		intent.putExtra(Constants.IntentExtra.USER_ID_VALUE, result.getUserId());
		intent.putExtra(Constants.IntentExtra.TASK_ID_VALUE,
				getIntent().getStringExtra(Constants.IntentExtra.TASK_ID_VALUE));
		startActivity(intent);
	}

	private void showPassswordDialog() {
		PasswordDialog dialog = new PasswordDialog(this,
				new PasswordDialog.OnPasswordDialogClickListenter() {
					@Override
					public void onPasswordDialogSuccesClick(String password) {
						// A password made only of whitespace is ignored, but a non-blank one is
						// passed to doPay untrimmed.
						if (!StringUtils.isEmpty(password.trim()))
							doPay(password);
					}
				});
		dialog.setTitleText(R.string.pay_title);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_error:
			// The loading page must be shown again before the retry, because a successful response
			// hides it.
			showLoadingPage();
			doGetActivityData();
			break;
		case R.id.btn_taskinfofinal:
			showPassswordDialog();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRowViewClick(RowViewAction action) {
		Intent intent=new Intent(this, DetailsActivity.class);
		// Depends on mEmployerPayEntity being set; the nickname row exists only after a successful
		// load.
		intent.putExtra(Constants.IntentExtra.WITKEY_ID_VALUE, mEmployerPayEntity.getUserId());
		intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.WITKEY_INFO_ACTIVITY);
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the watcher from the DownloadManager singleton so it receives no more updates
		// after this activity is destroyed.
		DownloadManager.getInstance(this).removeObservable(watcher);
	}
}

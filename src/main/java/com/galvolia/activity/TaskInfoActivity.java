/*
 * Shows one task's details: it fetches the task with a GET "AppParticipatTask" request keyed by
 * the task id in the launching intent, then fills a row group, a progress strip, an image list and
 * a voice player from the returned entity. notityDataChanged is the one place that turns the
 * entity into views. It runs after every successful load, including reloads started from the error
 * image or after DescriptionActivity or TurnaroundActivity return OK. The click handlers read the
 * fields that a load sets (entity and finishData), so they rely on a load having succeeded. The
 * voice is played from a local file when one exists; otherwise it is downloaded through
 * DownloadManager, and the watcher plays it once that download reports done.
 */
package com.galvolia.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.baidu.mobstat.StatService;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.adapter.ImageListAdapter;
import com.galvolia.download.DownloadEntity;
import com.galvolia.download.DownloadManager;
import com.galvolia.download.DownloadStatus;
import com.galvolia.download.service.DownloadDataWatcher;
import com.galvolia.entity.PublicEntity;
import com.galvolia.entity.TaskInfoEntity;
import com.galvolia.interfaces.OnRowViewClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.utils.FileUtils;
import com.galvolia.utils.SDCardUtils;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.LinearLayoutListView;
import com.galvolia.views.WheelViewDialog;
import com.galvolia.views.recodeview.VoicePlayView;
import com.galvolia.views.rowview.MessageRowViewEntity;
import com.galvolia.views.rowview.MessageRowViewGroup;
import com.galvolia.views.rowview.RowViewAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 任务详情页
 */
public class TaskInfoActivity extends BaseActivity implements View.OnClickListener, OnRowViewClickListener {
	private LinearLayout ll_normal, ll_difficult;
	private TextView tx_taskinfo_prompt, tx_time, tx_taskinfo_request;
	private TextView tx_leftbutton;
	private RelativeLayout rl_leftbutton, rl_rightbutton;
	private Button btn_addmore;
	/**
	 * Null until the first successful load, and replaced on each reload; every click handler and
	 * row action dereferences it.
	 */
	private TaskInfoEntity entity;
	private VoicePlayView playVoice;
	private LinearLayoutListView list_taskinfo_image;
	private ImageListAdapter adapter;
	private MessageRowViewGroup messageRowViewGroup;
	/**
	 * Rows are added in a fixed order: user, name, price, deadline, task id, people. The code
	 * treats list index 3 and row tag 4 as the deadline row, so adding or reordering rows shifts
	 * both.
	 */
	private ArrayList<MessageRowViewEntity> mRowViewEntities = new ArrayList<MessageRowViewEntity>();
	/**
	 * Deadline string in "yyyy-MM-dd HH:mm" form as the code parses it. It is taken from the
	 * entity on each load and replaced after the server accepts a new deadline, and it seeds the
	 * wheel dialog's starting time.
	 */
	private String finishData;

	// 下载
	private DownloadEntity mDownloadEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.taskinfo_activity, true, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the voice when the activity leaves the foreground so audio does not keep playing
		// behind other screens.
		if (playVoice.isPlaying()) {
			playVoice.stopPlayVoice();
		}
		StatService.onPause(this);
	}

	@Override
	protected void initView() {
		setTitleBarText("任务详情");
		hideTitleRightButton();
		ll_normal = (LinearLayout) findViewById(R.id.ll_normal);
		ll_difficult = (LinearLayout) findViewById(R.id.ll_difficult);
		tx_leftbutton = (TextView) findViewById(R.id.tx_leftbutton);
		tx_taskinfo_prompt = (TextView) findViewById(R.id.tx_taskinfo_prompt);
		messageRowViewGroup = (MessageRowViewGroup) findViewById(R.id.messageRowViewGroup);
		tx_time = (TextView) findViewById(R.id.tx_time);
		rl_leftbutton = (RelativeLayout) findViewById(R.id.rl_leftbutton);
		rl_rightbutton = (RelativeLayout) findViewById(R.id.rl_rightbutton);
		playVoice = (VoicePlayView) findViewById(R.id.voiceplayview);
		list_taskinfo_image = (LinearLayoutListView) findViewById(R.id.list_taskinfo_image);
		tx_taskinfo_request = (TextView) findViewById(R.id.tx_taskinfo_request);
		btn_addmore = (Button) findViewById(R.id.btn_addmore);
		btn_addmore.setOnClickListener(this);
		playVoice.setOnClickListener(this);
		rl_leftbutton.setOnClickListener(this);
		rl_rightbutton.setOnClickListener(this);
		// image_error comes from the base activity; tapping it retries the load.
		image_error.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Only starts the request; the views are filled later, in the success callback.
		doGetTaskInfoData();
	}

	private void downloadVoice() {
		// The id is the task id and the name is the URL tail after the last "/", for example
		// ".../v/abc.amr" gives "abc.amr". playVoice derives the same name, so the saved file is
		// found on the next tap.
		mDownloadEntity = new DownloadEntity();
		mDownloadEntity.setId(String.valueOf(entity.getTaskID()));
		mDownloadEntity.setName(entity.getVoice().substring(entity.getVoice().lastIndexOf("/") + 1));
		mDownloadEntity.setUrl(entity.getVoice());
		mDownloadEntity.setPath(SDCardUtils.getVoiceFileFullName(mDownloadEntity.getName()));
		DownloadManager.getInstance(this).add(mDownloadEntity);
		DownloadManager.getInstance(this).addObservice(watcher);
	}

	private void doGetTaskInfoData() {
		// Frees the old image bitmaps before a reload replaces the adapter.
		if (adapter != null) {
			adapter.recycleBitmap();
		}
		// requestMap is a field shared by every request here, so it is cleared first to keep
		// earlier keys out of this query.
		requestMap.clear();
		requestMap.put("TaskId", getIntent().getStringExtra(Constants.IntentExtra.ITEM_ID_VALUE));
		// Users who are not signed in are sent as "0".
		requestMap.put("UserId", StringUtils.isEmpty(MyApplication.userId) ? "0" : MyApplication.userId);
		requestMap.put("Version", 2);
		Request request = new Request("AppParticipatTask", Request.RequestMethod.GET, requestMap);
		request.setCallBack(new JsonCallBack<TaskInfoEntity>() {

			@Override
			public void onFailure(AppException result) {
				setLoadingFailure();
			}

			@Override
			public void onSuccess(TaskInfoEntity result) {
				// A result of 1 means success; any other value shows the server's message on the
				// failure page.
				if (result.getResult() == 1) {
					hideLoadingPage();
					entity = result;
					// Rows and progress are built before the image adapter is attached.
					notityDataChanged();
					adapter = new ImageListAdapter(TaskInfoActivity.this.getApplicationContext(), result.getImageList());
					list_taskinfo_image.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					setLoadingFailure(result.getMessage());
				}
			}
		}.setReturnClass(TaskInfoEntity.class));
		request.executeForNoDilaog(this);
	}

	/**
	 * 添加新的时间期限
	 */
	private void addDealineTime(final String time) {
		requestMap.clear();
		requestMap.put("UserId", MyApplication.userId);
		requestMap.put("TaskId", entity.getTaskID());
		// The new deadline travels in the "Other" parameter of a publish request for the same task
		// id.
		requestMap.put("Other", time);
		Request request = new Request("AppPublishTask", Request.RequestMethod.POST, requestMap);
		request.setCallBack(new JsonCallBack<PublicEntity>() {

			@Override
			public void onFailure(AppException result) {

			}

			@Override
			public void onSuccess(PublicEntity result) {
				toast(result.getMessage());
				if (result.getResult() == 1) {
					// The row and finishData change only after the server confirms with result 1,
					// and both are set to the formatted time that was sent.
					messageRowViewGroup.getRowViewWithTag(4).setContent(time);
					finishData = time;
				}
			}
		}.setReturnClass(PublicEntity.class));
		request.execute(this);
	}

	protected void notityDataChanged() {
		// Reset from the server on every load, replacing any locally added deadline with whatever
		// the server now returns.
		finishData = entity.getFinishDate();
		mRowViewEntities.clear();
		mRowViewEntities.add(new MessageRowViewEntity(R.drawable.company_information_icon, R.string.taskinfo_user, entity.getNickName(), RowViewAction.account, this));
		mRowViewEntities.add(new MessageRowViewEntity(R.drawable.task_name_icon, R.string.hostedbounty_taskname, entity.getTitle()));
		// TransactionMode 1 shows negotiable price text. Otherwise the reward and trust state are
		// joined, for example 50 and state S give "50元（S)".
		if (entity.getTransactionMode() == 1) {
			// 面议
			mRowViewEntities.add(new MessageRowViewEntity(R.drawable.single_price_icon, R.string.hostedbounty_single2, "面议"));
		} else {
			mRowViewEntities.add(new MessageRowViewEntity(R.drawable.single_price_icon, R.string.hostedbounty_single, entity.getMoneyReward() + "元（" + entity.getTrustState() + ")"));
		}
		mRowViewEntities.add(new MessageRowViewEntity(R.drawable.deadine_icon, R.string.hostedbounty_time, entity.getFinishDate()));
		mRowViewEntities.add(new MessageRowViewEntity(R.drawable.task_number_icon, R.string.taskinfo_taskid, entity.getTaskID() + ""));
		mRowViewEntities.add(new MessageRowViewEntity(R.drawable.num, R.string.taskinfo_peopelenum, entity.getDraftNo() + "人", RowViewAction.people, this));
		// The rows must be initialised and refreshed before the getRowViewWithTag calls below can
		// find them.
		messageRowViewGroup.initData(mRowViewEntities);
		messageRowViewGroup.notityDataChange();

		tx_time.setText(entity.getEndDate());
		tx_taskinfo_request.setText(entity.getDescription());
		if (StringUtils.isEmpty(entity.getVoice())) {
			playVoice.setVisibility(View.GONE);
		} else {
			playVoice.setVisibility(View.VISIBLE);
		}
		if (entity.getAttachmentNo() > 0) {
			tx_taskinfo_prompt.setVisibility(View.VISIBLE);
		}
		// For the task's publisher the left button opens the manuscript list, so its label is
		// switched.
		if (entity.getUserID().equals(MyApplication.userId)) {
			tx_leftbutton.setText(getResources().getString(R.string.witkeymanuscript));
		}
		// The publisher can add description and extend the deadline only while progress is below
		// 2. The action and listener are set on the deadline entry before the refresh so that the
		// row becomes clickable.
		if (entity.getUserID().equals(MyApplication.userId) && entity.getTaskProgress() < 2) {
			btn_addmore.setVisibility(View.VISIBLE);
			mRowViewEntities.get(3).action = RowViewAction.deadline;
			mRowViewEntities.get(3).listener = this;
			messageRowViewGroup.notityDataChange();
			messageRowViewGroup.getRowViewWithTag(4).setRightText(R.string.adddealine);
		} else {
			btn_addmore.setVisibility(View.GONE);
		}
		// Tags 2, 3 and 6 are the name, price and people rows in the order the rows were added.
		messageRowViewGroup.getRowViewWithTag(2).setContentTextColor(getResources().getColor(R.color.text_blue));
		messageRowViewGroup.getRowViewWithTag(3).setContentTextColor(getResources().getColor(R.color.red));
		messageRowViewGroup.getRowViewWithTag(6).setContentTextColor(getResources().getColor(R.color.red));

		setTaskStateView();

		// Every load sets the left button again, so a reload that changes the join state or the
		// progress enables it as well as disabling it.
		if (entity.getIsJoin() == 0 || entity.getIsJoin() == 3 || entity.getIsJoin() == 2 || entity.getTaskProgress() == 6) {
			rl_leftbutton.setBackgroundResource(R.color.text_gray);
			rl_leftbutton.setEnabled(false);
		} else {
			rl_leftbutton.setBackgroundResource(R.color.button_green);
			rl_leftbutton.setEnabled(true);
		}
	}

	/**
	 * 设置普通任务的进度状态
	 */
	private void setTaskStateViewForNormal() {
		ll_normal.setVisibility(View.VISIBLE);
		// Six steps, whose views are found by building ids named "normal_textview0" to
		// "normal_textview5" at runtime.
		TextView[] textView = new TextView[6];
		for (int i = 0; i < 6; i++) {
			int id = getResources().getIdentifier("normal_textview" + i, "id", getPackageName());
			textView[i] = (TextView) findViewById(id);
			// Progress 6 shows only the first step as complete and greys the rest. Otherwise steps
			// up to the progress are complete, the next one is current and later ones are grey;
			// for example, progress 2 marks 0–2 complete, 3 current, and 4–5 grey.
			if (entity.getTaskProgress() == 6) {
				if (i == 0) {
					textView[i].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.complete_icon), null, null);
				} else {
					textView[i].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.complete_icon2), null, null);
				}
			} else {
				if (i <= entity.getTaskProgress()) {
					textView[i].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.complete_icon), null, null);
				} else if (i == entity.getTaskProgress() + 1) {
					textView[i].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.complete_icon1), null, null);
				} else {
					textView[i].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.complete_icon2), null, null);
				}
			}
		}
		if (entity.getTaskProgress() == 5) {
			textView[5].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.complete_icon), null, null);
		}
		// setCompoundDrawables draws with each drawable's own bounds, so the top icon (index 1) is
		// resized to an 18dp square before being set back.
		for (int i = 0; i < 6; i++) {
			Drawable[] drawable = textView[i].getCompoundDrawables();
			drawable[1].setBounds(0, 0, Common.dip2px(getApplicationContext(), 18f), Common.dip2px(getApplicationContext(), 18f));
			textView[i].setCompoundDrawables(drawable[0], drawable[1], drawable[2], drawable[3]);
		}

	}

	/**
	 * 设置困难任务的进度状态
	 */
	private void setTaskStateViewForDifficult() {
		ll_difficult.setVisibility(View.VISIBLE);
		// Same scheme as the normal strip but with seven steps, where progress 7 is the state that
		// greys every step after the first.
		TextView[] textView = new TextView[7];
		for (int i = 0; i < 7; i++) {
			int id = getResources().getIdentifier("difficult_textview" + i, "id", getPackageName());
			textView[i] = (TextView) findViewById(id);
			if (entity.getTaskProgress() == 7) {
				if (i == 0) {
					textView[i].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.complete_icon), null, null);
				} else {
					textView[i].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.complete_icon2), null, null);
				}
			} else {
				if (i <= entity.getTaskProgress()) {
					textView[i].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.complete_icon), null, null);
				} else if (i == entity.getTaskProgress() + 1) {
					textView[i].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.complete_icon1), null, null);
				} else {
					textView[i].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.complete_icon2), null, null);
				}
			}
		}
		if (entity.getTaskProgress() == 6) {
			textView[6].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.complete_icon), null, null);
		}

		for (int i = 0; i < 7; i++) {
			Drawable[] drawable = textView[i].getCompoundDrawables();
			drawable[1].setBounds(0, 0, Common.dip2px(getApplicationContext(), 18f), Common.dip2px(getApplicationContext(), 18f));
			textView[i].setCompoundDrawables(drawable[0], drawable[1], drawable[2], drawable[3]);
		}
	}

	/**
	 * 设置任务进度状态
	 */
	private void setTaskStateView() {
		// 判断类型
		if (entity.getTaskType() == 1 && entity.getTransactionMode() == 0) {
			setTaskStateViewForDifficult();
		} else {
			setTaskStateViewForNormal();
		}
	}

	/**
	 * 播放语音或下载语音
	 */
	private void playVoice() {
		// A tap during playback acts as stop.
		if (playVoice.isPlaying()) {
			playVoice.stopPlayVoice();
			return;
		}
		// When the local file exists and deleteErrorVoice returns true, the voice is downloaded
		// again; when it returns false, the local copy is played.
		if (FileUtils.fileIsExists(SDCardUtils.getVoiceFileFullName(entity.getVoice().substring(entity.getVoice().lastIndexOf("/") + 1)))) {
			if (FileUtils.deleteErrorVoice(SDCardUtils.getVoiceFileFullName(entity.getVoice().substring(entity.getVoice().lastIndexOf("/") + 1)))) {
				downloadVoice();
			} else {
				playVoice.startPlayVoice(SDCardUtils.getVoiceFileFullName(entity.getVoice().substring(entity.getVoice().lastIndexOf("/") + 1)));
			}
		} else {
			downloadVoice();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_error:
			// Shows the loading page again before retrying, because the failure state replaced it.
			showLoadingPage();
			doGetTaskInfoData();
			break;
		case R.id.voiceplayview:
			// 播放或者下载语音
			playVoice();
			break;
		case R.id.btn_addmore:
			// 添加更多描述
			Intent io = new Intent(this, DescriptionActivity.class);
			io.putExtra(Constants.IntentExtra.ID_VALUE, entity.getTaskID());
			startActivityForResult(io, Constants.ActivityType.DESCRIPTION);
			break;
		case R.id.rl_rightbutton:
			// Publishing requires login, so guests are sent to log in and nothing else happens.
			if (!MyApplication.isLogin) {
				startLoginActivity();
				return;
			}
			Intent in = new Intent(this, PublishTaskInfoActivity.class);
			// The new publish screen receives this task's category id.
			in.putExtra(Constants.IntentExtra.CHILDTYPE_VALUE, entity.getCategoryID());
			startActivity(in);
			break;
		case R.id.rl_leftbutton:
			// The publisher goes to the manuscript list. Others open TurnaroundActivity for a
			// result, and an OK result with data reloads this task.
			if (entity.getUserID().equals(MyApplication.userId)) {
				// 悬赏手稿
				Intent intent = new Intent(this, WitkeyManuscriptActivity.class);
				intent.putExtra(Constants.IntentExtra.ID_VALUE, entity.getTaskID());
				intent.putExtra(Constants.IntentExtra.USER_ID_VALUE, entity.getUserID());
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, TurnaroundActivity.class);
				intent.putExtra(Constants.IntentExtra.TASK_ID_VALUE, entity.getTaskID());
				intent.putExtra(Constants.IntentExtra.TASKTYPE_VALUE, entity.getTransactionMode());
				startActivityForResult(intent, Constants.ActivityType.TASKINFO_ACTIVITY);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRowViewClick(RowViewAction action) {
		switch (action) {
		case account:
			// 用户详情
			Intent intent = new Intent(this, DetailsActivity.class);
			intent.putExtra(Constants.IntentExtra.EMPLOYER_ID_VALUE, entity.getUserID());
			intent.putExtra(Constants.IntentExtra.TASK_ID_VALUE, entity.getTaskID());
			intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.EMPLOYER_INFO_ACTIVITY);
			startActivity(intent);
			break;
		case deadline:
			// 时间期限
			WheelViewDialog mWheelViewDialog = new WheelViewDialog(this);
			// The dialog starts at the current deadline, or at the current time if finishData
			// cannot be parsed.
			mWheelViewDialog.showWheelViewDialog(stringToTimeLong(finishData));
			mWheelViewDialog.setOnWheelViewDialgCallBack(new WheelViewDialog.OnWheelViewDialgCallBack() {

				@Override
				public void onSelectWheelViewValue(long timeLong) {
					// Same pattern that stringToTimeLong parses, so a chosen time round-trips into
					// the next dialog.
					SimpleDateFormat p = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					addDealineTime(p.format(new Date(timeLong)));
				}
			});
			mWheelViewDialog.show();
			break;
		case people:
			Intent intent2 = new Intent(this, WitkeyManuscriptActivity.class);
			intent2.putExtra(Constants.IntentExtra.ID_VALUE, entity.getTaskID());
			intent2.putExtra(Constants.IntentExtra.USER_ID_VALUE, entity.getUserID());
			intent2.putExtra(Constants.IntentExtra.TASKTYPE_VALUE, entity.getTransactionMode());
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm" into epoch milliseconds; text in any other format throws
	 * ParseException, and the current time is returned instead.
	 */
	private long stringToTimeLong(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long time = 0L;
		try {
			Date date = sdf.parse(format);
			time = date.getTime();
		} catch (ParseException e) {
			time = new Date().getTime();
		}
		return time;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the description editor and the turnaround screen trigger a reload, and only when
		// they return OK with a non-null intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.ActivityType.DESCRIPTION:
			case Constants.ActivityType.TASKINFO_ACTIVITY:
				if (data != null) {
					doGetTaskInfoData();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.recycleBitmap();
		}
		if (playVoice.isPlaying()) {
			playVoice.stopPlayVoice();
		}
		// Unregisters the watcher so that download callbacks no longer reach this destroyed
		// activity's views.
		DownloadManager.getInstance(this).removeObservable(watcher);
	}

	/**
	 * Receives the whole download map on each change and reacts only to entries whose name equals
	 * the last queued voice: done starts playback from that entry's path, and netError shows a
	 * failure toast.
	 */
	private DownloadDataWatcher watcher = new DownloadDataWatcher() {

		@Override
		public void onDataChanged(HashMap<String, DownloadEntity> mDownloadEntities) {
			for (Map.Entry<String, DownloadEntity> entry : mDownloadEntities.entrySet()) {
				if (entry.getValue().getName().equals(mDownloadEntity.getName()) && entry.getValue().getStatus() == DownloadStatus.done) {
					playVoice.startPlayVoice(entry.getValue().getPath());
				} else if (entry.getValue().getName().equals(mDownloadEntity.getName()) && entry.getValue().getStatus() == DownloadStatus.netError) {
					toast("下载失败");
				}
			}
		}
	};
}

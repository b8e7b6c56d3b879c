/*
 * Loads one task's details from "AppParticipatTask" using the task id from the intent and the
 * logged-in user id. It then fills the info rows, texts, image list and voice player. The reviewer
 * can throw, claim or close the task; each choice posts to "AppTaskType" with type 0, 1 or 2, and
 * the screen finishes when the server returns 1. Voice playback uses a cached local file when one
 * is usable. Otherwise it queues a download with DownloadManager, and the registered watcher
 * starts playback when that download reports done. entity is set only by a successful load, and
 * the voice, row-click and download code all read it.
 */
package com.galvolia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.AppException;
import com.MyApplication;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.adapter.ImageListAdapter;
import com.galvolia.download.DownloadEntity;
import com.galvolia.download.DownloadManager;
import com.galvolia.download.DownloadStatus;
import com.galvolia.download.service.DownloadDataWatcher;
import com.galvolia.entity.PublicEntity;
import com.galvolia.entity.TaskInfoEntity;
import com.galvolia.interfaces.DialogOnClickListener;
import com.galvolia.interfaces.OnRowViewClickListener;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Common;
import com.galvolia.utils.Constants;
import com.galvolia.utils.FileUtils;
import com.galvolia.utils.SDCardUtils;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.CenterDialog;
import com.galvolia.views.LinearLayoutListView;
import com.galvolia.views.ReviewReasonDialog;
import com.galvolia.views.recodeview.VoicePlayView;
import com.galvolia.views.rowview.MessageRowViewEntity;
import com.galvolia.views.rowview.MessageRowViewGroup;
import com.galvolia.views.rowview.RowViewAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 查看审核得任务详情
 */
public class ReviewTaskInfoActivity extends BaseActivity implements View.OnClickListener, OnRowViewClickListener {
    private Button btn_throw, btn_claim, btn_close;
    private TextView tx_taskinfo_prompt, tx_time, tx_taskinfo_request;
    private MessageRowViewGroup messageRowViewGroup;
    /**
     * Rebuilt from scratch on every notityDataChanged call, so repeated loads do not stack rows.
     */
    private ArrayList<MessageRowViewEntity> mRowViewEntities = new ArrayList<MessageRowViewEntity>();
    private VoicePlayView playVoice;
    private TaskInfoEntity entity;
    private LinearLayoutListView list_taskinfo_image;
    private ImageListAdapter adapter;
    /**
     * The download in progress for this task's voice; the watcher matches incoming entries against
     * its name.
     */
    private DownloadEntity mDownloadEntity;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected void setContentView() {
        setContentView(R.layout.reviewtaskinfo_activity, true, true);
    }

    @Override protected void initView() {
        setTitleBarText("任务详情");
        hideTitleRightButton();
        btn_throw = (Button) findViewById(R.id.btn_throw);
        btn_claim = (Button) findViewById(R.id.btn_claim);
        btn_close = (Button) findViewById(R.id.btn_close);
        tx_taskinfo_prompt = (TextView) findViewById(R.id.tx_taskinfo_prompt);
        messageRowViewGroup = (MessageRowViewGroup) findViewById(R.id.messageRowViewGroup);
        tx_time = (TextView) findViewById(R.id.tx_time);
        playVoice = (VoicePlayView) findViewById(R.id.voiceplayview);
        list_taskinfo_image = (LinearLayoutListView) findViewById(R.id.list_taskinfo_image);
        tx_taskinfo_request = (TextView) findViewById(R.id.tx_taskinfo_request);
        btn_close.setOnClickListener(this);
        btn_claim.setOnClickListener(this);
        btn_throw.setOnClickListener(this);
        image_error.setOnClickListener(this);
        playVoice.setOnClickListener(this);
    }

    @Override protected void initData() {
        doGetTaskInfoData();
    }

    /** 下载音频文件 */
    private void downloadVoice() {
        mDownloadEntity = new DownloadEntity();
        mDownloadEntity.setId(entity.getTaskID() + "");
        // The file name is everything after the last '/' of the voice URL, for example "v/123.amr"
        // gives "123.amr". Without a '/', lastIndexOf returns -1 and the whole string is used.
        mDownloadEntity.setName(entity.getVoice().substring(entity.getVoice().lastIndexOf("/") + 1));
        mDownloadEntity.setUrl(entity.getVoice());
        // Uses the same path that playVoice checks, so a finished download is found as a cached
        // file the next time.
        mDownloadEntity.setPath(SDCardUtils.getVoiceFileFullName(mDownloadEntity.getName()));
        DownloadManager.getInstance(this).add(mDownloadEntity);
        // The watcher stays registered until onDestroy removes it.
        DownloadManager.getInstance(this).addObservice(watcher);
    }

    /**
     * 获取任务详情
     */
    private void doGetTaskInfoData() {
        // The previous adapter's bitmaps are released before reloading, because a successful load
        // replaces the adapter with a new one.
        if (adapter != null) {
            adapter.recycleBitmap();
        }
        requestMap.clear();
        requestMap.put("TaskId", getIntent().getStringExtra(Constants.IntentExtra.ITEM_ID_VALUE));
        // A missing login is sent as user id "0" so the request still goes out.
        requestMap.put("UserId", StringUtils.isEmpty(MyApplication.userId) ? "0" : MyApplication.userId);
        requestMap.put("Version", 2);
        Request request = new Request("AppParticipatTask", Request.RequestMethod.GET, requestMap);
        request.setCallBack(new JsonCallBack<TaskInfoEntity>() {
            @Override public void onFailure(AppException ex) {
                setLoadingFailure();
            }

            @Override public void onSuccess(TaskInfoEntity result) {
                if (result.getResult() == 1) {
                    hideLoadingPage();
                    entity = result;
                    // Rows and texts are filled before the image adapter is built;
                    // notityDataChanged does not touch the image list.
                    notityDataChanged();
                    adapter = new ImageListAdapter(getApplicationContext(), result.getImageList());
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
     * 刷新界面
     * @Title: notityDataChanged
     * @return: void
     */
    protected void notityDataChanged() {
        mRowViewEntities.clear();
        mRowViewEntities.add(new MessageRowViewEntity(R.drawable.company_information_icon, R.string.taskinfo_user,
                entity.getNickName(), RowViewAction.account, this));
        mRowViewEntities.add(new MessageRowViewEntity(R.drawable.task_name_icon, R.string.hostedbounty_taskname, entity
                .getTitle()));
        // Transaction mode 1 shows the fixed negotiable label instead of a price. Otherwise, for
        // example, a reward of 50 with trust state S shows "50元（S)".
        if (entity.getTransactionMode() == 1) {
            mRowViewEntities.add(new MessageRowViewEntity(R.drawable.single_price_icon, R.string.hostedbounty_single2,
                    "面议"));
        } else {
            mRowViewEntities.add(new MessageRowViewEntity(R.drawable.single_price_icon, R.string.hostedbounty_single, entity.getMoneyReward()
                    + "元（" + entity.getTrustState() + ")"));
        }
        mRowViewEntities.add(new MessageRowViewEntity(R.drawable.deadine_icon, R.string.hostedbounty_time, entity.getFinishDate()));
        mRowViewEntities.add(new MessageRowViewEntity(R.drawable.task_number_icon, R.string.taskinfo_taskid, entity.getTaskID() + ""));
        messageRowViewGroup.initData(mRowViewEntities);
        messageRowViewGroup.notityDataChange();
        tx_time.setText(entity.getEndDate());
        tx_taskinfo_request.setText(entity.getDescription());
        if (StringUtils.isEmpty(entity.getVoice())) {
            playVoice.setVisibility(View.GONE);
        } else {
            playVoice.setVisibility(View.VISIBLE);
        }
        // The prompt is only ever made visible here; while there are no attachments it keeps
        // whatever visibility the layout gives it.
        if (entity.getAttachmentNo() > 0) {
            tx_taskinfo_prompt.setVisibility(View.VISIBLE);
        }
        // This runs after initData and notityDataChange, so the rows recolored are the ones just
        // built from entity.
        messageRowViewGroup.getRowViewWithTag(2).setContentTextColor(getResources().getColor(R.color.text_blue));
        messageRowViewGroup.getRowViewWithTag(3).setContentTextColor(getResources().getColor(R.color.red));

        setTaskStateView();
    }

    private void setTaskStateView() {
        // Views textview0 to textview6 are looked up by resource name at runtime. Each must exist
        // and have a top compound drawable (index 1); it is sized to an 18dp square.
        // setCompoundDrawables keeps these explicit bounds.
        TextView[] textView = new TextView[7];
        for (int i = 0; i < 7; i++) {
            textView[i] = (TextView) findViewById(getResources().getIdentifier("textview" + i, "id", getPackageName()));
            Drawable[] drawable = textView[i].getCompoundDrawables();
            drawable[1].setBounds(0, 0, Common.dip2px(getApplicationContext(), 18), Common.dip2px(getApplicationContext(), 18));
            textView[i].setCompoundDrawables(drawable[0], drawable[1], drawable[2], drawable[3]);
        }
    }

    private DownloadDataWatcher watcher = new DownloadDataWatcher() {
        // Receives the whole download map on each change and acts only on the entry whose file
        // name matches mDownloadEntity. A done entry starts playback from its path; a netError
        // entry shows a toast.
        @Override public void onDataChanged(HashMap<String, DownloadEntity> mDownloadEntities) {
            for (Map.Entry<String, DownloadEntity> entry : mDownloadEntities.entrySet()) {
                if (entry.getValue().getName().equals(mDownloadEntity.getName()) && entry.getValue().getStatus() == DownloadStatus.done) {
                    playVoice.startPlayVoice(entry.getValue().getPath());
                } else if (entry.getValue().getName().equals(mDownloadEntity.getName()) && entry.getValue().getStatus() == DownloadStatus.netError) {
                    toast("下载失败");
                }
            }
        }
    };

    /**
     * 播放声音
     */
    private void playVoice() {
        // The voice view toggles: a tap while playing stops playback instead of restarting it.
        if (playVoice.isPlaying()) {
            playVoice.stopPlayVoice();
        } else {
            // When the cached file exists, deleteErrorVoice decides the branch: true leads to a
            // fresh download, false plays the cached file.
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
    }

    @Override public void onRowViewClick(RowViewAction action) {
        switch (action) {
            // Only the publisher row is built with the account action in notityDataChanged; it
            // opens the employer details for this task.
            case account:
                Intent intent = new Intent(this, DetailsActivity.class);
                intent.putExtra(Constants.IntentExtra.EMPLOYER_ID_VALUE, entity.getUserID());
                intent.putExtra(Constants.IntentExtra.TASK_ID_VALUE, entity.getTaskID());
                intent.putExtra(Constants.IntentExtra.ACTIVITY_TYPE, Constants.ActivityType.EMPLOYER_INFO_ACTIVITY);
                startActivity(intent);
                break;
            case people:
                Intent intent1 = new Intent(this, WitkeyManuscriptActivity.class);
                intent1.putExtra(Constants.IntentExtra.ID_VALUE, entity.getTaskID());
                intent1.putExtra(Constants.IntentExtra.USER_ID_VALUE, entity.getUserID());
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_error:
                showLoadingPage();
                doGetTaskInfoData();
                break;
            case R.id.voiceplayview:
                playVoice();
                break;
            /** 抛出任务 */
            case R.id.btn_throw:
                // The last argument becomes the review type: 0 throws the task, 1 claims it. It is
                // sent only after the dialog's left button is pressed.
                showDialog("是否抛出任务？", "抛出", 0);
                break;
            /** 认领任务 */
            case R.id.btn_claim:
                showDialog("是否认领任务？", "认领", 1);
                break;
            /** 关闭 */
            case R.id.btn_close:
                // Closing asks for a reason first; the chosen reason id and the typed text become
                // CloseWhy and CloseMark of a type 2 request.
                ReviewReasonDialog dialog = new ReviewReasonDialog(this, new ReviewReasonDialog.OnReasonDialogCallBack() {
                    @Override public void rightButtonCallBack() {
                    }

                    @Override public void leftButtonCallBack(int reasonId, String edittext) {
                        reviewTask(2, reasonId + "", edittext);
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /** 显示提交框 */
    private void showDialog(String content, String leftBtn, final int type) {
        CenterDialog dialog = new CenterDialog(this, new DialogOnClickListener() {
            @Override public void onClickRightBtn(Dialog dialog) {
                dialog.dismiss();
            }

            @Override public void onClickLeftBtn(Dialog dialog) {
                dialog.dismiss();
                // Throw and claim carry no close reason, so both close fields are sent empty.
                reviewTask(type, "", "");
            }
        });
        dialog.doSetDialog(dialog, "提示", content, leftBtn, "取消");
        dialog.show();
    }

    /**
     * 审核任务 抛出,认领,关闭任务
     * @Title: reviewTask
     * @param type    0 抛出; 1 认领; 2 关闭
     * @param closeWhy
     * @param closeMark
     * @return: void
     */
    private void reviewTask(int type, String closeWhy, String closeMark) {
        requestMap.clear();
        requestMap.put("TaskId", getIntent().getStringExtra(Constants.IntentExtra.ITEM_ID_VALUE));
        // Unlike the detail load, no "0" is put in place of an empty user id here.
        requestMap.put("UserId", MyApplication.userId);
        requestMap.put("Type", type);
        requestMap.put("CloseWhy", closeWhy);
        requestMap.put("CloseMark", closeMark);
        Request request = new Request("AppTaskType", Request.RequestMethod.POST, requestMap);
        request.setCallBack(new JsonCallBack<PublicEntity>() {
            @Override public void onFailure(AppException ex) {
            }

            @Override public void onSuccess(PublicEntity result) {
                // The server message is shown for every response, and the screen closes only when
                // the result is 1; a failed request does nothing.
                toast(result.getMessage());
                if (result.getResult() == 1) {
                    finish();
                }
            }
        }.setReturnClass(PublicEntity.class));
        request.execute(this);
    }

    /**
     * Teardown releases image bitmaps, stops any playing voice and unregisters the download
     * watcher so it no longer calls into this activity.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.recycleBitmap();
        }
        if (playVoice.isPlaying()) {
            playVoice.stopPlayVoice();
        }
        DownloadManager.getInstance(this).removeObservable(watcher);
    }
}

/*
 * Shows details of one manuscript fetched by the ID_VALUE extra: its text, an attachment prompt, a
 * list of images and an optional voice clip. doGetTaskInfo stores the reply in entity and
 * notifyDataChanged fills the views from it. Tapping the voice view toggles playback; when no
 * usable local copy exists the clip is queued on DownloadManager, and the watcher starts playback
 * once that download reports done. Playback stops on pause and on destroy, where the watcher is
 * also unregistered and the image adapter's bitmaps are recycled.
 */
package com.galvolia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.AppException;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;
import com.galvolia.adapter.ImageListAdapter;
import com.galvolia.download.DownloadEntity;
import com.galvolia.download.DownloadManager;
import com.galvolia.download.DownloadStatus;
import com.galvolia.download.service.DownloadDataWatcher;
import com.galvolia.entity.ManuscriptInfoEntity;
import com.galvolia.net.Request;
import com.galvolia.net.callback.JsonCallBack;
import com.galvolia.utils.Constants;
import com.galvolia.utils.FileUtils;
import com.galvolia.utils.SDCardUtils;
import com.galvolia.utils.StringUtils;
import com.galvolia.views.LinearLayoutListView;
import com.galvolia.views.recodeview.VoicePlayView;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all")
public class TaskInfoMoreActivity extends BaseActivity implements View.OnClickListener {


    private VoicePlayView playVoice;
    private LinearLayoutListView list_taskinfo_image;
    private ImageListAdapter adapter;
    /**
     * Last successful reply; null until the first fetch succeeds, and the voice handling reads it,
     * so it must be set before playVoice or downloadVoice runs.
     */
    private ManuscriptInfoEntity entity;
    private TextView tx_taskinfo_request, tx_taskinfo_prompt;

    /**
     * The download most recently queued; the watcher matches manager entries against its name, so
     * it must be set before the watcher is registered.
     */
    private DownloadEntity mDownloadEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.taskinfomore_activity, true, true);
    }

    @Override
    protected void initView() {
        setTitleBarText("稿件详情");
        hideTitleRightButton();
        playVoice = (VoicePlayView) findViewById(R.id.voiceplayview);
        list_taskinfo_image = (LinearLayoutListView) findViewById(R.id.list_taskinfo_image);
        tx_taskinfo_request = (TextView) findViewById(R.id.tx_taskinfo_request);
        tx_taskinfo_prompt = (TextView) findViewById(R.id.tx_taskinfo_prompt);
        playVoice.setOnClickListener(this);
        image_error.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        doGetTaskInfo();
    }

    private void doGetTaskInfo() {
        requestMap.clear();
        requestMap.put("DraftID", getIntent().getStringExtra(Constants.IntentExtra.ID_VALUE));
        Request request = new Request("AppDraft", Request.RequestMethod.GET, requestMap);
        request.setCallBack(new JsonCallBack<ManuscriptInfoEntity>() {
            @Override
            public void onFailure(AppException result) {
                setLoadingFailure();
            }

            @Override
            public void onSuccess(ManuscriptInfoEntity result) {
                // 1 means success; only then is entity replaced and the views refreshed.
                if (result.getResult() == 1) {
                    entity = result;
                    notifyDataChanged();
                    hideLoadingPage();
                } else {
                    setLoadingFailure(result.getMessage());
                }
            }
        }.setReturnClass(ManuscriptInfoEntity.class));
        request.executeForNoDilaog(this);
    }

    private void notifyDataChanged() {
        tx_taskinfo_request.setText(entity.getContent());
        // The voice control is shown only when the reply carries a non-empty voice URL.
        if (StringUtils.isEmpty(entity.getVoice())) {
            playVoice.setVisibility(View.GONE);
        } else {
            playVoice.setVisibility(View.VISIBLE);
        }
        // The prompt is made visible only when the attachment count is above zero.
        if (entity.getAttachmentNo()>0) {
            tx_taskinfo_prompt.setVisibility(View.VISIBLE);
        }
        // The adapter is kept in a field so onDestroy can recycle its bitmaps.
        adapter = new ImageListAdapter(getApplicationContext(), entity.getImageList());
        list_taskinfo_image.setAdapter(adapter);
    }

    private void downloadVoice() {
        mDownloadEntity = new DownloadEntity();
        mDownloadEntity.setId(getIntent().getStringExtra(Constants.IntentExtra.ID_VALUE));
        // The file name is the part of the voice URL after the last slash, for example
        // ".../voice/abc.amr" gives "abc.amr"; with no slash, lastIndexOf returns -1 and the whole
        // string is used.
        mDownloadEntity.setName(entity.getVoice().substring(entity.getVoice().lastIndexOf("/") + 1));
        mDownloadEntity.setUrl(entity.getVoice());
        // The local path is built from the same name that playVoice checks, so a finished download
        // is found on the next tap.
        mDownloadEntity.setPath(SDCardUtils.getVoiceFileFullName(mDownloadEntity.getName()));
        DownloadManager.getInstance(this).add(mDownloadEntity);
        // The watcher is registered after mDownloadEntity is set, so its name comparison always
        // has an entity to compare against.
        DownloadManager.getInstance(this).addObservice(watcher);
    }

    private void playVoice() {
        // A tap while the clip is playing acts as stop.
        if (playVoice.isPlaying()) {
            playVoice.stopPlayVoice();
        } else {
            // The local copy's path derives from the URL's last segment, exactly as in
            // downloadVoice.
            if (FileUtils.fileIsExists(SDCardUtils.getVoiceFileFullName(entity.getVoice().substring(entity.getVoice().lastIndexOf("/") + 1)))) {
                // When deleteErrorVoice returns true the local file is treated as removed and
                // downloaded again; false means the existing file is played.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_error:
                showLoadingPage();
                doGetTaskInfo();
                break;
            case R.id.voiceplayview:
                playVoice();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground.
        if (playVoice.isPlaying()) {
            playVoice.stopPlayVoice();
        }
    }

    private DownloadDataWatcher watcher = new DownloadDataWatcher() {

        @Override
        public void onDataChanged(HashMap<String, DownloadEntity> mDownloadEntities) {

            for (Map.Entry<String, DownloadEntity> entry : mDownloadEntities.entrySet()) {
                // Each entry whose name equals the current download's name is checked: done plays
                // from its stored path, netError shows a toast, and other statuses are ignored.
                if (entry.getValue().getName().equals(mDownloadEntity.getName()) && entry.getValue().getStatus() == DownloadStatus.done) {
                    playVoice.startPlayVoice(entry.getValue().getPath());
                } else if (entry.getValue().getName().equals(mDownloadEntity.getName()) && entry.getValue().getStatus() == DownloadStatus.netError) {
                    toast("下载失败");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.recycleBitmap();
        }
        if (playVoice.isPlaying()) {
            playVoice.stopPlayVoice();
        }
        // Unregisters the watcher so the manager stops calling back into this destroyed activity.
        DownloadManager.getInstance(this).removeObservable(watcher);
    }
}

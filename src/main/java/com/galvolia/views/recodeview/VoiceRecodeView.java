/*
 * Turns a button into a voice recorder control. A click opens a dialog when storage is present.
 * The dialog's right button first starts and then completes a recording, and its left button
 * cancels. RECODE_STATE moves from RECORD_NO through RECORD_ING to RECODE_ED, and showVoiceDialog
 * resets it to RECORD_NO on each open. While recording, a background thread polls the recorder
 * every 200 ms and posts to imgHandle, which updates the dialog's level image and elapsed seconds.
 * Each start, cancel and complete is reported to the listener with the current file path.
 */
package com.galvolia.views.recodeview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.galvolia.R;
import com.galvolia.interfaces.DialogOnClickListener;
import com.galvolia.interfaces.OnVoiceStatusListener;
import com.galvolia.utils.Common;
import com.galvolia.utils.SDCardUtils;
import com.galvolia.utils.ToastUtil;

import java.io.IOException;
import java.util.Date;

public class VoiceRecodeView extends Button implements View.OnClickListener, DialogOnClickListener {

	private Context context;
	private String fileName;
	private Thread recordThread;
	private OnVoiceStatusListener listener;
	/**
	 * A new recorder is created on every start; stop is called on it only while the state is
	 * RECORD_ING.
	 */
	private AudioRecorder ar = null;

	private final int RECORD_NO = 0; // 不在录音
	private final int RECORD_ING = 1; // 正在录音
	private final int RECODE_ED = 2; // 录音完成
	private final int RECODE_CANCLE = 3; // 取消录音
	/**
	 * Read by the polling thread to know when to stop, and by onClickRightBtn to choose between
	 * starting and completing.
	 */
	private int RECODE_STATE = RECORD_NO; // 录音的状态
	private float recodeTime = 0.0f; // 录音的时间
	private double voiceValue = 0.0;
	private final int MAX_TIME = 60;
	private final int MIX_TIME = 2;
	private VoiceDialog voiceDialog = null;

	public VoiceRecodeView(Context context) {
		super(context);
		init(context);
	}

	public VoiceRecodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VoiceRecodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setOnClickListener(this);

		Drawable[] drawable = getCompoundDrawables();
		// Requires a left compound drawable, for example one set in layout XML; it is resized to
		// 20x20 dp before being reapplied.
		drawable[0].setBounds(0, 0, Common.dip2px(context, 20), Common.dip2px(context, 20));
		setCompoundDrawables(drawable[0], drawable[1], drawable[2], drawable[3]);
	}

	public void setOnVoiceStatusListener(OnVoiceStatusListener listener) {
		this.listener = listener;
	}

	public int getVoiceTime() {
		return (int) recodeTime;
	}

	public String getPath() {
		return SDCardUtils.getVoiceFileFullName(fileName);
	}

	public void mythread() {

		recordThread = new Thread(ImgThread);

		recordThread.start();

	}

	// 设置dialog显示的一些图片

	private Runnable ImgThread = new Runnable() {

		@Override
		public void run() {

			// Loops while the state stays RECORD_ING; after five sleeps recodeTime is about 1.0,
			// and both the dialog and getVoiceTime truncate it, so 1.8 seconds reads as 1.
			recodeTime = 0.0f;

			while (RECODE_STATE == RECORD_ING) {

				try {
					Thread.sleep(200);
					recodeTime += 0.2;
					// 正在录音时更新音量
					if (RECODE_STATE == RECORD_ING) {
						// The latest amplitude is kept in a field so the handler can read it when
						// the message arrives.
						voiceValue = ar.getAmplitude();
						imgHandle.sendEmptyMessage(1);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}

	};

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the view, so updates
	 * posted from the polling thread run there.
	 */
	Handler imgHandle = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (voiceDialog != null && voiceDialog.isShowing()) {
					voiceDialog.setDialogImage(voiceValue);
					voiceDialog.setVoiceTime((int) recodeTime + "");
				}
				break;

			}
		};
	};

	private void showVoiceDialog() {
		if (voiceDialog == null) {
			voiceDialog = new VoiceDialog(context, this);
		}
		voiceDialog.show();
		// Reset on every open so the next right-button press starts a fresh recording, even after
		// an earlier cancel or completion.
		RECODE_STATE = RECORD_NO;
		voiceDialog.setViewText(R.string.recode_end);
		voiceDialog.showRecordingView();
	}

	public boolean isVoiceDialogShowing() {
		if (voiceDialog != null && voiceDialog.isShowing()) {
			return true;
		}
		return false;
	}

	private void startRecode() {
		// Named by the current time in milliseconds; getPath resolves this name to a full path
		// through SDCardUtils.
		fileName = new Date().getTime() + ".amr";
		RECODE_STATE = RECORD_ING;
		// The listener is used without a null check here and in cancel and complete, so
		// setOnVoiceStatusListener must be called before the dialog buttons are used.
		listener.onVoiceStatusChanged(VoiceViewAction.start, getPath());
		ar = new AudioRecorder();
		voiceDialog.setViewText(R.string.recode_ing);
		try {
			ar.start(fileName);
			mythread();
		} catch (IOException e) {
			e.printStackTrace();
			if (voiceDialog != null) {
				voiceDialog.dismiss();
			}
			ToastUtil.showToast(context, "没有SDCard，无法录音!");
			// The recorder that failed to start is let go of, and the listener hears the cancel.
			ar.cancle();
			listener.onVoiceStatusChanged(VoiceViewAction.cancle, getPath());
		}
	}

	private void cancleRecode() {
		if (RECODE_STATE == RECORD_ING) {
			ar.stop();
			voiceValue = 0.0;
		}
		// Set even if recording never started, so a later right press does nothing until the
		// dialog is shown again.
		RECODE_STATE = RECODE_ED;
		// 把dialog隐藏掉
		voiceDialog.dismiss();
		listener.onVoiceStatusChanged(VoiceViewAction.cancle, getPath());
	}

	private void completeRecode() {
		if (RECODE_STATE == RECORD_ING) {
			// 停止录音
			ar.stop();
			voiceValue = 0.0;
		}

		RECODE_STATE = RECODE_ED;
		// 把dialog隐藏掉
		voiceDialog.dismiss();
		listener.onVoiceStatusChanged(VoiceViewAction.complete, getPath());
	}

	float downX = 0;
	float moveX = 0;
	float downY = 0;
	float moveY = 0;

	@Override
	public void onClick(View v) {
		if (SDCardUtils.ifExistCard()) {
			showVoiceDialog();
		} else {
			ToastUtil.showToast(context, "没有SDCard，无法录音!");
		}
	}

	@Override
	public void onClickLeftBtn(Dialog dialog) {
		cancleRecode();
	}

	@Override
	public void onClickRightBtn(Dialog dialog) {
		// In RECODE_ED or RECODE_CANCLE the press is ignored.
		if (RECODE_STATE == RECORD_NO) {
			startRecode();
		} else if (RECODE_STATE == RECORD_ING) {
			completeRecode();
		}
	}

}

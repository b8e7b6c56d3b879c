/*
 * A Button that shows a recording's length, plays a sound file through MediaPlayer and deletes its
 * file on a long click. playState, mediaPlayer and time are shared: playback swaps the label to a
 * playing text, and both stopPlayVoice and the completion listener put back the saved time label.
 * setVoieTime should therefore run before playback, so there is a label to restore.
 */
package com.galvolia.views.recodeview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.galvolia.utils.Common;
import com.galvolia.utils.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 *播放语音
 *  
 */
public class VoicePlayView extends Button implements View.OnLongClickListener {
	/**当前播放状态*/
	private boolean playState = false; 
	/**播放器*/
	private MediaPlayer mediaPlayer;
	private String time;
	/**录音文件*/
	private String path;
	
	public VoicePlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public VoicePlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public VoicePlayView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setOnLongClickListener(this);
		Drawable[] drawable = getCompoundDrawables();
		// getCompoundDrawables returns left, top, right and bottom; the left drawable from the
		// layout is resized to a 20 dp square and reapplied, and setCompoundDrawables uses exactly
		// these bounds.
		drawable[0].setBounds(0, 0, Common.dip2px(context, 20),Common.dip2px(context, 20));
		setCompoundDrawables(drawable[0], drawable[1], drawable[2], drawable[3]);
	}
	
	/**
	 * 开始播放录音
	 * @param url
	 */
	public void startPlayVoice(String url) {
		System.out.println("播放录音地址~~"+url);
		// A call while playing is ignored. A fresh player is built for each play, and playState
		// turns true only after start succeeds, so any caught exception leaves it false for the
		// check below.
		if(!isPlaying()) {
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();
				mediaPlayer.start();
				setPlayingView();
				playState = true;
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// The finished player is released here, while the mediaPlayer field still
						// refers to it; stopPlayVoice reaches it only while playState is true, and
						// that is now false.
						if(playState) {
							playState = false;
							setText(time);
						}
						mp.release();
					}
				});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A clip that could not be opened or prepared lets go of its player and says so.
			if(!playState) {
				mediaPlayer.release();
				ToastUtil.showToast(getContext(), "播放失败");
			}
		}
	}
	
	/**
	 * 当前是否播放状态
	 * @return
	 */
	public boolean isPlaying() {
		return playState;
	}
	
	/**
	 * 停止播放录音
	 */
	public void stopPlayVoice() {
		// Stops and releases only a live player; the flag is cleared in every case.
		if(isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			setText(time);
		}
		playState = false;
	}
	
	/**
	 * 删除录音
	 */
	public void delectVoiceFile() {
		// Targets the recording given by setVoicePath; a view that only plays has none.
		if(path == null) {
			return;
		}
		File file = new File(path);
		if(file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * 设置录音文件
	 * @param path
	 */
	public void setVoicePath(String path) {
		this.path = path;
	}
	
	/**
	 * 显示录音
	 * @param time
	 */
	public void setVoieTime(String time) {
		setVisibility(View.VISIBLE);
		// Twelve leading spaces and a ″ mark are added, so "5" becomes "            5″"; this
		// string is kept to restore the label after playback.
		this.time = "            "+time+"″";
		setText(this.time);
	}
	
	/**
	 * 播放时界面显示的内容
	 */
	private void setPlayingView() {
		setText("正在播放");
	}

	@Override
	public boolean onLongClick(View view) {
		// Deletes the file, then hides the view; returning true consumes the long press.
		delectVoiceFile();
		setVisibility(View.GONE);
		return true;
	}
	
	public boolean isShowing() {
		return getVisibility()==View.VISIBLE;
	}
}

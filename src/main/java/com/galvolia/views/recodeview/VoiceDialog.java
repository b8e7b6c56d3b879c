/*
 * Shows a fixed, centred recording dialog and reports its two taps to a DialogOnClickListener. The
 * constructor inflates the layout, sizes the window and lets init wire the left and right image
 * buttons back to onClick. Tapping the right button flips a private recording flag and its image
 * before the listener is told. The caller drives the display while recording: showRecordingView
 * resets it, then repeated setVoiceTime and setDialogImage calls update the seconds label and the
 * level image.
 */
package com.galvolia.views.recodeview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.interfaces.DialogOnClickListener;
import com.galvolia.utils.Common;

/**
 * 录音对话框
 * 
 */
public class VoiceDialog extends Dialog implements View.OnClickListener {
	/**是否在录音*/
	private boolean isRecoding = false;
	/**上下文对象*/
	private Context context;
	/**点击事件接口*/
	private DialogOnClickListener mDialogOnClickListener;
	/**按钮内显示的内容*/
	private TextView tx_voice;
	/**按钮上的图片*/
	private ImageView img_voice;
	
	/**
	 * The two tap targets wired in init; image_right also shows whether a recording is under way.
	 */
	private ImageView image_left,image_right;
	
	private TextView voice_time ;
	
	/**
	 * 构造方法
	 * @param context
	 * @param listener
	 */
	public VoiceDialog(Context context,DialogOnClickListener listener) {
		// Turning off both cancel paths means the back key and outside touches do nothing, so the
		// dialog closes only when code dismisses it.
		super(context, R.style.NewDialog);
		this.context = context;
		this.mDialogOnClickListener = listener;
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		View view = LayoutInflater.from(context).inflate(
				R.layout.voicedialog, null);
		setContentView(view);
		Window window = getWindow();
	
		WindowManager.LayoutParams params = window.getAttributes();
		// The context is cast to Activity here, so the dialog must be built with an Activity.
		// Multiplying before dividing keeps integer precision: a 1080 px wide screen gives
		// 1080*2/3 = 720 px, and 1081 px gives 2162/3 = 720.
		params.width =  Common.doGetDisplayMetrics(((Activity) this.context).getWindowManager()).widthPixels*2/3;
		params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.CENTER);
		window.setAttributes(params);
		init(view);
	}
	
	/**
	 * 初始化
	 * @param view
	 */
	private void init(View view) {
		// Runs after setContentView in the constructor, so every lookup finds its id inside the
		// inflated voicedialog layout.
		img_voice = (ImageView)view.findViewById(R.id.img_voice);
		tx_voice = (TextView)view.findViewById(R.id.tx_voice);
		voice_time = (TextView)view.findViewById(R.id.voice_time);
		image_left = (ImageView)view.findViewById(R.id.image_left);
		image_right = (ImageView)view.findViewById(R.id.image_right);
		image_left.setOnClickListener(this);
		image_right.setOnClickListener(this);
	}
	
	
	/**
	 * 显示录音界面
	 */
	public void showRecordingView() {
		// Starts each recording at the lowest level image and a zero-second label.
		img_voice.setImageResource(R.drawable.record_animate_01);
		voice_time.setText(0+"秒");
	}
	/**
	 * 用户给定id显示文本
	 * @param id
	 */
	public void setViewText(int id) {
		// The id must name a string resource; it is resolved through the stored context.
		tx_voice.setText(context.getResources().getString(id));
	}
	
	/**
	 * 设置当前录音时长
	 * @param time
	 */
	public void setVoiceTime(String time) {
		// Pass the bare number; the seconds suffix is added here, so "5" shows as "5秒".
		voice_time.setText(time+"秒");
	}
	
	/**
	 * 设置显示跳动的图片
	 * @param voiceValue
	 */
	public void setDialogImage(Double voiceValue) {
		// Each band takes its lower border, so a value exactly on a border (200, 400, 800 and so
		// on) shows the higher level. The image grows with the amplitude up to 14 levels.
		if(voiceValue<200.0){
			// The Double is unboxed for each comparison, so a null value throws
			// NullPointerException. Negative values land on this first image, and 3500 falls in
			// the 3200–5000 band and shows record_animate_06.
			img_voice.setImageResource(R.drawable.record_animate_01);
		}else if (voiceValue >= 200.0 && voiceValue < 400) {
			img_voice.setImageResource(R.drawable.record_animate_02);
		} else if (voiceValue >= 400.0 && voiceValue < 800) {
			img_voice.setImageResource(R.drawable.record_animate_03);
		} else if (voiceValue >= 800.0 && voiceValue < 1600) {
			img_voice.setImageResource(R.drawable.record_animate_04);
		} else if (voiceValue >= 1600.0 && voiceValue < 3200) {
			img_voice.setImageResource(R.drawable.record_animate_05);
		} else if (voiceValue >= 3200.0 && voiceValue < 5000) {
			img_voice.setImageResource(R.drawable.record_animate_06);
		} else if (voiceValue >= 5000.0 && voiceValue < 7000) {
			img_voice.setImageResource(R.drawable.record_animate_07);
		} else if (voiceValue >= 7000.0 && voiceValue < 10000) {
			img_voice.setImageResource(R.drawable.record_animate_08);
		} else if (voiceValue >= 10000.0 && voiceValue < 14000) {
			img_voice.setImageResource(R.drawable.record_animate_09);
		} else if (voiceValue >= 14000.0 && voiceValue < 17000) {
			img_voice.setImageResource(R.drawable.record_animate_10);
		} else if (voiceValue >= 17000.0 && voiceValue < 20000) {
			img_voice.setImageResource(R.drawable.record_animate_11);
		} else if (voiceValue >= 20000.0 && voiceValue < 24000) {
			img_voice.setImageResource(R.drawable.record_animate_12);
		} else if (voiceValue >= 24000.0 && voiceValue < 28000) {
			img_voice.setImageResource(R.drawable.record_animate_13);
		} else if (voiceValue >= 28000.0) {
			img_voice.setImageResource(R.drawable.record_animate_14);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left tap always puts the right button back in its idle state before the listener
		// runs.
		case R.id.image_left:
			image_right.setImageResource(R.drawable.start_record);
			isRecoding = false;
			mDialogOnClickListener.onClickLeftBtn(this);
			break;
		case R.id.image_right:
			// Each right tap toggles: the first shows complete_record and sets the flag, the next
			// goes back to start_record. The listener gets the same onClickRightBtn call both ways
			// and must track start or stop itself.
			if(isRecoding) {
				image_right.setImageResource(R.drawable.start_record);
				isRecoding = false;
			} else {
				image_right.setImageResource(R.drawable.complete_record);
				isRecoding = true;
			}
			mDialogOnClickListener.onClickRightBtn(this);
			break;
		default:
			break;
		}
		}
	}

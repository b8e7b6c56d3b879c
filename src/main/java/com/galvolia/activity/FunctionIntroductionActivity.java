/*
 * Sizes a full-width introduction image so its height keeps the 640 by 1650 ratio of the
 * background to the screen width.
 */
package com.galvolia.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;

/**
 * 功能介绍
 */
public class FunctionIntroductionActivity extends BaseActivity {
	
	private ImageView imageview;

	//背景边界尺寸 640*1650

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.function_introduction_activity, true, false);
	}

	@Override
	protected void initView() {
		setTitleBarText("功能介绍");
		hideTitleRightButton();
		imageview=(ImageView)findViewById(R.id.imageview);
	}

	@Override
	protected void initData() {
		// getWidth returns a float, so the division keeps its fraction. For example, a width of
		// 1080 gives 1080/640 = 1.6875, times 1650 = 2784.375, which is cast to 2784.
		int height=(int)((getWidth()/640)*1650);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		imageview.setLayoutParams(params);
	}

	private float getWidth(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The display width in pixels is converted to float for the ratio above.
		return wm.getDefaultDisplay().getWidth();
	}
}

/*
 * Shows a fixed-size square loading dialog, centered over a half-dimmed background, whose message
 * can be changed after creation.
 */
package com.galvolia.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.utils.Common;

public class LoadingDialog extends Dialog {
	
	private View view;

	private TextView tx_loading;

	public LoadingDialog(Context context) {
		super(context, R.style.NewDialog);
		// Touches outside the box do not close it.
		setCanceledOnTouchOutside(false);
		
		view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		
		setContentView(view);
		
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.dimAmount = 0.5f;
		// 120 dp on each side, converted to pixels for the current screen density.
		params.width = Common.dip2px(context, 120);
		params.height = Common.dip2px(context, 120);
		window.setGravity(Gravity.CENTER);
		window.setAttributes(params);
		
		initView();
	}
	
	private void initView() {
		// Dialog.findViewById finds the view here because setContentView has already run.
		tx_loading = (TextView) findViewById(R.id.tx_loading);
	}
	
	public void setLoadingText(String text) {
		tx_loading.setText(text);
	}
}

/*
 * Shows a full-width sheet at the bottom of the screen with two payment rows and a cancel row, and
 * reports each tap to OnRechargeDialogClick as a type code. No click path dismisses the dialog, so
 * the listener has to close it, cancel included.
 */
package com.galvolia.views;

import android.app.Activity;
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

public class RechargeTypeDialog extends Dialog implements
		View.OnClickListener {

	private Context mContext;
	private View view;

	private TextView weixin_pay, unionpay_pay, cancle;


	private OnRechargeDialogClick mOnRechargeDialogClick;

	public RechargeTypeDialog(Context context, OnRechargeDialogClick click) {
		super(context, R.style.NewDialog);
		this.mContext = context;
		this.mOnRechargeDialogClick=click;

		view = LayoutInflater.from(context).inflate(R.layout.rechargetype_dialog,
				null);
		setContentView(view);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The context must be an Activity; multiplying by 5 and dividing by 5 keeps the full
		// width, for example 1080 pixels.
		params.width = Common.doGetDisplayMetrics(
				((Activity) context).getWindowManager()).widthPixels * 5 / 5;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(params);

		init();
		initData();
	}

	private void initData() {
	}

	private void init() {
		weixin_pay = (TextView) view.findViewById(R.id.weixin_pay);
		unionpay_pay = (TextView) view.findViewById(R.id.unionpay_pay);
		cancle = (TextView) view.findViewById(R.id.cancle);


		weixin_pay.setOnClickListener(this);
		unionpay_pay.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weixin_pay:
			// Codes are fixed by row: 0 for weixin_pay, 1 for unionpay_pay and 2 for cancle.
			mOnRechargeDialogClick.onRechargeDialogClick(0);
			break;
		case R.id.unionpay_pay:
			mOnRechargeDialogClick.onRechargeDialogClick(1);
			break;
		case R.id.cancle:
			mOnRechargeDialogClick.onRechargeDialogClick(2);
			break;
		default:
			break;
		}

	}

	public interface OnRechargeDialogClick {
		public void onRechargeDialogClick(int type);
	}

}

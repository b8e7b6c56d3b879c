/*
 * Shows a centered reason dialog with a spinner and a free-text field, and passes the result to
 * the OnReasonDialogCallBack given at construction. The left button reports the spinner position
 * and the trimmed text, the right button reports nothing more, and either click closes the dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.galvolia.R;
import com.galvolia.utils.Common;

/**
 * @Description 审核原因
 */
public class ReviewReasonDialog extends Dialog implements
		android.view.View.OnClickListener {
	private OnReasonDialogCallBack mOnReasonDialogCallBack;
	private Context mContext;
	private Spinner spinner_reason;
	private EditText edt_content;
	private Button dialogLeftBtn, dialogRightBtn;
	private View view;

	public ReviewReasonDialog(Context context,
			OnReasonDialogCallBack onReasdonDialogCallBack) {
		super(context, R.style.NewDialog);
		mContext = context;
		mOnReasonDialogCallBack = onReasdonDialogCallBack;
		setCanceledOnTouchOutside(true);
		view = LayoutInflater.from(context).inflate(
				R.layout.reviewreason_dialog, null);
		setContentView(view);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The context is cast to Activity to read screen metrics, so it must be one. Width is four
		// fifths of the screen width (a 1080 px screen gives 864 px), and height follows the
		// content.
		lp.width = (Common.doGetDisplayMetrics(((Activity) context)
				.getWindowManager()).widthPixels) * 4 / 5;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		init();
	}

	private void init() {
		spinner_reason = (Spinner) view.findViewById(R.id.spinner_reason);
		edt_content = (EditText) view.findViewById(R.id.edt_content);
		dialogLeftBtn = (Button) view.findViewById(R.id.dialogLeftBtn);
		dialogRightBtn = (Button) view.findViewById(R.id.dialogRightBtn);
		dialogRightBtn.setOnClickListener(this);
		dialogLeftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialogLeftBtn:
			// Trimming means an all-space entry arrives as an empty string. The callback is called
			// without a null check.
			mOnReasonDialogCallBack.leftButtonCallBack(
					spinner_reason.getSelectedItemPosition(), edt_content
							.getText().toString().trim());
			break;
		case R.id.dialogRightBtn:
			mOnReasonDialogCallBack.rightButtonCallBack();
			break;
		default:
			break;
		}
		// Runs after either callback, so a listener cannot keep the dialog open.
		this.dismiss();
	}

	public interface OnReasonDialogCallBack {
		public void leftButtonCallBack(int position, String content);

		public void rightButtonCallBack();
	}
}

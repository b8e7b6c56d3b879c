/*
 * Shows a centered dialog that asks for a payment password in a custom edit view. The edit view
 * reports each text change to this dialog, which keeps the trimmed text. The left button rejects
 * an empty value with a toast, otherwise dismisses and hands the password to
 * OnPasswordDialogClickListenter. The right button only dismisses.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.interfaces.OnMyEditTextWatcher;
import com.galvolia.utils.Common;
import com.galvolia.utils.StringUtils;
import com.galvolia.utils.ToastUtil;
import com.galvolia.views.myedittextview.MyEditTextAction;
import com.galvolia.views.myedittextview.MyEditTextEntity;
import com.galvolia.views.myedittextview.MyEditTextView;

public class PasswordDialog extends Dialog implements OnMyEditTextWatcher,
		android.view.View.OnClickListener {

	private Context mContext;
	private View view;

	private TextView dialogTitle;
	private MyEditTextView edittext;
	/**
	 * Holds the last trimmed text reported by the edit view; it is not read from the view at click
	 * time.
	 */
	private String password;
	private Button dialogLeftBtn, dialogRightBtn;
	private ImageView dialogTitleLine;

	private ImageView imgLine;

	private OnPasswordDialogClickListenter mOnPasswordDialogClickListenter;

	public PasswordDialog(Context context,
			OnPasswordDialogClickListenter lister) {
		super(context, R.style.NewDialog);
		this.mContext = context;
		this.mOnPasswordDialogClickListenter = lister;
		setCanceledOnTouchOutside(true);

		view = LayoutInflater.from(context).inflate(R.layout.password_dialog,
				null);
		setContentView(view);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The context must be an Activity; the dialog spans four fifths of the screen width, for
		// example 864 of 1080 pixels.
		params.width = Common.doGetDisplayMetrics(
				((Activity) context).getWindowManager()).widthPixels * 4 / 5;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setGravity(Gravity.CENTER);
		window.setAttributes(params);

		init();
	}

	private void init() {
		edittext = (MyEditTextView) view.findViewById(R.id.edittext);
		dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
		dialogTitleLine = (ImageView) view.findViewById(R.id.dialogTitelLine);
		dialogLeftBtn = (Button) view.findViewById(R.id.dialogLeftBtn);
		dialogRightBtn = (Button) view.findViewById(R.id.dialogRightBtn);

		imgLine = (ImageView) view.findViewById(R.id.imgLine);

		// Passing this as the watcher routes typing into onTextChangedCallBack; notifyDataChange
		// is called after initData.
		edittext.initData(new MyEditTextEntity(R.string.input_paymentpassword,
				true, MyEditTextAction.input_password, this));
		edittext.notifyDataChange();

		dialogLeftBtn.setOnClickListener(this);
		dialogRightBtn.setOnClickListener(this);
	}

	public void setTitleText(int id) {
		dialogTitle.setText(mContext.getResources().getString(id));
	}

	@Override
	public void onTextChangedCallBack(MyEditTextAction action, String content) {

		// Each change replaces the stored value, so leading and trailing spaces never reach the
		// listener.
		this.password = content.trim();
	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.dialogLeftBtn:

			if (StringUtils.isEmpty(password)) {
				ToastUtil.showToast(mContext, "请输入密码");

				// The dialog stays open so a password can still be typed.
				return;
			}

			// The dialog is dismissed before the listener receives the password.
			dismiss();

			mOnPasswordDialogClickListenter
					.onPasswordDialogSuccesClick(password);

			break;
		case R.id.dialogRightBtn:

			dismiss();

			break;
		default:
			break;
		}

	}

	public interface OnPasswordDialogClickListenter {
		public void onPasswordDialogSuccesClick(String Password);
	}

}

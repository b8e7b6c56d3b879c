/*
 * Shows a full-width sheet at the bottom of the screen with two action rows and a cancel row. Each
 * action dismisses the dialog and then reports a fixed code to OnMyBottomDialogListener. Cancel
 * only dismisses.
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
import com.galvolia.interfaces.OnMyBottomDialogListener;
import com.galvolia.utils.Common;

public class MyBottomDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private View view;

    private TextView text1,text2,cancle;

    private OnMyBottomDialogListener listener;

    public MyBottomDialog(Context context,OnMyBottomDialogListener listener) {
        super(context, R.style.NewDialog);
        this.mContext=context;
        this.listener=listener;

        view = LayoutInflater.from(context).inflate(R.layout.takephotodialog, null);
        setContentView(view);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The context must be an Activity. Multiplying by 5 and dividing by 5 gives the full
        // screen width, for example 1080 pixels stays 1080.
        params.width = Common.doGetDisplayMetrics(((Activity) context).getWindowManager()).widthPixels * 5 / 5;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);

        init(view);
    }

    /**
     * Only relabels the two action rows; their codes in onClick stay 1 and 2 whatever the text.
     */
    public void initData(String buttonText1, String buttonText2) {
        text1.setText(buttonText1);
        text2.setText(buttonText2);
    }

    private void init(View view) {
        text1 = (TextView) view.findViewById(R.id.capture);
        text2 = (TextView) view.findViewById(R.id.photos);
        cancle = (TextView) view.findViewById(R.id.cancle);

        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.capture:
                dismiss();
                // Code 1 is sent for the first row and 2 for the second, each with null as the
                // second argument, after the dialog is dismissed.
                listener.onMyBottomDialogListener(1,null);
                break;
            case R.id.photos:
                dismiss();
                listener.onMyBottomDialogListener(2,null);
                break;
            case R.id.cancle:
                // Cancel does not reach the listener at all.
                dismiss();
                break;
            default:
                break;
        }

    }
}

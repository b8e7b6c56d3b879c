/*
 * Shows a centered dialog with a text field for a money amount; the left button checks the input
 * and hands it on, and the right button only closes. onClick trims the field, rejects an empty
 * value or a lone point with a toast, then rejects amounts at or below 0.01. Only then does it
 * dismiss and pass the trimmed text, not a parsed number, to OnInputDialogClickListenter.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.utils.Common;
import com.galvolia.utils.StringUtils;
import com.galvolia.utils.ToastUtil;

public class InputMoneyDialog extends Dialog implements android.view.View.OnClickListener{

    private Context mContext;
    private View view;

    private TextView dialogTitle;
    private EditText edittext;
    /**
     * Refreshed from the field on every click, whichever button was pressed.
     */
    private String money;
    private Button dialogLeftBtn,dialogRightBtn;
    private ImageView dialogTitleLine;

    private ImageView imgLine;

    private OnInputDialogClickListenter mOnInputDialogClickListenter;

    public InputMoneyDialog(Context context,OnInputDialogClickListenter lister) {
        super(context, R.style.NewDialog);
        this.mContext=context;
        this.mOnInputDialogClickListenter=lister;
        setCanceledOnTouchOutside(true);

        view = LayoutInflater.from(context).inflate(R.layout.inputmoney_dialog, null);
        setContentView(view);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Requires an Activity context; the dialog spans four fifths of the screen width, for
        // example 864 of 1080 pixels.
        params.width =  Common.doGetDisplayMetrics(((Activity) context).getWindowManager()).widthPixels * 4 / 5;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);

        init();
    }

    private void init(){
        edittext= (EditText) view.findViewById(R.id.edittext);
        dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
        dialogTitleLine = (ImageView) view.findViewById(R.id.dialogTitelLine);
        dialogLeftBtn = (Button) view.findViewById(R.id.dialogLeftBtn);
        dialogRightBtn = (Button) view.findViewById(R.id.dialogRightBtn);

        imgLine = (ImageView) view.findViewById(R.id.imgLine);

        dialogLeftBtn.setOnClickListener(this);
        dialogRightBtn.setOnClickListener(this);
    }

    /**
     * Takes a string resource id, not text; the title keeps the layout's text until this is
     * called.
     */
    public void setTitleText(int id){
        dialogTitle.setText(mContext.getResources().getString(id));
    }

    @Override
    public void onClick(View arg0) {
        money=edittext.getText().toString().trim();

        switch (arg0.getId()) {
            case R.id.dialogLeftBtn:

                if(StringUtils.isEmpty(money)||money.equals(".")){
                    ToastUtil.showToast(mContext, "请输入金额");

                    // Returning leaves the dialog open with the typed text so it can be corrected.
                    return;
                }
                
                // A lone "." is turned away above, as it would throw NumberFormatException here.
                // The test also rejects exactly 0.01, so 0.02 is the smallest amount that passes
                // at two decimals.
                if(Double.parseDouble(money)<=0.01){
                	ToastUtil.showToast(mContext, "请输入大于0.01的金额");

                    return;
                }

                // Dismissal comes before the callback, so the listener runs with the dialog
                // already closing.
                dismiss();

                mOnInputDialogClickListenter.onInputDialogClickListenter(money);

                break;
            case R.id.dialogRightBtn:

                // Cancelling sends nothing to the listener.
                dismiss();

                break;
            default:
                break;
        }

    }

    /**
     * Receives the trimmed text as typed, for example "12.50" stays "12.50"; any parsing is left
     * to the implementer.
     */
    public interface OnInputDialogClickListenter{
        public void onInputDialogClickListenter(String witdhrawAmount);
    }

}

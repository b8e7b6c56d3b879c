/*
 * Builds a centered confirmation dialog from one layout with an optional title, a message or a
 * progress bar, and up to two buttons. The constructor inflates the layout, sizes the window and
 * binds the views. doSetDialog then fills or hides each part. Both button clicks go to the
 * DialogOnClickListener together with the Dialog last passed to doSetDialog. The dialog never
 * dismisses itself on a click, so the listener decides whether it closes.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvolia.R;
import com.galvolia.interfaces.DialogOnClickListener;
import com.galvolia.utils.Common;
import com.galvolia.utils.StringUtils;

/**
 * 自定义dialog
 */
public class CenterDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private View view;

    /**
     * Set only by doSetDialog and handed back to the listener on each button click; until
     * doSetDialog runs it holds null.
     */
    private Dialog dialog;
    private int whichDialog;

    private TextView dialogTitle,dialogContent;
    private Button dialogLeftBtn,dialogRightBtn;
    private ImageView dialogTitleLine;
    private ProgressBar progressBar1;

    private ImageView imgLine;

    private DialogOnClickListener mDialogOnClickListener;

    public CenterDialog(Context context,DialogOnClickListener onClick) {
        super(context, R.style.NewDialog);
        this.mContext=context;
        this.mDialogOnClickListener=onClick;
        this.whichDialog=whichDialog;
        setCanceledOnTouchOutside(true);

        view = LayoutInflater.from(context).inflate(R.layout.dialog_shortcut, null);
        setContentView(view);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The context must be an Activity for this cast. Multiplying before dividing keeps integer
        // precision: a 1080-pixel-wide screen gives 1080 * 4 / 5 = 864 pixels, where 4 / 5 alone
        // would be 0.
        params.width =  Common.doGetDisplayMetrics(((Activity) context).getWindowManager()).widthPixels * 4 / 5;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);

        init();
    }

    private void init(){
        dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
        dialogTitleLine = (ImageView) view.findViewById(R.id.dialogTitelLine);
        dialogContent = (TextView) view.findViewById(R.id.dialogContent);
        dialogLeftBtn = (Button) view.findViewById(R.id.dialogLeftBtn);
        dialogRightBtn = (Button) view.findViewById(R.id.dialogRightBtn);

        imgLine = (ImageView) view.findViewById(R.id.imgLine);
        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        dialogLeftBtn.setOnClickListener(this);
        dialogRightBtn.setOnClickListener(this);
    }

    public void hideLine(){
        imgLine.setVisibility(View.GONE);
    }

    public void showLine(){
        imgLine.setVisibility(View.VISIBLE);
    }

    public void hideRightBtn(){
        dialogRightBtn.setVisibility(View.GONE);
    }

    public void hideLeftBtn(){
        dialogLeftBtn.setVisibility(View.GONE);
    }

    /**
     * Nothing in this class makes the title or its divider visible again, so a later setTitle only
     * changes the text of a hidden view.
     */
    public void hideTitle(){
        dialogTitle.setVisibility(View.GONE);
        dialogTitleLine.setVisibility(View.GONE);
    }


    /**
     * Empty input is ignored and the layout's existing text stays; the content and button setters
     * below follow the same rule.
     */
    public void setTitle(String title){
        if(!StringUtils.isEmpty(title)){
            dialogTitle.setText(title);
        }
    }

    public void setContent(String content){
        if(!StringUtils.isEmpty(content)){
            dialogContent.setText(content);
        }
    }

    public void setLeftBtn(String leftbtn){
        if(!StringUtils.isEmpty(leftbtn)){
            dialogLeftBtn.setText(leftbtn);
        }
    }

    public void setRightBtn(String rightbtn){
        if(!StringUtils.isEmpty(rightbtn)){
            dialogRightBtn.setText(rightbtn);
        }
    }

    public void showProgressBar(){
        progressBar1.setVisibility(View.VISIBLE);
        // The progress bar takes the message's place, and outside touches stop cancelling so the
        // dialog stays up while the work runs.
        dialogContent.setVisibility(View.GONE);
        setCanceledOnTouchOutside(false);
    }

    public void setProgress(int current,int max){
         // Values are applied only while the bar is visible, so showProgressBar must come first;
         // setProgress(30, 100) before it changes nothing.
         if(progressBar1.getVisibility()==View.VISIBLE){
             progressBar1.setMax(max);
             progressBar1.setProgress(current);
         }
    }

    /**
     * 全部内容设置
     * @param content
     */
    public void doSetDialog(Dialog dialog,String title,String content,String btnLeft,String btnRight){
        this.dialog=dialog;
        //判断是否需要输入标题栏
        if(StringUtils.isEmpty(title)){
            // The else branches here only set text and never make a view visible, so reusing one
            // instance with a title after an empty one leaves the title hidden.
            hideTitle();
        } else {
            setTitle(title);
        }

        //判断是否是左边按钮
        if(StringUtils.isEmpty(btnLeft)){
            hideLeftBtn();
        } else {
            setLeftBtn(btnLeft);
        }

        //判断是否需要设置右边按钮
        if(StringUtils.isEmpty(btnRight)){
            hideRightBtn();
        } else {
            setRightBtn(btnRight);
        }

        // The imgLine image is shown only when both buttons have text; with one button or none it
        // is hidden.
        if(!StringUtils.isEmpty(btnRight)&&!StringUtils.isEmpty(btnLeft)){
            showLine();
        } else {
            hideLine();
        }

        //设置 内容
        setContent(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialogLeftBtn:

                // Both branches pass the stored dialog rather than this instance, and neither
                // calls dismiss.
                mDialogOnClickListener.onClickLeftBtn(dialog);

                break;
            case R.id.dialogRightBtn:

                mDialogOnClickListener.onClickRightBtn(dialog);

                break;
            default:
                break;
        }
    }
}

/*
 * Wraps one text field with a trailing icon that either clears the text or toggles password
 * masking. initData stores an entity, and notifyDataChange copies its action, callback and masking
 * flag into fields and sets hint and transformation. The text watcher and the click handler then
 * read those fields. notifyDataChange has to run before any text change, since the watcher calls
 * the stored callback and reads the entity directly.
 */
package com.galvolia.views.myedittextview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvolia.R;
import com.galvolia.interfaces.OnMyEditTextWatcher;

public class MyEditTextView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private EditText myedittext;
	private ImageView myedittext_image;
	/**
	 * Whether this row is a password field at all, set once from the entity.
	 */
	private boolean isPasswordInput = false;//true显示*，false不显示*
	/**
	 * Current masking state, true while characters are hidden; each icon click flips it.
	 */
	private boolean isPasswordType = false;

	private OnMyEditTextWatcher mOnMyEditTextWatcher;
	private MyEditTextAction action;
	private MyEditTextEntity entity;
	
	public MyEditTextView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public MyEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.myedittext, this);
		myedittext = (EditText)findViewById(R.id.myedittext);
		myedittext_image = (ImageView)findViewById(R.id.myedittext_image);
		myedittext_image.setOnClickListener(this);
		myedittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The icon shows only while there is text; for a password it follows the masking.
				if(myedittext.getText().toString().length()>0){
					myedittext_image.setVisibility(View.VISIBLE);
					if(isPasswordInput){
						myedittext_image.setBackgroundResource(isPasswordType ? R.drawable.show_pwd : R.drawable.unshow_pwd);
					}else{
						myedittext_image.setBackgroundResource(R.drawable.delect_edittext);
					}
				}else
					myedittext_image.setVisibility(View.GONE);
				// Reports every change with the entity's action and the full current text,
				// including text set from code.
				mOnMyEditTextWatcher.onTextChangedCallBack(entity.action, myedittext.getText().toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	public void initData(MyEditTextEntity entity){
		this.entity = entity;
	}
	
	public void notifyDataChange(){
		action = entity.action;
		mOnMyEditTextWatcher = entity.mOnMyEditTextWatcher;
		isPasswordInput = entity.isPasswordInput;
		
		// The hint must be a valid string resource id; getString throws for an id that does not
		// exist.
		myedittext.setHint(getResources().getString(entity.hint));
		if(entity.isPasswordInput){
			// PasswordTransformationMethod masks each character, while
			// HideReturnsTransformationMethod shows the text plainly.
			myedittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
			isPasswordType = true;
		}else{
			myedittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			isPasswordType = false;
		}
		
	}

	public void setViewGone(){
		setVisibility(View.GONE);
	}
	
	public void setViewVisible(){
		setVisibility(View.VISIBLE);
	}
	
	public void setHint(int str){
		myedittext.setHint(str);
	}
	
	@Override
	public void onClick(View v) {
		// For password rows the icon toggles masking and swaps the show and unshow drawables; for
		// other rows it clears the text.
		if (isPasswordInput) {
			if (isPasswordType) {
				myedittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				myedittext_image.setBackgroundResource(R.drawable.unshow_pwd);
				isPasswordType = false;
			}else{
				myedittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
				myedittext_image.setBackgroundResource(R.drawable.show_pwd);
				isPasswordType = true;
			}
			// Moves the cursor after the last character, so typing resumes at the end after the
			// switch.
			myedittext.setSelection(myedittext.getText().length());
		}else{
			// setText triggers the watcher, which hides the icon and already reports the empty
			// text. The call below reports it a second time with the stored action.
			myedittext.setText("");
			mOnMyEditTextWatcher.onTextChangedCallBack(action, "");
		}
	}
}

/*
 * Holds the settings for one input row. MyEditTextView reads them to set hint, masking and
 * callback, and MyEditTextGroup uses the title to decide on a label.
 */
package com.galvolia.views.myedittextview;

import com.galvolia.interfaces.OnMyEditTextWatcher;

public class MyEditTextEntity {
	/**
	 * String resource id for a title label; 0, left by the two shorter constructors, means no
	 * label.
	 */
	public int title;
	public int hint;
	public boolean isPasswordInput = false;//true显示*，false不显示*
	public MyEditTextAction action;
	public OnMyEditTextWatcher mOnMyEditTextWatcher;
	
	
	public MyEditTextEntity(int title, int hint, boolean isPasswordInput,MyEditTextAction action, OnMyEditTextWatcher mOnMyEditTextWatcher) {
		super();
		this.title = title;
		this.hint = hint;
		this.isPasswordInput = isPasswordInput;
		this.action = action;
		this.mOnMyEditTextWatcher = mOnMyEditTextWatcher;
	}

	public MyEditTextEntity(int hint, MyEditTextAction action, OnMyEditTextWatcher mOnMyEditTextWatcher) {
		super();
		this.hint = hint;
		this.action = action;
		this.mOnMyEditTextWatcher = mOnMyEditTextWatcher;
	}

	public MyEditTextEntity(int hint,boolean isPasswordInput,MyEditTextAction action, OnMyEditTextWatcher mOnMyEditTextWatcher) {
		super();
		this.hint = hint;
		this.isPasswordInput = isPasswordInput;
		this.action = action;
		this.mOnMyEditTextWatcher = mOnMyEditTextWatcher;
	}

	
}

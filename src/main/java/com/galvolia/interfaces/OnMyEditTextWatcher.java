/*
 * Callback with one method taking a MyEditTextAction and a string.
 */
package com.galvolia.interfaces;

import com.galvolia.views.myedittextview.MyEditTextAction;

public interface OnMyEditTextWatcher {
	public void onTextChangedCallBack(MyEditTextAction action, String string);
}

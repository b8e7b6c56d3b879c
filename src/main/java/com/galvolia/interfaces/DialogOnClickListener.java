/*
 * Callback with one method per dialog button, each receiving the Dialog.
 */
package com.galvolia.interfaces;

import android.app.Dialog;

public interface DialogOnClickListener {
	public void onClickLeftBtn(Dialog dialog);
	public void onClickRightBtn(Dialog dialog);
}

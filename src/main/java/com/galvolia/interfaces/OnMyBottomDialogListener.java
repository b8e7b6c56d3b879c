/*
 * Callback with one method taking an int index and an object.
 */
package com.galvolia.interfaces;

public interface OnMyBottomDialogListener {
	public void onMyBottomDialogListener(int index, Object obj);
}

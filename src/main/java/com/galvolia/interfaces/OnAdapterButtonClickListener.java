/*
 * Callback with one method taking an item object and an int.
 */
package com.galvolia.interfaces;

public interface OnAdapterButtonClickListener {
	public void onAdapterButtonClick(Object itemobj, int isnew);
}

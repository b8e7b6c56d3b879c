/*
 * Callback with one method taking an action string and an int index.
 */
package com.galvolia.interfaces;

public interface OnUpLoadViewClickListener {
	public void onUpLoadViewClick(String action, int index);
}

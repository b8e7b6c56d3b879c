/*
 * Callback with a single no-argument method, onHeadClick.
 */
package com.galvolia.interfaces;

public interface OnHeadClickListener {
	public void onHeadClick();
}

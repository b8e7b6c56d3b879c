/*
 * Callback with one method receiving a RowViewAction.
 */
package com.galvolia.interfaces;

import com.galvolia.views.rowview.RowViewAction;

public interface OnRowViewClickListener {
	public void onRowViewClick(RowViewAction rowViewAction);
}

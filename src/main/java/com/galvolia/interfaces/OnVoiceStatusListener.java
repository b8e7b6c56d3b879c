/*
 * Callback with one method taking a VoiceViewAction and a status string.
 */
package com.galvolia.interfaces;

import com.galvolia.views.recodeview.VoiceViewAction;

public interface OnVoiceStatusListener {
	public void onVoiceStatusChanged(VoiceViewAction action, String status);
}

/*
 * Lists the recording events VoiceRecodeView reports to its status listener.
 */
package com.galvolia.views.recodeview;

public enum VoiceViewAction {
	recodeing, start, complete, cancle;
}

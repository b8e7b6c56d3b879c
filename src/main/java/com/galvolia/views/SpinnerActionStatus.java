package com.galvolia.views;

/**
 * @Description Spinner所处哪个界面
 *
 */
public enum SpinnerActionStatus {
	/**
	 * Identifies which screen field opened the spinner dialog, passed back with the selection.
	 */
	shengfen,city, bank,rewardmoney,
	trusteeship_state,
	deadline,//截止时间
	task_type,//任务类型
	}

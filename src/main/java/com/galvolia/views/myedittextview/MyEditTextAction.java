package com.galvolia.views.myedittextview;

/**
 * Passed back through the text callback so one watcher can tell which field changed.
 */
public enum MyEditTextAction {
	login_user,//输入登录用户名
	login_pwd,//输入登录密码
	password1,//首次输入密码
	password2,//重复输入密码
	input_phone,//输入电话号码
	input_password,//输入登录密码
	old_password//输入用户原密码
}

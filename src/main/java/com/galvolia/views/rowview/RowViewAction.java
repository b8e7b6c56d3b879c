package com.galvolia.views.rowview;

/**
 * Identifies which row was clicked; passed back through OnRowViewClickListener.
 */
public enum RowViewAction {
	transactions,
	message,
	comments, 
	share, 
	about, 
	userinfo,
	head,//头像
	name,//修改用户名称
	opennewmessage,
	agreement,
	fund,
	identity,
	account,
	jointask,
	publistask,
	phone,//电话号码
	login_password,//登录密码
	pay_password,//支付密码
	safequestion,//安全问题
	withdrawcash,
	recharge,
	incomedetail,
	gongneng,
	version,
	taskclassify,//任务分类
	rewardmoney,//酬劳金额
	trusteeship_state,//任务托管状态
	deadline,//截止时间
	upload,//上传
	people,
	reviewtask,//检查任务
	task_type,//任务类型
	buyservice,
	saleservice;
}

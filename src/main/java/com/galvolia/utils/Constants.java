/*
 * Shared constant tables: request codes, screen-mode values, SharedPreferences and Intent extra
 * keys, payment result codes and download message codes. They are grouped in nested classes, so
 * callers write, for example, Constants.IntentExtra.ACTIVITY_TYPE.
 */
package com.galvolia.utils;

public class Constants {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	public static final String PARTNER_ID = "YOUR_PARTNER_ID";
	
	/**
	 * EXIT is 0, the same value as ActivityType.REGISTER, so one switch must not compare a value
	 * against both.
	 */
	public static final int EXIT = 0x0000; // 退出

	/**
	 * Plain strings compared by value, so every sender and reader must use these constants rather
	 * than retyped text.
	 */
	public static final String CLOSE_APP = "close_app";

	public static final String RESTART_APP = "restart_app";
	
	public static final int IDENTITY_FRONT = 1;
	
	public static final int IDENTITY_BACK = 2;

	/**
	 * 照相相关
	 */
	public final class Photo {

		/**
		 * 拍照的请求码
		 */
		public final static int CAMERA_WITH_DATA = 1;

		/**
		 * 照片选取的请求码
		 */
		public final static int PHOTO_PICKED_WITH_DATA = 2;

		/**
		 * 裁剪请求码
		 */
		public final static int PHOTO_REQUEST_CUT = 3;
	}
	
	/**
	 * Values run without gaps from 0 to 24, as hex literals up to 9 and decimals from 10, so each
	 * is distinct; a new entry needs 25 or above to stay unique.
	 */
	public final class ActivityType {
		
		public final static int REGISTER = 0x0000;
		
		public final static int CHANGE_PHONE = 0x0001;
		
		public final static int INPUT_LOGIN_PASSWORD = 0x0002;
		
		public final static int INPUT_LOGIN_PASSWORD2 = 0x0003;

		public final static int CHANGE_LOGIN_PASSWORD = 0x0004;
		
		public final static int CHANGE_PAY_PASSWORD = 0x0005;
		
		public final static int SET_PAY_PASSWORD = 0x0006;
		
		public final static int FIND_PAY_PASSWORD = 0x0007;
		
		public final static int MESSAGE_ACTIVITY = 0x0008;
		
		public final static int PUBLIC_TASK_ACTIVITY = 0x0009;
		
		public final static int PARTAKE_TASK_ACTIVITY = 10;
		
		public final static int ROBTASK_FRAGMENT = 11;
		
		public final static int WITKEY_INFO_ACTIVITY = 12;
		
		public final static int EMPLOYER_INFO_ACTIVITY = 13;
		
		public final static int MANUSCRIPT_ACTIVITY = 14;
		
		public final static int FILE_SELECT_CODE = 15;
		
		public final static int CAN_NOT_RETURN = 16;
		
		public final static int DESCRIPTION = 17;
		
		public final static int TASKINFO_ACTIVITY = 18;
		
		public final static int PUBLISH_TASK = 19;
		
		public final static int TURNAROUND_ACTIVITY = 20;
		
		public final static int FORGET_LOGIN_PASSWORD1 = 21;
		
		public final static int FORGET_LOGIN_PASSWORD2 = 22;
		
		public final static int BUY_SERVICE_ACTIVITY = 23;
		
		public final static int SALE_SERVICE_ACTIVITY = 24;
	}
	
	/**
	 * Key names stored in SharedPreferences; changing one leaves values saved under the old name
	 * unreadable through the new key.
	 */
	public final class SharedPreferences {
		
		public final static String LOGIN_INFO = "login_info";
		
		public final static String FIRST_LOGIN = "first_login";
		
		public final static String TOKEN = "token";
		
		public final static String LOGIN_NAME = "login_name";
		
		public final static String USER_HEAD_URL = "user_head_url";
		
		public final static String USER_PHONE = "user_phone";
		
		public final static String GUIDE = "guide";
		
		public final static String IS_LOGIN_OUT = "is_login_out";
	}
	
	/**
	 * Extras are looked up by exact string, so both sides must use these constants. Some names
	 * differ from their values, as VERIFYCODE_VALE maps to "verifycode_value", and only the value
	 * travels in the Intent.
	 */
	public final class IntentExtra {

		public final static String ACTIVITY_TYPE = "activity_type";
		
		public final static String VERIFYCODE_VALE = "verifycode_value";
		
		public final static String PHONE_VALE = "phone_value";
		
		public final static String SAFEQUESTION_VALUE = "safequestion_value";
		
		public final static String LONGIN_PASSWORD_VALE = "loginpassword_value";
		
		public final static String USER_ID_VALUE = "user_id_value";
		
		public final static String OBJCET_TYPE = "objcet_type";
		
		public final static String COMMENT_TYPE = "comment_type";
		
		public final static String WITKEY_ID_VALUE = "witkey_id_value";
		
		public final static String EMPLOYER_ID_VALUE = "employer_id_value";
		
		public final static String DRAFT_ID_VALUE = "draft_id_value";
		
		public final static String PARENTTYPE_VALUE = "parenttype_value";
		
		public final static String CHILDTYPE_VALUE = "childtype_value";
		
		public final static String PARENTTYPE_NAME_VALUE = "parenttype_name_value";
		
		public final static String IDENTITY_VALUE = "identity_value";
		
		public final static String POSITION_VALUE = "position_value";
		
		public final static String TASKTYPE_VALUE = "tasktype_value";
		
		public final static String TASKFILTER_ENTITY_VALUE = "taskfilter_entity_value";
		
		public final static String TASK_ID_VALUE = "task_id_value";
		
		public final static String PAYMENTS_ENTITY_VALUE = "payments_entity_value";
		
		public final static String ID_VALUE = "id_value";
		
		public final static String ITEM_ID_VALUE = "item_id_value";
		
		public final static String SERVICE_ID  = "service_id";
	}
	
	/**
	 * Two distinct result codes, -1 and 2; any other result matches neither.
	 */
	public final class Pay {
		
		/**插件未安装*/
		public final static int PLUGIN_NOT_INSTALLED = -1;
		
		/**插件需要升级*/
		public final static int PLUGIN_NEED_UPGRADE = 2;
	}
	
	/**
	 * Codes 1 to 3 are distinct and tell progress, completion and error apart.
	 */
	public final class Download {
		
		public final static int UPDATA_DOWNLOAD_PROGRESS = 1;
		
		public final static int DOWNLOAD_DONE = 2;
		
		public final static int DOWNLOAD_ERROR = 3;
		
		public final static String KEY_DOWNLOAD_ENTITY = "key_download_entity";
		
		public final static String KEY_DOWNLOAD_STATUS = "key_download_status";
		
		/**
		 * A count rather than a message code, even though its value 2 equals DOWNLOAD_DONE.
		 */
		public final static int DOWNLOAD_TASK_SIZE = 2; 
	}
}

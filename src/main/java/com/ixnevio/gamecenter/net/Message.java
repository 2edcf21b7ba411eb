/*
 * Defines string keys for the messages that its own comment calls instant messages. They cover
 * pay, share, login and authentication outcomes; requests for app, goods, server and platform
 * information; user data, screen recording, notices and battery level; and dynamic-update
 * progress. Each constant is just a lowercase string, so matching depends on exact values, not
 * constant names. Nothing here keeps the values unique, and two equal values could not be told
 * apart by string comparison.
 */
package com.ixnevio.gamecenter.net;

public class Message {

	// 即时通讯消息
	
	public static final String PAY_SUCCESS = "pay_success"; // 充值成功
	public static final String PAY_FAILED = "pay_failed"; // 充值失败
	public static final String SHARE_SUCCESS = "share_success"; //分享成功
	/**
	 * The value is share_fail, not share_failed as in PAY_FAILED, and matching uses the value.
	 */
	public static final String SHARE_FAILED = "share_fail"; //分享失败
	
	public static final String AUTH_SUCCESS = "auth_success"; // 认证通过
	public static final String AUTH_STATUS = "auth_status"; // 认证状态
	/**
	 * The value is spelled auth_chage, which differs from the constant's name. Anything comparing
	 * strings must use this exact text.
	 */
	public static final String AUTH_CHANGE = "auth_chage"; // 认证状态改变
	public static final String AUTH_FAILED = "auth_failed"; // 认证未通过
	public static final String AUTH_CANCLE = "auth_cancle"; // 取消认证
	public static final String AUTH_LOGOUT = "auth_logout"; // 退出账号
	public static final String LOGIN_SUCCESS = "login_success"; // 登录成功
	public static final String LOGIN_FAILED = "login_failed"; // 登录错误
	public static final String LOGIN_CANCLE = "login_cancle";

	public static final String GET_CHANGE_ORDER = "get_change_order";
	public static final String GET_APP_INFO = "get_app_info";
	
	public static final String PAY_GOODS_LIST = "pay_goods_list"; // 购买列表
	public static final String PAY_GOODS_LIST_PRO = "pay_goods_list_pro";

	public static final String GET_MEMORY = "get_memory"; // 可用存储空间
	public static final String GET_SERVER_LIST_SUCCESS = "get_server_list_success"; // 获取服务器列表成功
	public static final String GET_SERVER_LIST_FAILED = "get_server_list_failed"; // 获取服务器列表失败
	
	public static final String GET_PLATFORM_SUCCESS = "get_platform_success"; // 获取平台信息成功
	public static final String GET_PLATFORM_USERID_SUCCESS = "get_platform_userid_success"; // 获取平台用户ID成功
	
	public static final String USER_INFO = "user_info";  // 用户信息 
	public static final String USER_FRIENDS = "user_friends"; // 好友信息
	/**
	 * The value is user_session, without the _id that the constant name carries.
	 */
	public static final String USER_SESSION_ID = "user_session"; // sessionid

	public static final String DATA_SUCCESS = "data_success"; // 上传数据成功
	public static final String SHOW_EXIT = "show_exit"; // 显示退出界面
	
	/**
	 * The value is record_vedio_sucess, with a record_ prefix and a single c. It does not follow
	 * the constant's name.
	 */
	public static final String VEDIO_SUCCESS = "record_vedio_sucess"; // 录屏接口成功
	public static final String VEDIO_FAILED = "record_vedio_failed"; // 录屏接口失败
	public static final String START_PLAYVEDIO = "start_playvedio"; // 开启播放录屏
	
	public static final String GET_MAINTAINNOTICE = "get_maintainnotice"; // 获取维护公告
	
	/**
	 * The value is current_battery, not curr_battery.
	 */
	public static final String CURR_BATTERY = "current_battery"; // 当前电量
	
	/**
	 * Each of these four keys has a counterpart below whose name and value add a zip suffix, which
	 * keeps the two sets distinct.
	 */
	public static final String GET_DYNAMIC_UPDATE_PER = "get_dynamic_update_per";
	public static final String GET_DYNAMIC_UPDATE_SUCCESS = "get_dynamic_update_success";
	public static final String GET_DYNAMIC_UPDATE_FAILED = "get_dynamic_update_failed";
	public static final String GET_DYNAMIC_UPDATE_TOTAL_SIZE = "get_dynamic_update_total_size";
	
	
	/**
	 * Each value matches a key above with _zip appended; for example, get_dynamic_update_per
	 * becomes get_dynamic_update_per_zip.
	 */
	public static final String GET_DYNAMIC_UPDATE_PER_ZIP = "get_dynamic_update_per_zip";
	public static final String GET_DYNAMIC_UPDATE_SUCCESS_ZIP = "get_dynamic_update_success_zip";
	public static final String GET_DYNAMIC_UPDATE_FAILED_ZIP = "get_dynamic_update_failed_zip";
	public static final String GET_DYNAMIC_UPDATE_TOTAL_SIZE_ZIP = "get_dynamic_update_total_size_zip";
}

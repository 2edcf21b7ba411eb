/*
 * Holds process-wide static state that framework and UI code read directly: device and app details
 * gathered through utility calls, and caller-supplied identifiers taken from a Bundle. initVars
 * fills both groups. It first calls preparePublicVars to store the Context and the device fields,
 * then reads the bundle. Fields not assigned here keep their initial empty-string or null values.
 */
package com.brivovia.apmsdk.framework.common;

import android.content.Context;
import android.os.Bundle;

import com.brivovia.apmsdk.framework.common.utils.DeviceInfoUtil;
import com.brivovia.apmsdk.framework.common.utils.PackageUtil;
import com.brivovia.apmsdk.framework.common.utils.PhoneInfoUtil;
import com.brivovia.payment.lib.utils.SystemInfoUtil;
import com.brivovia.payment.lib.utils.Utils;
import com.brivovia.payment.sdk.SDKError;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Global vars used in framework and ui
 */
public class CommonVars {
	// 运行时变量
	public static String CTY = "";
	public static final int GUI_STYLE_0 = 0;
	public static final int GUI_STYLE_1 = 1;
	public static int GUI_STYLE = 0;
	// 常量
	/* release标志 */
	public static final boolean release = !BuildConfig.DEBUG;

	public static final int MODE_SINGLE_INTEGRATION = 0;// 单机集成模式
	public static final int MODE_MUTIL_INTEGRATION = 1;// 联网集成模式

	public static final String PACKAGE_NAME_PREFIX = "com.brivovia.payment";

	public static final String BIZ_AP = "AP";
	public static final String BIZ_JY = "JY";
	// 处理
	public static boolean debugMode = !release && (BuildConfig.BUILD_TYPE.toLowerCase()
			.equals("debug"));
	public static Context context = null;
	public static String APP_VERSION_CODE;
	public static String SIM_OPERATOR;
	public static String EQUIPMENT_MODEL;
	public static String EQUIPMENT_OS_NAME = "Android";
	public static String EQUIPMENT_OS;
	public static String NETWORK_TYPE;
	public static String SIM_ICCID;
	public static String CI;
	public static String CHANNEL_ID = "";
	public static String PRIVATE_KEY = "";
	public static String PUBLIC_KEY = "";
	public static String ORIGINAL_PACKNAME = "";
	// 9游游戏ID
	public static String GAME_ID = "";
	/**
	 * Records each distinct app id ever passed to initVars; unlike GAME_ID, earlier ids are kept
	 * when a later call replaces GAME_ID.
	 */
	private static List<String> GAME_ID_LIST = Collections.synchronizedList(new LinkedList<String>());
	public static String USER_ID = "";

	// 根据模式区别来源
	public static String GAME_SDK_VER = "";
	public static String GAME_SDK_CI = "";
	// sdk Shell版本
	public static String SDK_SHELL_VERSION = "";
	/**
	 * Taken from the build's version name, for example "3.8.0".
	 */
	public static String SDK_VERSION = com.brivovia.apmsdk.framework.common.BuildConfig.VERSION_NAME;

	// service请求的ticket
	public static String SERVICE_TICKET = "";
	// 登录返回Session
	public static String SESSION_ID = "";

	public static String GAME_BIZ_ID = BIZ_JY;

	public static String PHONE_IMSI;
	public static String PHONE_NUMBER;
	public static String EQUIPMENT_IMEI;
	public static String EQUIPMENT_MAC;
	public static String UTDID;
	public static int INTEGRATION_MODE = 0;

	/***
	 * 首先获取公共数据
	 */
	private static void preparePublicVars(Context cxt) {
		// The context field must be set first, because the next four calls read the field rather
		// than the parameter.
		context = cxt;
		SIM_OPERATOR = PhoneInfoUtil.getOperator(cxt);
		EQUIPMENT_MODEL = DeviceInfoUtil.getPhoneStyle(context);
		EQUIPMENT_OS = SystemInfoUtil.getSysVersion(context);
		NETWORK_TYPE = Utils.getApnName(context);
		// The numeric version code is stored as decimal text, so 42 becomes "42".
		APP_VERSION_CODE = Integer.toString(PackageUtil.getPackageVersionCode(context));
	}

	/***
	 * 初始化参数
	 */
	public static SDKError initVars(Context cxt, Bundle data) {

		preparePublicVars(cxt);
		// Replaces the build-derived debugMode value; it is false when the bundle has no
		// "debug_mode" key.
		debugMode = data.getBoolean("debug_mode", false);
		// Locking the list makes the contains check and the add one step, so two concurrent calls
		// with the same id add it only once.
		synchronized (GAME_ID_LIST) {
			GAME_ID = data.getString("app_id");
			if (!GAME_ID_LIST.contains(GAME_ID)) {
				GAME_ID_LIST.add(GAME_ID);
			}
		}
		USER_ID = data.getString("userid");
		GAME_BIZ_ID = data.getString("biz_id");
		CHANNEL_ID = data.getString("channel_id");
		UTDID = data.getString("utdid");
		// These resets happen on every call, whatever the bundle holds.
		INTEGRATION_MODE = MODE_SINGLE_INTEGRATION;
		// Reads the context stored by preparePublicVars.
		ORIGINAL_PACKNAME = context.getPackageName();

		GUI_STYLE = GUI_STYLE_0;

		return null;
	}

}

package com.brivovia.payment.lib.global;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.Product;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values of the pay SDK that live for the process: what the game passed at init, the device,
 * and the state of the running pay.
 */
public class GlobalVars {

	public static final String PUBLISH_PLATFORM_GOOGLE_PLAY = "GooglePlay";

	public static Context context;
	public static String APP_ID;
	public static String USER_ID;
	public static String BIZ_ID;
	public static String PUBLISH_PLATFORM = "";
	public static String SDK_TYPE;
	public static String LANGUAGE;
	public static String NOTIFY_URL;
	public static String USER_INFO;
	public static String APP_ENV_ID;
	public static String UTDID;
	public static String IDFV;
	public static String CI;
	public static String EQUIPMENT_MODEL;
	public static String EQUIPMENT_OS;
	public static String EQUIPMENT_OS_NAME = "Android";
	public static String PRODUCT_ID;
	public static boolean debugMode = false;
	public static volatile boolean initSucceeded = false;
	public static volatile boolean isPaying = false;
	public static volatile boolean isServiceDestroy = false;
	public static List<Product> productList;
	public static Map<String, Object> deviceSetting = new HashMap<String, Object>();
	public static Handler globalHandler = new Handler(Looper.getMainLooper());

	/**
	 * Takes the init values; context becomes the game's activity.
	 */
	public static void initVars(Context ctx, Bundle data) {
		context = ctx;
		restore(data);
	}

	public static void initPhoneInfo(Context ctx, String utdid) {
		EQUIPMENT_MODEL = Build.MODEL;
		EQUIPMENT_OS = Build.VERSION.RELEASE;
		UTDID = utdid;
	}

	/**
	 * Reads the init keys from a bundle, as initVars does, without touching context.
	 */
	public static void restore(Bundle data) {
		if (data == null) {
			return;
		}
		APP_ID = data.getString("app_id");
		USER_ID = data.getString("userid");
		BIZ_ID = data.getString("biz_id");
		PUBLISH_PLATFORM = data.getString("publish_platform", "");
		SDK_TYPE = data.getString("sdk_type");
		LANGUAGE = data.getString("language");
		USER_INFO = data.getString("user_info");
		NOTIFY_URL = data.getString("notify_url");
		APP_ENV_ID = data.getString("app_env_id");
		IDFV = data.getString("idfv");
		if (data.containsKey("utdid")) {
			UTDID = data.getString("utdid");
		}
		if (data.containsKey("debug_mode")) {
			debugMode = data.getBoolean("debug_mode");
		}
		String country = data.getString("country_id");
		if (country != null && country.length() > 0) {
			IShareVarsOperater.setCountryVars(country);
		}
	}
}

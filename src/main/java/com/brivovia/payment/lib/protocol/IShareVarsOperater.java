package com.brivovia.payment.lib.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.payment.core.BuildConfig;
import com.brivovia.payment.lib.constants.BaseConstants;
import com.brivovia.payment.lib.global.GlobalVars;

/**
 * Shared values that the pages, the gateway calls and the channels read: country, versions,
 * the store keys that auth hands out.
 */
public class IShareVarsOperater {

	private static String sCountryCode;
	private static String sGooglePublicKey;
	private static String sOneStorePublicKey;

	public static String getCountryCode() {
		return sCountryCode;
	}

	public static void setCountryVars(String countryCode) {
		sCountryCode = countryCode;
	}

	public static String getSDK_VERSION() {
		return BuildConfig.SDK_VERSION;
	}

	public static String getAPP_VERSION_CODE() {
		return CommonVars.APP_VERSION_CODE;
	}

	public static String getCHANNEL_ID() {
		return CommonVars.CHANNEL_ID;
	}

	public static Context getGlobalContext() {
		return GlobalVars.context;
	}

	public static boolean hasGooglePublicKey() {
		return !TextUtils.isEmpty(sGooglePublicKey);
	}

	public static void setGooglePublicKey(String key) {
		sGooglePublicKey = key;
	}

	public static void setOneStorePublicKey(String key) {
		sOneStorePublicKey = key;
	}

	public static boolean isServiceDestroy() {
		return GlobalVars.isServiceDestroy;
	}

	public static void setMainPageId(int pageId) {
		BaseConstants.MAIN_PAGE = pageId;
	}
}

package com.brivovia.payment.lib.logger;

import android.util.Log;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.apmsdk.framework.log.Logger;

/**
 * The pay SDK's log: logcat plus the APM logger (d/w/e as text logs, a as action events).
 */
public class Logs {

	private static final String TAG = "PaySDK";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
		Logger.debug(tag, "", msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
		Logger.warn(tag, "", msg);
	}

	public static void e(String tag, String msg, int code) {
		Log.e(tag, code + " " + msg);
		Logger.errorWithCode(tag, "", code, msg, CommonVars.GAME_ID);
	}

	public static void a(String tag, String action) {
		a(tag, action, null);
	}

	public static void a(String tag, String action, String detail) {
		Log.i(tag, action + (detail == null ? "" : " " + detail));
		Logger.logEventWithDetail(tag, action, action, detail, false, CommonVars.GAME_ID);
	}

	public static void trace(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}
}

/*
 * Sends android.util.Log calls through one static switch, so every level prints only while logging
 * is turned on. The one-argument forms use the tag FenveVio.
 */
package com.torbenix.fenvevio.utils;

import com.torbenix.fenvevio.ejoylog.EjoyLog;

import org.json.JSONObject;

public class LogUtil {
	private static boolean isLog = false;

	static {
		// The initial state follows EjoyLog.fenvevioDebuggable. Every level, errors included, is
		// silent while isLog is false.
		isLog = EjoyLog.fenvevioDebuggable;
	}

	/**
	 * A missing is_open key turns logging off.
	 */
	public static void openLog(JSONObject json) {
		isLog = json.optBoolean("is_open");
	}

	public static void openLog(boolean isOpen){
		isLog = isOpen;
	}

	public static void d(String tag, String text) {
		if (isLog) android.util.Log.d(tag, text);
	}

	public static void i(String tag, String text) {
		if (isLog) android.util.Log.i(tag, text);
	}

	public static void i(String text) {
		i("FenveVio", text);
	}

	public static void w(String tag, String text){
		if (isLog) android.util.Log.w(tag, text);
	}

	public static void w(String text) {
		w("FenveVio", text);
	}

	public static void e(String text) {
		e("FenveVio", text);
	}

	public static void e(String tag, String text) {
		if (isLog) android.util.Log.e(tag, text);
	}
}

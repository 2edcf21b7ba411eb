package com.ixnevio.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Flags in one preferences file, and the alarm notifications (epoch-ms time as key, text as
 * value) in another, so that the alarm map holds times only.
 */
public class SharePreferenceUtl {
	private static final String FLAGS = "ixnevio_flags";
	private static final String ALARMS = "ixnevio_alarms";

	public static boolean showFirstDialog(Context context, String key) {
		return context.getSharedPreferences(FLAGS, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public static void putValue(Context context, String key, boolean value) {
		context.getSharedPreferences(FLAGS, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static void removeKey(Context context, String key) {
		context.getSharedPreferences(ALARMS, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	public static Map<String, String> getKeyValues(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		SharedPreferences sp = context.getSharedPreferences(ALARMS, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
			map.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return map;
	}

	public static void clear(Context context) {
		context.getSharedPreferences(ALARMS, Context.MODE_PRIVATE).edit().clear().commit();
	}
}

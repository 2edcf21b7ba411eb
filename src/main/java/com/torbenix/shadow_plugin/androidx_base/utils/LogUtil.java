/*
 * Gates Android logging behind one static switch: each level method forwards to android.util.Log
 * only while isLog is true, and the single-argument forms pass a fixed default tag.
 */
package com.torbenix.shadow_plugin.androidx_base.utils;

import android.util.Log;

import org.json.JSONObject;

public class LogUtil {
    /**
     * Starts true, so messages are logged until openLog turns them off.
     */
    private static boolean isLog = true;

    public static void openLog(JSONObject pluginConfig) {
        // optBoolean yields false when is_open is absent, so a config without that key turns
        // logging off.
        isLog = pluginConfig.optBoolean("is_open");
    }

    public static void openLog(boolean value) {
        isLog = value;
    }


    public static void d(String tag, String msg) {
        if (isLog) {
            Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        i("FenveVio", msg);
    }

    public static void i(String tag, String msg) {
        if (isLog) {
            Log.i(tag, msg);
        }
    }

    public static void w(String msg) {
        w("FenveVio", msg);
    }

    public static void w(String tag, String msg) {
        if (isLog) {
            Log.w(tag, msg);
        }
    }

    public static void e(String msg) {
        e("FenveVio", msg);
    }

    public static void e(String tag, String msg) {
        if (isLog) {
            Log.e(tag, msg);
        }
    }
}

package com.fenvevio.aclog.log;

import android.util.Log;

/**
 * Named logger: messages (String.format patterns when args are given) or throwables, to logcat
 * under the simple name of the class the logger was created for.
 */
public class NGLog {
    private final String mTag;

    private NGLog(String name) {
        String tag = name == null ? "NGLog" : name.substring(name.lastIndexOf('.') + 1);
        mTag = tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    public static NGLog createNGLog(String name) {
        return new NGLog(name);
    }

    public void d(String msg, Object... args) {
        Log.d(mTag, format(msg, args));
    }

    public void i(String msg, Object... args) {
        Log.i(mTag, format(msg, args));
    }

    public void w(String msg, Object... args) {
        Log.w(mTag, format(msg, args));
    }

    public void w(Throwable t) {
        Log.w(mTag, t);
    }

    public void e(String msg, Object... args) {
        Log.e(mTag, format(msg, args));
    }

    public void e(Throwable t) {
        Log.e(mTag, "", t);
    }

    private static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            return msg;
        }
    }
}

package com.torbenix.fenvevio.cutout.utils;

import android.util.Log;

import com.torbenix.fenvevio.cutout.CutoutGetter;

/**
 * Cutout logging, printed only while CutoutGetter is debuggable.
 */
public class CutoutLog {

    public static void d(String tag, String msg) {
        if (CutoutGetter.getInstance().isDebuggable()) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (CutoutGetter.getInstance().isDebuggable()) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (CutoutGetter.getInstance().isDebuggable()) {
            Log.e(tag, msg);
        }
    }
}

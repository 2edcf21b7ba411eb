package app.util;

import android.util.Log;

/**
 * Log wrapper of the collector. Info lines marked "if enabled" are written only in debug mode.
 */
public abstract class Logger2 {

    public static volatile boolean enabled = false;

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logInfoIfEnabled(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
}

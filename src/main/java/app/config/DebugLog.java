package app.config;

import android.util.Log;

import app.util.Logger2;

/**
 * Formatted debug lines, written while the collector's debug logging is on.
 */
public abstract class DebugLog {
    public static String tag = "gamesec";

    public static void log(int priority, String tag, String format, Object[] args) {
        if (Logger2.enabled) {
            Log.println(priority, tag, String.format(format, args));
        }
    }
}

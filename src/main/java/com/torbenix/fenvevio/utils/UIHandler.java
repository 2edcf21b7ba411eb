package com.torbenix.fenvevio.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class UIHandler {
    private static Handler sHandler;

    public static synchronized Handler get() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static void post(Runnable r) {
        get().post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        get().postDelayed(r, delayMillis);
    }
}

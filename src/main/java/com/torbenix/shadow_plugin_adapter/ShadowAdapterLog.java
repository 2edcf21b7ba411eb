/*
 * Routes all adapter logging to logcat under one tag, prefixing each message with its phase in
 * brackets, e.g. i("preload", "x") logs "[preload] x". phaseLabel turns the preloader's phase
 * integers into names for those messages.
 */
package com.torbenix.shadow_plugin_adapter;

import android.util.Log;

/**
 * Centralized logcat helper for shadow_plugin_adapter.
 * All logs use a constant TAG so the full startup flow is filterable.
 */
final class ShadowAdapterLog {

    static final String TAG = "ShadowPluginAdapter";

    private ShadowAdapterLog() {}

    static void i(String phase, String msg) {
        Log.i(TAG, "[" + phase + "] " + msg);
    }

    static void w(String phase, String msg) {
        Log.w(TAG, "[" + phase + "] " + msg);
    }

    static void w(String phase, String msg, Throwable tr) {
        Log.w(TAG, "[" + phase + "] " + msg, tr);
    }

    static void e(String phase, String msg, Throwable tr) {
        Log.e(TAG, "[" + phase + "] " + msg, tr);
    }

    static String phaseLabel(int phase) {
        switch (phase) {
            case PluginPreloaderImpl.PHASE_IDLE:    return "IDLE";
            case PluginPreloaderImpl.PHASE_RUNNING: return "RUNNING";
            case PluginPreloaderImpl.PHASE_SUCCESS: return "SUCCESS";
            case PluginPreloaderImpl.PHASE_FAILED:  return "FAILED";
            // Unknown values print as the bare number, e.g. 7 gives "7", so a phase without a case
            // still logs.
            default:                                return String.valueOf(phase);
        }
    }
}

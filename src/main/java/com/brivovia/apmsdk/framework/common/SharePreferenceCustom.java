package com.brivovia.apmsdk.framework.common;

import android.content.Context;

/**
 * Reads the values that the payment SDK keeps about its own use (prefs "serviceMemory", written by
 * ServiceRecorderUtil).
 */
public class SharePreferenceCustom {

    private static final String PREFS_NAME = "serviceMemory";

    /**
     * The stored text for key, or "" when it was never written.
     */
    public static String getUserdata(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}

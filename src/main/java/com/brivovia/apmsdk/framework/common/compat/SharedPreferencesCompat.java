package com.brivovia.apmsdk.framework.common.compat;

import android.content.SharedPreferences;

public class SharedPreferencesCompat {

    /**
     * Saves the edits in the background with apply(), so the caller's thread does not wait for
     * the disk.
     */
    public static void commit(SharedPreferences.Editor editor) {
        editor.apply();
    }
}

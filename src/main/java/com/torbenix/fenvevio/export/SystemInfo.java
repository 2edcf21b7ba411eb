/*
 * Reports device language, script and storage sizes, reading each from DeviceInfoUtil and
 * lowercasing the text values.
 */
package com.torbenix.fenvevio.export;

import android.content.Context;
import android.text.TextUtils;

import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.LocaleUtil;

public class SystemInfo {

    public static String getLanguage(Context context) {
        String lang = DeviceInfoUtil.getLanguage(context);

        // Empty or null results are returned unchanged; only non-empty text is lowercased.
        if (!TextUtils.isEmpty(lang)) {
            return lang.toLowerCase();
        }

        return lang;
    }

    public static String getScript(Context context) {
        String script = DeviceInfoUtil.getScript(context);
        // When the device reports no script, the LocaleUtil compat lookup is tried before
        // lowercasing.
        if (TextUtils.isEmpty(script)) {
            script = LocaleUtil.getCompatScript(context);
        }

        if (!TextUtils.isEmpty(script)) {
            return script.toLowerCase();
        }

        return script;
    }

    public static String getLanguageAndScript(Context context) {
        String lang = getLanguage(context);
        String script = getScript(context);

        // Joins with a hyphen, so language "zh" and script "Hant" give "zh-hant"; with no script
        // only the language is returned.
        if (!TextUtils.isEmpty(script)) {
            return lang + "-" + script;
        } else {
            return lang;
        }
    }

    /**
     * Storage sizes are passed straight through from DeviceInfoUtil.
     */
    public static long getInternalStorageSize() {
        return DeviceInfoUtil.getInternalStorageSize();
    }

    public static long getAvailableInternalStorageSize() {
        return DeviceInfoUtil.getAvailableInternalStorageSize();
    }

    public static long getExternalStorageSize() {
        return DeviceInfoUtil.getExternalStorageSize();
    }

    public static long getAvailableExternalStorageSize() {
        return DeviceInfoUtil.getAvailableExternalStorageSize();
    }
}

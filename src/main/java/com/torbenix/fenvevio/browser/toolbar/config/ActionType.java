package com.torbenix.fenvevio.browser.toolbar.config;

import android.text.TextUtils;

import java.util.Locale;

/**
 * What a toolbar item does when clicked; the item's "type" in the JSON, e.g. "float_window".
 */
public enum ActionType {
    SHARE,
    TOOLBOX,
    FORWARD,
    BACKWARD,
    FLOAT_WINDOW,
    CLOSE,
    RELOAD,
    TITLE,
    SPACE;

    /**
     * Unknown or empty types are SPACE (no action).
     */
    public static ActionType valueFrom(String type) {
        if (TextUtils.isEmpty(type)) {
            return SPACE;
        }
        try {
            return valueOf(type.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return SPACE;
        }
    }
}

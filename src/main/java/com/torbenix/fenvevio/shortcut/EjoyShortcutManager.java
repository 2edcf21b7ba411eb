/*
 * Calls a static finishBeforeInitGame(Activity) on a shortcut web-view activity class through
 * reflection, so this module also works when that class isn't present.
 */
package com.torbenix.fenvevio.shortcut;

import android.app.Activity;

import java.lang.reflect.Method;

public class EjoyShortcutManager {
    public static final String TAG = "EjoyShortcutManager";
    public static final String ACTIVITY_SHORTCUT_WEB = "com.torbenix.unisdk.shortcut.ShortcutWebViewActivity";

    public static boolean stopShortcutVMActivity(Activity activity) {
        Class<?> clazz;
        Method method;
        try {
            clazz = Class.forName(ACTIVITY_SHORTCUT_WEB);
            if (clazz != null) {
                method = clazz.getMethod("finishBeforeInitGame", Activity.class);
                if (clazz != null) {
                    // Returns the method's boolean. A missing class or method, a failing invoke,
                    // or a null result that fails unboxing is caught and gives false.
                    return (boolean)method.invoke(null, activity);
                }
            }
        } catch (Throwable e) {}
        return false;
    }
}

package com.torbenix.fenvevio.utils;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties through reflection.
 */
public class SystemProperties {
    public static String get(String key, String defValue) {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defValue);
        } catch (Throwable t) {
            return defValue;
        }
    }
}

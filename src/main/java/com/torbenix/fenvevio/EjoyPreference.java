/*
 * Sends every typed read and write to EjoyUtils with the service name fixed, so callers supply
 * only a key and, where they want one, a default.
 */
package com.torbenix.fenvevio;

import com.torbenix.fenvevio.utils.EjoyUtils;

/**
 * Typed access to the "fenvevio" preferences file. The one-argument getters default to 0, or to
 * null for strings.
 */
public class EjoyPreference {
    /**
     * Service name passed to EjoyUtils on every call. Changing it means this class no longer reads
     * values stored under the old name.
     */
    public static final String EJOY_SP_SERVICE = "fenvevio";
    
    public static void setLong(String key, long val) {
        EjoyUtils.setKey(EJOY_SP_SERVICE, key, val);
    }
    
    public static long getLong(String key, long def){
        return EjoyUtils.getLong(EJOY_SP_SERVICE, key, def);
    }
    
    public static long getLong(String key) {
        return getLong(key, 0);
    }

    public static void setInt(String key, int val) {
        EjoyUtils.setKey(EJOY_SP_SERVICE, key, val);
    }

    public static int getInt(String key, int def) {
        return EjoyUtils.getInt(EJOY_SP_SERVICE, key, def);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static void setString(String key, String val) {
        EjoyUtils.setKey(EJOY_SP_SERVICE, key, val);
    }

    public static String getString(String key, String def) {
        return EjoyUtils.getString(EJOY_SP_SERVICE, key, def);
    }

    public static String getString(String key) {
        return getString(key, null);
    }
}

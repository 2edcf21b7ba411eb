/*
 * One process-wide IBinder slot: set stores it, get reads it, and clear nulls it; volatile makes
 * each write visible to reads on other threads.
 */
package com.torbenix.shadow.lib;

import android.os.IBinder;

/**
 * 持有 PluginApi Binder 的靜態容器。
 */
public class PluginApiHolder {

    private static volatile IBinder sPluginApiBinder;

    public static void setPluginApiBinder(IBinder binder) {
        sPluginApiBinder = binder;
    }

    public static IBinder getPluginApiBinder() {
        return sPluginApiBinder;
    }

    public static void clear() {
        sPluginApiBinder = null;
    }
}

/*
 * Enum singleton that holds the plugin Context passed to init. init must run before the getters,
 * and getLayoutInflater builds a new inflater from the stored context on each call.
 */
package com.brivovia.payment.lib.context;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * 插件Context门面
 */
public enum PluginContextFacade {

    INSTANCE;

    public static final String TAG = "PluginContextFacade";

    private Context mPluginContext;

    private PluginContextFacade() {
    }

    public void init(Context context) {
        mPluginContext = context;
    }

    public Context getPluginContext() {
        return mPluginContext;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mPluginContext);
    }

}

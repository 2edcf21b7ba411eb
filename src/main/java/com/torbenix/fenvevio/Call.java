package com.torbenix.fenvevio;

import android.content.Context;

import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONObject;

/**
 * Base of the call types that SDKCall holds ("lua" or "js"). Unisdk results and Lua adapter
 * output reach Lua through the current call.
 */
public abstract class Call {
    private static final String TAG = "Call";

    abstract void init(Context ctx);

    abstract void onUnisdkEvent(String channel, String event, JSONObject params, byte[] chunk);

    abstract void onUnisdkAsyncCallback(String channel, String type, String cbid, JSONObject params, byte[] chunk);

    abstract void onAsyncCallback(String channel, String type, String cbid, JSONObject params, byte[] chunk);

    abstract void onEvent(String channel, String type, JSONObject params, byte[] chunk);

    void onLuaAdapterOutput(String message) {
        LogUtil.d(TAG, "onLuaAdapterOutput: " + message);
    }
}

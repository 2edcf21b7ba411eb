package com.torbenix.fenvevio;

import android.app.Activity;

import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONObject;

/**
 * Holds the current call type: LuaCall when Lua hosts the SDK ("lua"), JSCall when a game or
 * JS engine drives it through the channel ("js").
 */
public class SDKCall {
    private static final String TAG = "SDKCall";
    private static final SDKCall sInstance = new SDKCall();
    private Call mCall;

    private SDKCall() {
    }

    public static SDKCall getIntance() {
        return sInstance;
    }

    public void init(String type, Activity act) {
        Call call = "js".equals(type) ? new JSCall() : new LuaCall();
        call.init(act);
        mCall = call;
    }

    public Call getSDKCall() {
        return mCall;
    }

    public void onUnisdkEvent(String channel, String event, JSONObject params, byte[] chunk) {
        if (mCall == null) {
            LogUtil.w(TAG, "onUnisdkEvent before init, event:" + event);
            return;
        }
        mCall.onUnisdkEvent(channel, event, params, chunk);
    }

    public void onUnisdkAsyncCallback(String type, String channel, String cbid, JSONObject params, byte[] chunk) {
        if (mCall == null) {
            LogUtil.w(TAG, "onUnisdkAsyncCallback before init, cbid:" + cbid);
            return;
        }
        mCall.onUnisdkAsyncCallback(channel, type, cbid, params, chunk);
    }

    public void onLuaAdapterOutput(String message) {
        if (mCall == null) {
            LogUtil.w(TAG, "onLuaAdapterOutput before init");
            return;
        }
        mCall.onLuaAdapterOutput(message);
    }
}

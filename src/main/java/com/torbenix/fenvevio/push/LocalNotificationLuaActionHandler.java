/*
 * Turns a notification's extra string into a Lua module and function call, and forwards it through
 * a JavaChannel. parseLuaAction reads the module, func and optional params keys from the JSON
 * text. handle then passes them to the channel with a callback that only logs the outcome.
 */
package com.torbenix.fenvevio.push;

import android.text.TextUtils;

import com.torbenix.fenvevio.lua.channel.JavaChannel;
import com.torbenix.fenvevio.lua.channel.callback.SdkCallback;
import com.torbenix.fenvevio.utils.JsonUtil;
import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONObject;

public class LocalNotificationLuaActionHandler {
    private static final String TAG = "LocalNotificationLuaActionHandler";

    /**
     * One channel is created in the constructor and reused by every handle call on this handler.
     */
    private JavaChannel mChannel;

    public LocalNotificationLuaActionHandler() {
        mChannel = new JavaChannel();
    }

    public boolean handle(final LuaAction action) {
        // The returned flag comes straight from invoke. The outcome reported through the callback
        // is only logged and never affects the return value.
        boolean ret = mChannel.invoke(action.module, action.func, action.params, new SdkCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtil.d(TAG, "invoke module:" + action.module + ", onSuccess");
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtil.d(TAG, "invoke module:" + action.module + ", onFail:" + code + ", msg:" + msg);
            }
        });
        LogUtil.d(TAG, "handle module:" + action.module + ", func:" + action.func + ", invoke result:" + ret);
        return ret;
    }

    public static class LuaAction {
        public static final String KEY_MODULE = "module";
        public static final String KEY_FUNC = "func";
        public static final String KEY_PARAMS = "params";

        String module;
        String func;
        JSONObject params;

        public LuaAction(String module, String func) {
            this.module = module;
            this.func = func;
        }

        /**
         * Returns null when ext is empty, or when module or func is missing or empty. A missing
         * params key does not fail the parse.
         */
        public static LuaAction parseLuaAction(String ext) {
            if (TextUtils.isEmpty(ext)) {
                LogUtil.e(TAG, "parseLuaAction failed, ext is empty");
                return null;
            }
            JSONObject jsonObject = JsonUtil.toJSONObject(ext);
            String module = jsonObject.optString(KEY_MODULE);
            String func = jsonObject.optString(KEY_FUNC);
            if (TextUtils.isEmpty(module) || TextUtils.isEmpty(func)) {
                LogUtil.w(TAG, "parseLuaAction failed, module or func is empty");
                return null;
            }

            LuaAction action = new LuaAction(module, func);
            // optJSONObject gives null for an absent or non-object value, so
            // {"module":"m","func":"f"} yields an action whose params is null.
            action.params = jsonObject.optJSONObject(KEY_PARAMS);
            return action;
        }
    }
}

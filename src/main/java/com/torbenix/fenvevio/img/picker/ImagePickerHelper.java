/*
 * Passes a pick request to the "picker" action of the "androidx_base" plugin through PluginAdapter
 * and reports the outcome to the Lua callback cbid. A success becomes succ true, code 0 and an
 * empty msg, with the plugin's "images" array under "data". A failure carries the plugin's error
 * code and message. Neither reply sends a byte chunk.
 */
package com.torbenix.fenvevio.img.picker;

import android.app.Activity;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.utils.JsonUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.shadow.lib.AsyncCallback;
import com.torbenix.shadow_plugin_adapter.PluginAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePickerHelper {


    private static final String TAG = "ImagePickerHelper";

    public static void pick(Activity activity, JSONObject params, final int cbid) {
        LogUtil.d(TAG, "pick received:" + params);
        PluginAdapter.call(activity, "androidx_base", "picker", params, new AsyncCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtil.d(TAG, "onPickerSuccess cbid=" + cbid + " response=" + result.toString());
                callbackSucc(cbid,result);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                LogUtil.e(TAG, "onPickerFailed, code:" + errorCode + ", msg:" + errorMsg);
                onPickerFail(cbid,errorCode,errorMsg);
            }
        });

    }

    /**
     * Package-visible wrapper so other classes in this package can report a picker failure with
     * the same response format.
     */
    static void onPickerFail(int cbid,int code, String msg) {
        callbackFail(cbid, code, msg);
    }

    private static void callbackSucc(int cbid, JSONObject params) {
        JSONObject res = new JSONObject();
        JsonUtil.pubObject(res, "succ", true);
        JsonUtil.putInt(res, "code", 0);
        JsonUtil.putString(res, "msg", "");
        // "data" is set only when the plugin result has "images"; optJSONArray gives null when
        // that value is not an array.
        if (params != null) {
            if (params.has("images")) {
                JsonUtil.pubObject(res,"data",params.optJSONArray("images"));
            }
        }
        LogUtil.d(TAG, "callbackSucc cbid=" + cbid + " response=" + res.toString());
        LuaCall.onAsyncCallResponse(cbid, res, null);
    }

    private static void callbackFail(int cbid, int code, String msg) {
        JSONObject res = new JSONObject();
        try {
            res.put("succ", false);
            res.put("code", code);
            res.put("msg", msg);
        } catch (JSONException e) {
            LogUtil.e(TAG, "JSON error" + e.getMessage());
        }
        LogUtil.d(TAG, "callbackFail cbid=" + cbid + " response=" + res.toString());
        LuaCall.onAsyncCallResponse(cbid, res, null);
    }

    /**
     * Only the action string "picker" is supported; every other action, including null, returns
     * false.
     */
    public static boolean isSupport(String action) {
        boolean isSupport = "picker".equals(action);
        LogUtil.d(TAG,"isSupport action:" + action + ", isSupport:" + isSupport);
        return isSupport;
    }
}

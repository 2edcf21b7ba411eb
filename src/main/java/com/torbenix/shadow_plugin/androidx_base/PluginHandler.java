package com.torbenix.shadow_plugin.androidx_base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.torbenix.shadow.lib.AsyncCallback;
import com.torbenix.shadow_plugin.androidx_base.img_picker.picker.ImagePickerActivity;

import org.json.JSONObject;

/**
 * androidx_base 插件：处理 {@code picker} 动作（图片选择）。
 */
public class PluginHandler {

    public static final String ACTION_PICKER = "picker";

    public boolean couldHandle(Context context, String action) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        return ACTION_PICKER.equals(action);
    }

    public void onHandleAction(Activity activity, String action, JSONObject params, AsyncCallback<JSONObject> callback) {
        if (ACTION_PICKER.equals(action)) {
            ImagePickerActivity.launch(activity, callback,
                    params.optInt("maxSelectNum", 1),
                    params.optBoolean("enableCamera", true),
                    params.optBoolean("enableEdit", true),
                    params.optInt("clipRatioX", 0),
                    params.optInt("clipRatioY", 0),
                    params.optString("doneBtnText", ""));
        } else {
            callback.onFail(308, "androidx_base unsupported action: " + action);
        }
    }
}

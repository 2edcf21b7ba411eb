/*
 * Handles a single plugin action: couldHandle accepts only the exact string in
 * ACTION_FEATURE1_DEMO, and onHandleAction runs the demo greeting and reports success with a msg
 * field, or fails with code 308 for any other action.
 */
package com.torbenix.shadow_plugin.androidx_feature1;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.torbenix.shadow.lib.AsyncCallback;
import com.torbenix.shadow.lib.JSONUtil;
import com.torbenix.shadow_plugin.androidx_feature1.test.Test;

import org.json.JSONObject;

/**
 * androidx 版本：处理 {@code feature1_demo} 动作。
 */
public class PluginHandler {

    public static final String ACTION_FEATURE1_DEMO = "feature1_demo";

    public boolean couldHandle(Context context, String action) {
        // A null or empty action is rejected before the comparison; the context argument is never
        // consulted.
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        return ACTION_FEATURE1_DEMO.equals(action);
    }

    public void onHandleAction(Activity activity, String action, JSONObject params, AsyncCallback<JSONObject> callback) {
        if (ACTION_FEATURE1_DEMO.equals(action)) {
            Test.printHello(activity);
            JSONObject out = new JSONObject();
            JSONUtil.putString(out, "msg", "feature1_demo ok");
            callback.onSuccess(out);
        } else {
            // The unmatched action is echoed in the message, e.g. action "x" gives
            // "androidx_feature1 unsupported action: x".
            callback.onFail(308, "androidx_feature1 unsupported action: " + action);
        }
    }
}

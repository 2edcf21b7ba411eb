package com.torbenix.unisdk;

import android.app.Activity;

import org.json.JSONObject;

public interface ShareInterface {
    interface ShareCallback {
        void onSuccess(JSONObject result);

        void onCancel();

        void onError(int code, String msg);
    }

    boolean isShareSupport(String platform);

    void share(Activity context, String platform, JSONObject content, byte[] binParam, ShareCallback callback);

    void invite(Activity context, String platform, JSONObject params, ShareCallback callback);
}

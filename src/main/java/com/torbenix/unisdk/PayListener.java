package com.torbenix.unisdk;

import org.json.JSONObject;

public interface PayListener {
    /** The ordinal is the code sent to Lua. */
    enum PAY_ERROR {
        PAY_FAIL,
    }

    void onSuccess(String channel, String order, JSONObject ext);

    void onFailure(String channel, String order, PAY_ERROR err, String info, JSONObject ext);
}

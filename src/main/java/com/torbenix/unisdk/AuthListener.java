package com.torbenix.unisdk;

import org.json.JSONObject;

public interface AuthListener {
    /** The ordinal, negated, is the code sent to Lua. */
    enum AUTH_ERROR {
        AUTH_FAIL,
        AUTH_CANCEL,
        AUTH_NETWORK_ERROR,
        AUTH_UNKNOWN_ERROR,
    }

    void onLoginSuccess(UserInfo info, JSONObject ext);

    void onLoginFailure(String channel, AUTH_ERROR err, String info, JSONObject ext);

    void onLogout(String channel, JSONObject ext);

    void onSwitch(UserInfo info, JSONObject ext);
}

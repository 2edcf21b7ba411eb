/*
 * Callbacks the caller of sdkInit implements: EjoySDKAPI reports init results through them and
 * maps Lua login, enter-game, pay, logout, exit and queue events onto them. onQueueUpdate is
 * called only when reflection finds it declared in the handler's class chain.
 */
package com.torbenix.fenvevio.export;

import org.json.JSONObject;

public interface SDKCallbackHandler {
    void onInitFailed(int ret, String errMsg);
    void onInitSuccess();
    void onLoginFailed(int ret, String errMsg, JSONObject extra);
    void onLoginSuccess(JSONObject data);
    void onEnterGameFail(int ret, String errMsg, JSONObject extra);
    void onEnterGameSuccess(JSONObject data);
    void onLogoutFailed(int ret, String errMsg);
    void onLogoutSuccess();
    void onPayFail(int ret, String errMsg, String cpOrder, JSONObject product);
    void onPaySuccess(String orderID, JSONObject extra);
    void onExitFail(int ret, String errMsg);
    void onExitSuccess();
    void onQueueUpdate(String inQueue, int position);
}

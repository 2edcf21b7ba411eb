package com.torbenix.unisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * One vendor SDK as SDKProxy loads it from the config: its name is the key of every lookup.
 */
public interface SDKProxyInterface {
    String getSDKName();

    String getSDKVersionName();

    void init(Activity context, JSONObject meta, InitListener listener, SDKDelegate delegate);

    void onCreate(Activity context);

    void onStart(Activity context);

    void onRestart(Activity context);

    void onResume(Activity context);

    void onPause(Activity context);

    void onStop(Activity context);

    void onDestroy(Activity context);

    void onNewIntent(Activity context, Intent intent);

    void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity context, Configuration newConfig);

    void onSaveInstanceState(Activity context, Bundle outState);

    void onWindowFocusChanged(Activity context, boolean hasFocus);

    void setAuthListener(Activity context, AuthListener listener);

    void setPayListener(Activity context, PayListener listener);

    void setExitListener(Activity context, ExitListener listener);

    void login(Activity context, JSONObject params);

    void logout(Activity context, JSONObject params);

    void pay(Activity context, String orderInfo, JSONObject params);

    void exit(Activity context);

    void setPlayerInfo(Activity context, String playerInfo, JSONObject params);

    void jsonAsyncCall(String type, int callbackId, String json, byte[] opt);

    String jsonSyncCall(String type, String json, byte[] opt);

    void jsonCast(String type, String json, byte[] opt);

    void onBroadcastReceiver(Context context, Intent intent);
}

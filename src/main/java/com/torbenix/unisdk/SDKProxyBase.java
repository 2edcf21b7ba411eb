package com.torbenix.unisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Common part of every vendor: keeps the app context, the latest Activity and the listeners, and
 * turns the vendor's results into listener calls under its own SDK name. Every lifecycle and
 * bridge call is a no-op unless the vendor overrides it.
 */
public abstract class SDKProxyBase implements SDKProxyInterface {

    private static final String TAG = "UniSDK";

    private Context mAppContext;
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private InitListener mInitListener;
    private AuthListener mAuthListener;
    private PayListener mPayListener;
    private ExitListener mExitListener;

    protected abstract void vendorInit(Activity context, JSONObject meta, InitListener listener, SDKDelegate delegate);

    protected void vendorLogin(Activity context, JSONObject params) {
    }

    protected void vendorLogout(Activity context, JSONObject params) {
    }

    protected void vendorPay(Activity context, String orderInfo, JSONObject params) {
    }

    private void setActivity(Activity context) {
        if (context != null) {
            mActivity = new WeakReference<>(context);
            if (mAppContext == null) {
                mAppContext = context.getApplicationContext();
            }
        }
    }

    /** The latest Activity handed in by init, a lifecycle call, login or pay; may be null. */
    public Activity getActivity() {
        return mActivity.get();
    }

    public Context getAppContext() {
        return mAppContext;
    }

    @Override
    public void init(Activity context, JSONObject meta, InitListener listener, SDKDelegate delegate) {
        setActivity(context);
        mInitListener = listener;
        vendorInit(context, meta, listener, delegate);
    }

    protected void onVendorInitSuccess() {
        if (mInitListener != null) {
            mInitListener.onInitSuccess(getSDKName());
        }
    }

    protected void onVendorInitFailed(String msg) {
        Log.e(TAG, getSDKName() + " init failed: " + msg);
        if (mInitListener != null) {
            mInitListener.onInitFailure(getSDKName(), msg);
        }
    }

    protected void onVendorLoginSuccess(UserInfo info, JSONObject ext) {
        if (mAuthListener != null) {
            mAuthListener.onLoginSuccess(info, ext);
        }
    }

    protected void onVendorLoginFailure(AuthListener.AUTH_ERROR err, String msg, JSONObject ext) {
        if (mAuthListener != null) {
            mAuthListener.onLoginFailure(getSDKName(), err, msg, ext);
        }
    }

    protected void onVendorLogoutSuccess(JSONObject ext) {
        if (mAuthListener != null) {
            mAuthListener.onLogout(getSDKName(), ext);
        }
    }

    protected void onVendorPaySuccess(String orderId, JSONObject ext) {
        if (mPayListener != null) {
            mPayListener.onSuccess(getSDKName(), orderId, ext);
        }
    }

    protected void onVendorPayFailure(String orderId, PayListener.PAY_ERROR err, String msg, JSONObject ext) {
        if (mPayListener != null) {
            mPayListener.onFailure(getSDKName(), orderId, err, msg, ext);
        }
    }

    @Override
    public void setAuthListener(Activity context, AuthListener listener) {
        mAuthListener = listener;
    }

    @Override
    public void setPayListener(Activity context, PayListener listener) {
        mPayListener = listener;
    }

    @Override
    public void setExitListener(Activity context, ExitListener listener) {
        mExitListener = listener;
    }

    @Override
    public void login(Activity context, JSONObject params) {
        setActivity(context);
        vendorLogin(context, params);
    }

    @Override
    public void logout(Activity context, JSONObject params) {
        setActivity(context);
        vendorLogout(context, params);
    }

    @Override
    public void pay(Activity context, String orderInfo, JSONObject params) {
        setActivity(context);
        vendorPay(context, orderInfo, params);
    }

    /** No vendor shows an exit dialog of its own, so exit is confirmed at once. */
    @Override
    public void exit(Activity context) {
        if (mExitListener != null) {
            mExitListener.onExit(getSDKName());
        }
    }

    @Override
    public void setPlayerInfo(Activity context, String playerInfo, JSONObject params) {
    }

    @Override
    public void onCreate(Activity context) {
        setActivity(context);
    }

    @Override
    public void onStart(Activity context) {
        setActivity(context);
    }

    @Override
    public void onRestart(Activity context) {
        setActivity(context);
    }

    @Override
    public void onResume(Activity context) {
        setActivity(context);
    }

    @Override
    public void onPause(Activity context) {
    }

    @Override
    public void onStop(Activity context) {
    }

    @Override
    public void onDestroy(Activity context) {
    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {
        setActivity(context);
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Activity context, Bundle outState) {
    }

    @Override
    public void onWindowFocusChanged(Activity context, boolean hasFocus) {
    }

    @Override
    public void jsonAsyncCall(String type, int callbackId, String json, byte[] opt) {
    }

    @Override
    public String jsonSyncCall(String type, String json, byte[] opt) {
        return null;
    }

    @Override
    public void jsonCast(String type, String json, byte[] opt) {
    }

    @Override
    public void onBroadcastReceiver(Context context, Intent intent) {
    }
}

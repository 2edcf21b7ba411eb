/*
 * Routes in-process broadcasts that all share one action string. sendBroadcast uppercases the
 * channel, writes it (and, if a callback is given, a callback id) into the Bundle, and sends it
 * through EjoyLocalBroadcastCompat to the receiver that init registered. A non-empty channel is
 * handed to SDKProxy. Without a channel, the receiver falls back to the callback map: the callback
 * stored under the bundle's id fires if it lists the bundle's function, and is then removed. init
 * must run before any send, because sending uses the context it stores.
 */
package com.torbenix.fenvevio.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbenix.fenvevio.androidcompact.EjoyLocalBroadcastCompat;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.SDKProxy;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BroadcastManager {

    private static final String TAG = "Fenvevio#BroadcastManager";

    /**
     * The only action sent and filtered; the receiver drops intents carrying any other action.
     */
    private static final String ACTION = "com.torbenix.fenvevio.broadcast";

    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_FUNCTION = "function";
    private static final String KEY_CALLBACK_ID = "callback_id";
    private static final String KEY_PARAMETER = "params";

    /**
     * Shared by sender and receiver, keyed by the callback's hashCode. An entry leaves only when a
     * matching function arrives or removeBroadcastCallback is called.
     */
    private Map<Integer, BroadcastCallback> mCallbackList = new ConcurrentHashMap<>();
    private Context mContext;
    private InnerBroadcastReceiver mBroadcastReceiver;

    private BroadcastManager() {
    }

    private static class SingletonHolder {
        private static final BroadcastManager INSTANCE = new BroadcastManager();
    }

    public static final BroadcastManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * sendBroadcast passes the context stored here to the compat helper, so call init before
     * sending.
     */
    public void init(Context context) {
        mContext = context;
        mBroadcastReceiver = new InnerBroadcastReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);
        EjoyLocalBroadcastCompat.registerReceiver(mContext, mBroadcastReceiver, filter);
    }

    // 由于两者一一对应，所以直接在uninit中注销广播通知。
    public void uninit() {
        // Clearing mContext makes a second uninit call a no-op.
        if (mContext != null) {
            EjoyLocalBroadcastCompat.unregisterReceiver(mContext, mBroadcastReceiver);
            mContext = null;
        }
    }

    public void removeBroadcastCallback(int id) {
        mCallbackList.remove(id);
    }

    public BroadcastCallback getBroadcastCallback(int callbackId) {
        return mCallbackList.get(callbackId);
    }

    public BroadcastCallback getBroadcastCallback(Bundle bundle) {
        // Bundle.getInt yields 0 when the id is absent, so a bundle without an id looks up key 0.
        int callbackId = bundle.getInt(KEY_CALLBACK_ID);
        return mCallbackList.get(callbackId);
    }

    public boolean sendBroadcast(String channel, Bundle bundle) {
        return sendBroadcast(channel, bundle, null);
    }

    public boolean sendBroadcast(String channel, Bundle bundle, BroadcastCallback callback) {
        if (bundle == null)
            bundle = new Bundle();

        // A null or empty channel becomes "", which the receiver treats as having no channel;
        // "pay" becomes "PAY".
        channel = TextUtils.isEmpty(channel) ? "" : channel.toUpperCase();

        Intent intent = new Intent();
        intent.setAction(ACTION);
        // The caller's Bundle is modified in place, not copied.
        bundle.putString(KEY_CHANNEL, channel);

        if (callback != null) {
            // 以回调对象的hashCode作为callbackId。
            int callbackId = callback.hashCode();
            mCallbackList.put(callbackId, callback);
            bundle.putInt(KEY_CALLBACK_ID, callbackId);
        }

        intent.putExtras(bundle);

        return EjoyLocalBroadcastCompat.sendBroadcast(mContext, intent);
    }

    public boolean sendBroadcast(JSONObject data) {
        if (data == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        // The whole JSON is carried as one string under "params". optString returns "" when
        // "channel" is missing, which sends the broadcast down the callback fallback path.
        bundle.putString(KEY_PARAMETER, data.toString());
        return sendBroadcast(data.optString(KEY_CHANNEL), bundle);
    }

    @SuppressWarnings("unused")
    public abstract static class BroadcastCallback {

        /**
         * Fixed-size list view of the constructor's array.
         */
        protected List<String> matchFunctions;

        public BroadcastCallback(String[] functions) {
            matchFunctions = Arrays.asList(functions);
        }

        /**
         * Matches on exact string equality; a null function matches only if the array held null.
         */
        public boolean isMatchFunction(String function) {
            if (matchFunctions != null) {
                return matchFunctions.contains(function);
            }
            return false;
        }

        public abstract void onSuccess(Bundle bundle);

        public abstract void onFailed(int errorCode, String message, Throwable extra);
    }

    static class InnerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            // Only this action with non-null extras gets past this point.
            if (!(ACTION.equals(action) && intent.getExtras() != null)) {
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            LogUtil.i(TAG, "onBroadcastReceiver bundle=" + bundle);
            // 分渠道匹配处理SDK业务层逻辑。
            String channel = bundle.getString(KEY_CHANNEL);
            if (!TextUtils.isEmpty(channel)) {
                SDKProxy.getInstance().onBroadcastReceiver(channel, context, intent);
                return;
            }

            LogUtil.w(TAG, "sendBroadcast channel is empty.");

            // 兼容逻辑，没有channel渠道区分的情况。
            String function = bundle.getString(KEY_FUNCTION);
            // A missing id reads as 0, the same default used by getBroadcastCallback(Bundle).
            int callbackId = bundle.getInt(KEY_CALLBACK_ID);
            BroadcastCallback callback = BroadcastManager.getInstance().getBroadcastCallback(
                    callbackId);

            if (callback == null) {
                // The placeholder lists no functions, so isMatch is false and only the mismatch is
                // logged.
                callback = BroadcastCallback_NULL;
                LogUtil.w(TAG, "onBroadcastReceiver callback is empty");
            }

            boolean isMatch = callback.isMatchFunction(function);
            if (isMatch) {
                // The callback runs once and is then dropped. This receiver invokes only
                // onSuccess, never onFailed.
                callback.onSuccess(bundle);
                BroadcastManager.getInstance().removeBroadcastCallback(callbackId);
            } else {
                LogUtil.w(TAG, "onBroadcastReceiver callback not match");
            }
        }
    }

    private static BroadcastCallback BroadcastCallback_NULL = new BroadcastCallback(new String[0]) {
        @Override
        public void onSuccess(Bundle bundle) {
        }

        @Override
        public void onFailed(int errorCode, String message, Throwable extra) {
        }
    };
}

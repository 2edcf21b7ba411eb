package com.torbenix.fenvevio;

import android.app.Activity;
import com.torbenix.fenvevio.broadcast.BroadcastManager;

import com.torbenix.fenvevio.export.SDKEventHandler;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.UIHandler;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxy;

/**
 * Native side of the SDK start: inits the vendor proxies of unisdk/sdkconfig.json and hands the
 * result to the listener. The result is kept until a listener is set, because callers set the
 * listener after init and SDKProxy may answer at once. A kept result is delivered on the UI
 * thread, so a listener that retries init from onFailure does not recurse.
 */
public class FenvevioInit {
    private static final String TAG = "FenvevioInit";

    public interface InitListener {
        void onSuccess();

        void onFailure(int code, String msg);
    }

    private static InitListener sListener;
    private static boolean sDone;
    private static boolean sSucc;
    private static String sMsg;

    public static void init(Activity act, SDKDelegate delegate, SDKEventHandler eventHandler) {
        synchronized (FenvevioInit.class) {
            sListener = null;
            sDone = false;
        }
        EjoySysinfo.init(act);
        // the local broadcast bus (SEND_BROADCAST, vendor relays) sends and receives through this context
        BroadcastManager.getInstance().uninit();
        BroadcastManager.getInstance().init(act.getApplicationContext());
        SDKProxy.getInstance().init(act, new com.torbenix.unisdk.InitListener() {
            @Override
            public void onInitSuccess(String sdk) {
                LogUtil.d(TAG, "unisdk init success: " + sdk);
                onResult(true, null);
            }

            @Override
            public void onInitFailure(String sdk, String message) {
                LogUtil.e(TAG, "unisdk init failure: " + sdk + ", " + message);
                onResult(false, message);
            }
        }, delegate);
    }

    public static void setInitListener(InitListener listener) {
        synchronized (FenvevioInit.class) {
            sListener = listener;
            if (!sDone) {
                return;
            }
        }
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private static void onResult(boolean succ, String msg) {
        synchronized (FenvevioInit.class) {
            sDone = true;
            sSucc = succ;
            sMsg = msg;
            if (sListener == null) {
                return;
            }
        }
        deliver();
    }

    private static void deliver() {
        InitListener listener;
        boolean succ;
        String msg;
        synchronized (FenvevioInit.class) {
            listener = sListener;
            sListener = null;
            succ = sSucc;
            msg = sMsg;
        }
        if (listener == null) {
            return;
        }
        if (succ) {
            listener.onSuccess();
        } else {
            listener.onFailure(-1, msg);
        }
    }
}

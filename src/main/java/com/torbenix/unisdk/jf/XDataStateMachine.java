package com.torbenix.unisdk.jf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.melbenex.sdk.export.AgaConfig;
import cn.melbenex.sdk.export.IXDataSdk;
import cn.melbenex.sdk.export.InitParam;
import cn.melbenex.sdk.export.XDataSdk;

import com.torbenix.fenvevio.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the XData engine's messages in order on its own thread and hands them to the XData core:
 * 1 init {initParam, initConfig}, 2 resume, 3 pause, 4 destroy, 5 update InitParam,
 * 6 event {event, param, priorityEnum}, 7 startService {initConfig}, 8 AgaConfig update.
 * Events that arrive before init are kept and committed right after it.
 */
public class XDataStateMachine {
    private static final String TAG = "xdata";
    private static final int MSG_FOREGROUND = 9;
    /** With the inner checker, a pause counts as background when no resume follows in this time. */
    private static final long BACKGROUND_DELAY_MS = 1000;
    private static final int MSG_BACKGROUND_CHECK = 10;

    private final HandlerThread mThread;
    private Handler mHandler;
    private boolean mInited = false;
    private final List<Map<String, Object>> mPendingEvents = new ArrayList<>();
    private volatile boolean mInnerForegroundChecker = false;
    private Boolean mForeground = null;

    public XDataStateMachine(String name) {
        mThread = new HandlerThread(name);
    }

    public void start() {
        mThread.start();
        mHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };
    }

    public Message obtainMessage(int what) {
        return Message.obtain(mHandler, what);
    }

    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    public void sendMessage(int what) {
        mHandler.sendMessage(obtainMessage(what));
    }

    public void sendMessage(int what, Object obj) {
        Message msg = obtainMessage(what);
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /** From now on resume and pause also tell the core when the app enters or leaves the foreground. */
    public void enableInnerForegroundStateChecker() {
        mInnerForegroundChecker = true;
    }

    public void onForegroundStateChanged(boolean isForeground) {
        sendMessage(MSG_FOREGROUND, isForeground);
    }

    private void processMessage(Message msg) {
        IXDataSdk sdk = XDataSdk.getInstance();
        switch (msg.what) {
            case 1: {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                sdk.init((InitParam) params.get("initParam"), (AgaConfig) params.get("initConfig"));
                mInited = true;
                for (Map<String, Object> event : mPendingEvents) {
                    commit(sdk, event);
                }
                mPendingEvents.clear();
                break;
            }
            case 2:
                sdk.onResume();
                if (mInnerForegroundChecker) {
                    mHandler.removeMessages(MSG_BACKGROUND_CHECK);
                    changeForeground(sdk, true);
                }
                break;
            case 3:
                sdk.onPause();
                if (mInnerForegroundChecker) {
                    mHandler.sendEmptyMessageDelayed(MSG_BACKGROUND_CHECK, BACKGROUND_DELAY_MS);
                }
                break;
            case 4:
                sdk.onDestroy();
                break;
            case 5:
                sdk.update((InitParam) msg.obj);
                break;
            case 6: {
                Map<String, Object> event = (Map<String, Object>) msg.obj;
                if (mInited) {
                    commit(sdk, event);
                } else {
                    mPendingEvents.add(event);
                }
                break;
            }
            case 7: {
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                sdk.startService((AgaConfig) params.get("initConfig"));
                break;
            }
            case 8:
                sdk.updateConfig((AgaConfig) msg.obj);
                break;
            case MSG_FOREGROUND:
                changeForeground(sdk, (Boolean) msg.obj);
                break;
            case MSG_BACKGROUND_CHECK:
                changeForeground(sdk, false);
                break;
            default:
                LogUtil.w(TAG, "unknown message " + msg.what);
                break;
        }
    }

    private void changeForeground(IXDataSdk sdk, boolean foreground) {
        if (mForeground == null || mForeground != foreground) {
            mForeground = foreground;
            sdk.onForegroundStateChanged(foreground);
        }
    }

    private void commit(IXDataSdk sdk, Map<String, Object> event) {
        sdk.commitEvent((String) event.get("event"), (Map<String, Object>) event.get("param"),
                (Integer) event.get("priorityEnum"));
    }
}

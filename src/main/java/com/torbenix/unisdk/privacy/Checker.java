package com.torbenix.unisdk.privacy;

import android.app.Activity;

/**
 * 隐私协议检查器: check() gates the caller until the agreement is done, show() puts it on screen.
 */
public interface Checker {
    interface CheckCallback {
        void onFinish();
    }

    void check();

    void show(Activity activity, CheckCallback callback);
}

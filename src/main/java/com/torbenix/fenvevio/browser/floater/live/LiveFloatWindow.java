/*
 * A floating browser window that hands its context info to the parent class and counts as valid
 * only when its web view is a LiveWebView.
 */
package com.torbenix.fenvevio.browser.floater.live;

import android.content.Context;

import com.torbenix.fenvevio.browser.floater.FloatBrowserWindow;

import org.json.JSONObject;

public class LiveFloatWindow extends FloatBrowserWindow {
    public LiveFloatWindow(Context context, JSONObject contextInfo) {
        super(context, contextInfo);
    }

    public LiveFloatWindow(Context context) {
        this(context, null);
    }

    @Override
    protected boolean isValid() {
        return super.isValid() && getWebView() instanceof LiveWebView;
    }
}

/*
 * Subclass that changes nothing: its constructor and progress callback simply pass through to
 * BridgeChromeClient.
 */
package com.brivovia.payment.biz.bridge;

import android.content.Context;
import android.webkit.WebView;

public class BridgeChromeClient7 extends BridgeChromeClient {
    public BridgeChromeClient7(Context context) {
        super(context);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

}

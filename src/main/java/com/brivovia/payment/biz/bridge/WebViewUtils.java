/*
 * Holds the host whitelist and back-page postfix that BridgeChromeClient matches by substring,
 * plus a helper that removes three named JavaScript interfaces from a WebView and returns at once
 * for null.
 */
package com.brivovia.payment.biz.bridge;

import android.webkit.WebView;

public class WebViewUtils {
    public static final String[] URL_WHITE_LIST = {
            "payment.vendor.example",
            "devpay.vendor.example",
            "payment.local.example",
            "pay.test.example",
            "pay.test2.example"};

    public static final String URL_POSTFIX = "back.htm";

    public static void dealJavascriptLeak(WebView webView) {
        if (webView == null)
            return;
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

    }
}

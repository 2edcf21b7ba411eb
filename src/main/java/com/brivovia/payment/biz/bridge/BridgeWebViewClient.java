/*
 * Decides where each URL the page navigates to is opened. tel: links go to the dialer, and URLs
 * starting with a scheme from a configurable whitelist are handed to other apps through an Intent.
 * Remaining links load in the same WebView, depending on the hit-test type of what was touched.
 * The whitelist is a static array rebuilt from DynamicConfig each time a client is constructed.
 */
package com.brivovia.payment.biz.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivovia.apmsdk.framework.common.config.DynamicConfig;
import com.brivovia.payment.lib.logger.Logs;

public class BridgeWebViewClient extends WebViewClient {
    protected Context ctx;
    private static final String CLASS_NAME = "BridgeWebViewClient";

    //拦截scheme白名单，白名单之内的scheme会通过Intent用外部应用打开
    private static String[] sSchemeWhiteList = {};

    public BridgeWebViewClient(Context context) {
        this.ctx = context;
        initSchemeWhiteList();
    }
    private void initSchemeWhiteList(){
        // The "scheme" config value is a comma-separated prefix list; the default splits into
        // eight entries, and a newer client replaces the array that older ones use.
        String schemeList = DynamicConfig.INSTANCE.getString("scheme","upi://pay,alipays://,weixin://,android-app://,line://,jkos://OnlinePay,intent://pay,intent://billing");
        sSchemeWhiteList = schemeList.split(",");
        Logs.d(CLASS_NAME,"scheme white list = " + schemeList);
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logs.d(CLASS_NAME,"shouldOverrideUrlLoading url = "+url);
        // A tel: URL is consumed even when no dialer exists; the failure is only logged.
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Logs.w(CLASS_NAME, "Error dialing " + url + ": " + ex.toString());
            }
            return true;
        }

        if(matchWhiteList(url)){
            // A context that is not an Activity fails the cast below; the catch only logs, and the
            // URL is still consumed.
            try {
                Uri uri = Uri.parse(url);
                Intent intent;
                // Intent URIs are parsed whole, then their component and selector are cleared and
                // BROWSABLE is added, so only apps matching by intent filter can receive them.
                if(url.startsWith("intent://")){
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                }else{
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
                // setFlags replaces any flags parsed from the URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                ((Activity)ctx).startActivityForResult(intent, 1001);
            } catch (Exception ex) {
                ex.printStackTrace();
                Logs.w(CLASS_NAME, "Error dialing " + url + ": " + ex.toString());
            }
            return true;
        }

        // For URLs not on the whitelist, an anchor or unknown touch and a null hit result reload
        // in this view; other types return false and let the WebView load the URL itself.
        WebView.HitTestResult hitTestResult = view.getHitTestResult();
        if (hitTestResult != null) {
            switch (hitTestResult.getType()) {
                case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                    view.loadUrl(url);
                    return true;
                case WebView.HitTestResult.UNKNOWN_TYPE:
                    view.loadUrl(url);
                    return true;
            }
            return false;
        }
        view.loadUrl(url);
        return true;

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Logs.d(CLASS_NAME, " url = " + url + " isReload = " + isReload);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    private boolean matchWhiteList(String url) {
        for (String scheme : sSchemeWhiteList) {
            if (url.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }
}

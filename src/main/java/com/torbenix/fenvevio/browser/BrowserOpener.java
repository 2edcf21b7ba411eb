/*
 * Static entry points that drive the in-app browser. open parses the injection and option strings,
 * then either preloads through WebViewCacheMgr or shows a BrowserDialogFragment directly or inside
 * EjoyWebViewActivity, passing url, injection, option and mode in a Bundle. The other methods act
 * on BrowserDialogFragment.getShowingInstance(). close and hide remove that fragment; hide first
 * parks it in the multi-fragment cache by webview_id, and show brings a parked one back.
 * Navigation, reload, toolbar and capture calls are forwarded only while isOpened reports an
 * active fragment.
 */
package com.torbenix.fenvevio.browser;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.torbenix.fenvevio.EjoyWebViewActivity;
import com.torbenix.fenvevio.browser.cache.WebViewCacheMgr;
import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONObject;

public class BrowserOpener {
    public static final String TAG = "BrowserOpener";
    public static final String KEY_USE_FRAGMENT = "useFragment";

    /**
     * @param activit
     * @param url
     * @param inject  注入参数
     * @param option
     */
    public static void open(final Activity activit, String url, String inject, String option) throws Exception {
        BrowserInjection injection = new BrowserInjection(inject);
        BrowserOption browserOption = new BrowserOption(option);
        // Preloading returns before the open check, so it proceeds even while a browser is
        // showing.
        if (browserOption.preload) {
            WebViewCacheMgr.instance().preload(activit, url, injection, browserOption);
            return;
        }

        // Only one browser is shown at a time; a second open is dropped with a warning.
        if (isOpened()) {
            Log.w(TAG, "should not open two webview in the same time");
            return;
        }

        final boolean useFragment = browserOption.useFragment;
        LogUtil.i( "useFragment: " + useFragment);

        final Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putParcelable("injection", injection);
        bundle.putParcelable("option", browserOption);
        bundle.putBoolean(KEY_USE_FRAGMENT, useFragment);

        // Fragment mode shows the dialog over the caller's activity; otherwise EjoyWebViewActivity
        // is started and receives the same Bundle.
        if (useFragment) {
            BrowserDialogFragment df = new BrowserDialogFragment();
            df.setArguments(bundle);
            df.show(activit.getFragmentManager(), "Browser DialogFragment");
        } else {
            EjoyWebViewActivity.start(activit, bundle);
        }
    }

    public static void close() {
        BrowserDialogFragment df = BrowserDialogFragment.getShowingInstance();
        if (df != null) {
            try {
                Activity activityContext = df.getAttachActivity();
                if (activityContext != null) {
                    // commitAllowingStateLoss does not throw if the activity has already saved its
                    // state.
                    FragmentTransaction transaction = activityContext.getFragmentManager()
                            .beginTransaction();
                    transaction.remove(df);
                    transaction.commitAllowingStateLoss();
                    Log.d(TAG, "close finished");
                    // In activity mode the hosting activity is finished as well, so no empty
                    // screen is left behind.
                    if (activityContext instanceof EjoyWebViewActivity) {
                        Log.d(TAG, "finish EjoyWebViewActivity");
                        activityContext.finish();
                    }
                } else {
                    Log.w(TAG, "close skip, activity is null");
                }
            } catch (Throwable throwable) {
                Log.w(TAG, "close failed, e:" + throwable.getMessage());
            }
        } else {
            Log.w(TAG, "close skip, df is null!");
        }
    }

    public static void loadUrl(String url) {
        BrowserDialogFragment df = BrowserDialogFragment.getShowingInstance();
        if (df == null || df.getWebView() == null) {
            Log.w(TAG, "loadUrl skip, df or webView is null");
            return;
        }
        df.getWebView().loadUrl(url);
    }


    /**
     * 让WebView从缓存或者后台中显示出来，不重新创建
     *
     * @param mainActivity
     * @param params
     */
    public static void show(Activity mainActivity, JSONObject params) {
        if (isOpened()) {
            LogUtil.d(TAG, "has webview opened >> true");
            return;
        }
        // A missing id falls back to "Default", the same default that hide and removeHideCache
        // use.
        String webViewId = params.optString("webview_id", "Default");
        String webviewShowEvaluateJs = params.optString("call_js_script", "");
        BrowserDialogFragment df = (BrowserDialogFragment) BrowserDialogFragment.getMultiBrowserFragmentCache().get(webViewId);
        if (df != null) {
            LogUtil.d(TAG, "show webview_id:" + webViewId);
            // A parked fragment reappears in the mode it was opened with. Activity mode restarts
            // the activity with the id and action_type "show" instead of a url.
            if (df.mOpenWithFragmentMode) {
                df.show(mainActivity.getFragmentManager(), "Browser DialogFragment", webviewShowEvaluateJs);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("webview_id", webViewId);
                bundle.putString("action_type", "show");
                bundle.putString("call_js_script", webviewShowEvaluateJs);
                bundle.putBoolean(KEY_USE_FRAGMENT, df.mOpenWithFragmentMode);
                EjoyWebViewActivity.start(mainActivity, bundle);
            }
        } else {
            LogUtil.d(TAG, "webview_id:" + webViewId + " not exist");
        }
    }

    /**
     * 让 WebView 从当前 Window 中 remove 掉
     */
    public static void hide(JSONObject data) {
        BrowserDialogFragment df = BrowserDialogFragment.getShowingInstance();
        if (df != null) {
            try {
                String webViewId = data.optString("webview_id", "Default");

                LogUtil.d(TAG, "hide webview_id:" + webViewId);

                // The fragment is cached before removal so show can bring back the same instance
                // without rebuilding it. The entry stays until removeHideCache removes it.
                BrowserDialogFragment.getMultiBrowserFragmentCache().put(
                        webViewId, df);

                Activity activityContext = df.getAttachActivity();
                if (activityContext != null) {
                    FragmentTransaction transaction = activityContext.getFragmentManager()
                            .beginTransaction();
                    transaction.remove(df);
                    transaction.commitAllowingStateLoss();
                    if (activityContext instanceof EjoyWebViewActivity) {
                        Log.d(TAG, "finish EjoyWebViewActivity");
                        activityContext.finish();
                    }
                } else {
                    Log.w(TAG, "close skip, activity is null");
                }
            } catch (Throwable throwable) {
                Log.w(TAG, "close failed, e:" + throwable.getMessage());
            }
        } else {
            Log.w(TAG, "close skip, df is null!");
        }
    }

    public static void removeHideCache(JSONObject data) {
        if (data != null) {
            try {
                String webViewId = data.optString("webview_id", "Default");
                // Any error here is swallowed silently.
                BrowserDialogFragment.getMultiBrowserFragmentCache().remove(webViewId);
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * 预加载WebView
     *
     * @param mainActivity
     * @param data
     */
    public static void prepare(Activity mainActivity, JSONObject data) {
        try {
            // Preparation failures are only logged, never passed to the caller.
            BrowserDialogFragment.prepareWebView(mainActivity, data);
        } catch (Throwable throwable) {
            Log.w(TAG, "webview prepare error");
        }
    }

    private static boolean isFragmentUIActive() {
        BrowserDialogFragment df = BrowserDialogFragment.getShowingInstance();
        if (df == null) {
            LogUtil.w(TAG, "instance is null, now return false");
            return false;
        }
        // The fragment counts as active only while it is added, not detached and not being
        // removed.
        boolean active = df.isAdded() && !df.isDetached() && !df.isRemoving();
        Log.d(TAG, "isFragmentUIActive:" + active);
        return active;
    }

    public static boolean isOpened() {
        boolean opened = BrowserDialogFragment.getShowingInstance() != null && isFragmentUIActive();
        return opened;
    }


    public static boolean goBack() {
        final boolean opened = isOpened();
        if (opened) {
            BrowserDialogFragment df = BrowserDialogFragment.getShowingInstance();
            // Returns the fragment's own result; false when no browser is open.
            return df.goBack();
        }
        return false;
    }

    public static boolean goForward() {
        final boolean opened = isOpened();
        if (opened) {
            BrowserDialogFragment df = BrowserDialogFragment.getShowingInstance();
            return df.goForward();
        }
        return false;
    }

    /**
     * 重新加载页面
     */
    public static boolean reloadPage() {
        if (isOpened()) {
            BrowserDialogFragment df = BrowserDialogFragment.getShowingInstance();
            df.reloadPage();
        }
        // Returns true even when no browser is open and nothing was reloaded.
        return true;
    }

    /**
     * 更新Toolbar的效果
     *
     * @param params
     * @return
     */
    public static boolean updateToolbarConfig(JSONObject params) {
        if (isOpened()) {
            BrowserDialogFragment df = BrowserDialogFragment.getShowingInstance();
            df.updateToolbarConfig(params);
            return true;
        }
        return false;
    }


    public static Bitmap capture() {
        if (isOpened()) {
            BrowserDialogFragment df = BrowserDialogFragment.getShowingInstance();
            // Null when no browser is open.
            return df.capture();
        }
        return null;
    }
}

/*
 * Wraps an Android WebView so that web pages can talk to a native host and to Lua. Page loads,
 * errors and redirects are reported to Lua through LuaCall.sendWebViewEvent, and to any registered
 * status listeners. Page scripts call native code through prompt messages, and results come back
 * as callback scripts run with evaluateJavascript. Main-frame navigation is tracked by a redirect
 * chain, an open flag, and the last status code and request method. The two inner clients and
 * loadUrl share this state. An http(s) loadUrl starts a new chain, which later callbacks read and
 * update.
 */
package com.torbenix.fenvevio.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.browser.cache.CacheWebView;
import com.torbenix.fenvevio.browser.channel.WebViewChannel;
import com.torbenix.fenvevio.ejoylog.EjoyLog;
import com.torbenix.fenvevio.grant.GrantCallback;
import com.torbenix.fenvevio.grant.GrantManager;
import com.torbenix.fenvevio.utils.AlipayAuthResult;
import com.torbenix.fenvevio.utils.AlipayAuthTask;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.JFUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.MimeTypeMapUtils;
import com.torbenix.fenvevio.utils.StringUtil;
import com.torbenix.fenvevio.utils.UIHandler;
import com.torbenix.fenvevio.utils.tasks.TaskPool;
import com.torbenix.unisdk.SDKProxy;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserWebView extends WebView implements WebViewChannel.JSCallback {
    /**
     * Request code for the file picker; the host must route the matching activity result to
     * onFileChooserActivityClose.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 10001;
    private static final String TAG = "BrowserWebView";
    private static final String ON_CALLBACK_METHOD = "nativeCallback";
    /**
     * Format for a guarded JS call: the same method name fills both %s slots, so the call only
     * runs when fenvevio and that method exist on the page.
     */
    private static final String CALL_JS_IF_METHOD_EXIST
            = "if(fenvevio && fenvevio.%s) fenvevio.%s(";
    private static final String JS_PREFIX = "javascript:";

    /**
     * Sent to Lua as redirect_page_url when a custom-scheme link is handed over as an OPEN_APP
     * event.
     */
    private static final String CUSTOM_PLACEHOLDER = "file:///android_asset/ejoy_redirect.html";
    private static final String CUSTOM_ERROR_PAGE = "file:///android_asset/ejoy_error.html";

    private Context mCtx;
    /**
     * First URL given to loadUrl; it is set only while empty, so later loads do not replace it.
     * reset reloads it, and events use it as the entry URL.
     */
    private String baseUrl;

    /**
     * Distinct main-frame URLs seen since the last http(s) loadUrl, kept in order; its last entry
     * is the URL that main-frame checks and getFinalUrl compare against.
     */
    private List<String> redirectOnlyChain = new ArrayList<>();
    //标记是否确实为业务 URL 跳转（主帧加载）
    private boolean isRedirectChainOpen = false;

    /**
     * Notified in order of registration; addOnPageChangeStatusListener skips duplicates.
     */
    protected List<onPageStatusChangeListener> onPageStatusChangeListeners;
    /**
     * Starts as an empty "{}" injection; gives the per-URL item that gates prompt calls and
     * transparency, and the startupData.
     */
    protected BrowserInjection injection = null;
    /**
     * Starts as "{}" options so that the clients can read fields before setOption runs.
     */
    protected BrowserOption option = null;

    /**
     * When false, isUrlTransparentable returns false for every URL, whatever the injection says.
     */
    protected boolean transparentable = false;
    /**
     * Cleared on each page start; set by onProcessError only when neither the current URL nor the
     * failing URL is http(s), and read by onPageFinished for the fallback.
     */
    private boolean hasError = false;

    /**
     * Mirrors the last colour passed to setBackgroundColor, so that getBackgroundColor can return
     * it.
     */
    private int backgroundColor = Color.WHITE;
    /**
     * Event type ids passed as the first argument of LuaCall.sendWebViewEvent.
     */
    private static int CLOSE_EVENT = 1;
    private static int URL_REDIRECT = 2;
    private static int LIFE_CYCLE_EVENT = 3;
    private static int HIDE_EVENT = 4;
    private static int INTERCEPT_EVENT = 5;
    private static int OPEN_APP = 6;
    private static int JSARGS_EVENT = 0;
    /**
     * Sent as "args" in close and hide events; set by setOption or by the deprecated constructors.
     */
    private String closeEventData = "";

    /**
     * Public timing marks that the owner sets; onPageFinished passes them to stat.onUrlLoaded.
     */
    public long wvInitStart = 0;
    public long wvInitFinish = 0;

    /**
     * When set, decides the return value of onRenderProcessGone; otherwise the client returns
     * true.
     */
    private RenderProcessGoneListener renderProcessGoneListener;

    /**
     * Gets the render-crash callback; its return value becomes the client's answer to the WebView.
     */
    public interface RenderProcessGoneListener {
        boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail);
    }

    /**
     * Collects load and resource statistics; onUrlLoaded returns a duration that gates both the
     * fallback and the performance script.
     */
    private BrowserStat stat;

    /**
     * Only one of these two pickers is non-null at a time: each chooser entry point sets its own
     * and clears the other.
     */
    private ValueCallback<Uri> legacyFilePathValueCallback;
    private ValueCallback<Uri[]> mordernFilePathCallback;

    /**
     * Page events that the clients deliver to each registered listener, in order.
     */
    public interface onPageStatusChangeListener {
        void onStarted(String url);

        void onFinished(String url);

        void onError(String url);

        /**
         * @return true when the listener loads the fallback url itself
         */
        boolean onHandleFallback(String fallbackUrl, String url);
    }

    /**
     * Listeners of this subtype also get page titles from onReceivedTitle.
     */
    public interface PageChangeListener extends onPageStatusChangeListener {
        void onTitleChanged(String title);
    }

    /**
     * Sent to Lua as the "type" of a life-cycle event (LIFE_CYCLE_EVENT): its ordinal.
     */
    public enum EjoyWebViewLifeCycleEvent {
        /**
         * The ordinal is sent to Lua as "type", so ON_PAGE_START is 0 through ON_PAGE_PERFORMANCE
         * at 4; reordering the constants changes the numbers sent.
         */
        ON_PAGE_START,
        ON_PAGE_FINISH,
        ON_PAGE_ERROR,
        ON_PAGE_CLOSE,
        ON_PAGE_PERFORMANCE
    }

    /**
     * Gets the args of nativeAction and floaterNativeAction prompt calls.
     */
    public interface WebViewJSNativeActionListener {
        void onWebViewJSNativeAction(WebView webView,
                                     JSONObject data);
    }

    /**
     * Host window hooks: used to start the file picker, close, find the Activity, show full-screen
     * views and report performance.
     */
    public interface WebViewWindowListener {
        void startActivityForResult(Intent intent, int code);

        void onClose();

        Activity getActivity();

        void onWebViewShowCustomView(View view);

        void onWebViewHideCustomView();

        void onPerformance(final String url, final JSONObject result);
    }

    /**
     * Both listeners may be null; every call site checks before use.
     */
    private WebViewJSNativeActionListener webViewJSNativeActionListener;
    private WebViewWindowListener webviewWindowListener;

    /**
     * Uses the fragment's activity as the context.
     */
    @Deprecated
    public BrowserWebView(BrowserDialogFragment fragment, boolean transparentable, String closeEventData) {
        this(fragment.getActivity(), fragment, transparentable, closeEventData);
    }

    @Deprecated
    public BrowserWebView(Context context, MutableContextWrapper contextWrapper, BrowserDialogFragment fragment, boolean transparentable, String closeEventData) {
        this(context, fragment, transparentable, closeEventData);
    }

    /**
     * Registers the fragment as native-action listener; when transparent, the background is
     * cleared at once.
     */
    @Deprecated
    public BrowserWebView(Context ctx, BrowserDialogFragment fragment, boolean transparentable, String closeEventData) {
        this(ctx);
        setWebViewJSNativeActionListener(fragment);
        this.closeEventData = closeEventData;
        this.transparentable = transparentable;
        if (transparentable)
            setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Acts on every WebView in the process, since setWebContentsDebuggingEnabled is static.
     */
    private void setWebviewDebugEnable(boolean f) {
        WebView.setWebContentsDebuggingEnabled(f);
    }

    /**
     * Passes null attrs to the main constructor.
     */
    public BrowserWebView(Context context) {
        this(context, null);
    }

    /**
     * Creates default injection, options, listener list and stat before the clients are installed,
     * so callbacks never see them null. Then it sets up settings, both clients and the interface
     * removal, and enables third-party cookies for this view. Debugging follows
     * EjoyLog.fenvevioDebuggable.
     */
    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCtx = context;
        this.injection = new BrowserInjection("{}");
        this.option = new BrowserOption("{}");
        onPageStatusChangeListeners = new ArrayList<>(3);
        stat = new BrowserStat();
        initSettings();

        initWebViewClient();
        initWebChromeClient();

        initWebviewAttribute();
        //允许三方cookie
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        setWebviewDebugEnable(EjoyLog.fenvevioDebuggable);
    }

    /**
     * Replaces the per-URL rules that onJsPrompt, transparency and startupData read.
     */
    public void setInjection(BrowserInjection injection) {
        this.injection = injection;
    }

    /**
     * Applies option flags in turn: stat switch, autoplay without a gesture, a fixed 100% text
     * zoom, close data, and transparency from compactMode. When useCustomErrorPage is set, the
     * error page is registered with the injection. Any Throwable is printed, so the steps before
     * it stay applied.
     */
    public void setOption(BrowserOption option) {
        try {
            this.option = option;
            if (option != null)
                this.stat.setAllowStat(option.statOpen);

            if (this.option != null && this.option.enbaleAutoMediaPlayback) {
                this.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

            if (this.option != null && this.option.disableAutoFontSize) {
                this.getSettings().setTextZoom(100);
            }

            this.transparentable = true;
            this.closeEventData = option != null ? option.closeEventData : "";
            this.transparentable = option != null && option.compactMode;
            if (this.transparentable)
                setBackgroundColor(Color.TRANSPARENT);

            if (this.option.useCustomErrorPage) {
                this.injection.appendDefaultStartupData(CUSTOM_ERROR_PAGE);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns on JavaScript, wide viewport, overview mode and DOM storage, uses a hardware layer and
     * allows mixed content in compatibility mode.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initSettings() {
        LogUtil.i(TAG, "initSettings");
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);

        //开启 DOM storage API功能
        webSettings.setDomStorageEnabled(true);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        try {
            // Builds the user agent from the system agent plus a token with a fixed SDK version
            // string, the package name and the app version name. If this fails, only an error is
            // logged and the default agent stays.
            webSettings.setUserAgentString(String.format("%s AliApp(HYSDK/%s) %sClient/%s",
                    DeviceInfoUtil.getUserAgentSync(mCtx),
                    "2.10.95", mCtx.getPackageName(),
                    DeviceInfoUtil.getAppVersionName(mCtx)));
            LogUtil.i(TAG, "userAgent:" + webSettings.getUserAgentString());
        } catch (Throwable e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Runs a script that reads performance.timing and logs one line starting "ejoy_webview_stat:"
     * with JSON. onConsoleMessage strips that prefix and passes the JSON to stat.performance.
     * start_time gets the duration that onPageFinished passes in.
     */
    private void statPerformanceWithJs(WebView webView, long start_time) {
        String statPerformanceJs = String.format("var ep = new Object;"
                + "ep.start_time = %s;"
                + "ep.nav_type = performance.navigation.type;"
                + "var timing = performance.timing;"
                + "ep.ts = timing.navigationStart;"
                + "ep.ts0 = timing.responseEnd;"
                + "ep.ts1 = timing.domInteractive;"
                + "ep.ts2 = timing.domComplete;"
                + "ep.wt = timing.loadEventEnd - timing.navigationStart; "
                + "ep.ct = timing.connectEnd  - timing.connectStart;"
                + "ep.url= location.href;"
                + "console.log('ejoy_webview_stat:'+JSON.stringify(ep));", start_time);
        callJS(statPerformanceJs);
    }

    /**
     * Last main-frame status: an HTTP code, or the negative WebView error code from
     * onReceivedError. An http(s) loadUrl resets it to 200.
     */
    private int lastStatusCode = 200;
    /**
     * Method of the last main-frame request, captured in shouldInterceptRequest while the chain is
     * open.
     */
    private String lastRequestMethod = "GET";

    /**
     * Installs the client that shares the chain, flags and stat with loadUrl; its callbacks drive
     * both the Lua events and the listeners.
     */
    private void initWebViewClient() {
        setWebViewClient(new WebViewClient() {
            // URL of the page last started; reported if the render process dies.
            private String currentUrl = "";
            // Resource URLs with a known MIME type for the current page, cleared on each page
            // finish; a resource error is reported to stat only if its URL is still here.
            public HashSet<String> resources = new HashSet<>();

            // Older callback: with no request, main-frame status comes from URL comparison alone.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isEntryUrl = isMainFrame(url, null);  // 提前计算 isEntryUrl

                // 交给统一的拦截逻辑处理
                if (handleCommonUrlLogic(view, url, isEntryUrl)) {
                    return true;  // 已拦截，不需要加载
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                boolean isEntryUrl = isMainFrame(url, request);  // 提前计算 isEntryUrl

                if (handleCommonUrlLogic(view, url, isEntryUrl)) {
                    return true;  // 已拦截
                }

                return super.shouldOverrideUrlLoading(view, request);
            }

            // Runs on each page start: clears the error flag, sends a URL_REDIRECT event and picks
            // a transparent or white background from the injection item. It then tells the
            // listeners and stat, and sends ON_PAGE_START.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                hasError = false;
                currentUrl = url;
                jsUrlRedirectNotifyLua(url, new JSONObject());
                boolean transparentable = isUrlTransparentable(url);
                if (transparentable) {
                    setBackgroundColor(Color.TRANSPARENT);
                } else {
                    setBackgroundColor(Color.WHITE);
                }

                for (onPageStatusChangeListener listener : onPageStatusChangeListeners) {
                    listener.onStarted(url);
                }

                stat.onUrlLoad(url);

                lifeCycleNotifyEvent(url, EjoyWebViewLifeCycleEvent.ON_PAGE_START, null);
                super.onPageStarted(view, url, favicon);
            }

            /**
             * 页面开始显示时通知 Lua,返回的参数:
             * redirect_url: 当前显示的链接地址
             * is_entry_url: 业务首跳入口
             * has_error: 是否有错误,bool类型
             * status: http 请求状态码
             * method: 请求方法
             *
             * @param view            当前显示的网页
             * @param url                即将显示的网页
             */
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // When the committed URL equals the final chain entry, the chain closes, so later
                // main-frame requests no longer count as entry loads until the next http(s)
                // loadUrl.
                boolean isFinal = url.equals(getFinalUrl());
                if (isFinal) {
                    isRedirectChainOpen = false;
                }
                JSONObject obj = new JSONObject();
                try {
                    obj.put("redirect_url", url);
                    obj.put("has_error", hasError);
                    obj.put("status", lastStatusCode);
                    obj.put("method", lastRequestMethod);
                    // is_entry_url is true only for a 200 status, a URL that matches the main URL
                    // and an http(s) scheme; for example a 404 entry page reports false.
                    boolean isEntryUrl = false;
                    if (lastStatusCode == 200) {
                        if (isMainFrame(url, null)) {
                            if (isRemoteUrl(url)) {
                                isEntryUrl = true;
                            }
                        }
                    }
                    obj.put("is_entry_url", isEntryUrl);
                    LogUtil.i(TAG, "page commit visible result is " + obj);
                } catch (JSONException e) {
                }
                // Reported with baseUrl, not the committed URL, which goes in redirect_url.
                lifeCycleNotifyEvent(baseUrl, EjoyWebViewLifeCycleEvent.ON_PAGE_FINISH, obj);
                super.onPageCommitVisible(view, url);
            }

            // Shows the view, tells listeners, then asks stat for a duration; only a positive
            // duration allows the fallback and the performance script.
            @Override
            public void onPageFinished(WebView webView, String url) {
                setVisibility(View.VISIBLE);
                for (onPageStatusChangeListener listener : onPageStatusChangeListeners) {
                    listener.onFinished(url);
                }

                long statDuration = stat.onUrlLoaded(url, hasError, wvInitStart, wvInitFinish);
                if (statDuration > 0) {
                    boolean shouldFallback = false;
                    if (hasError && !TextUtils.isEmpty(option.fallbackUrl)
                            && !url.equalsIgnoreCase(option.fallbackUrl)) {
                        if (url.startsWith("file://")) {
                            LogUtil.i(TAG, "url fallback: " + option.fallbackUrl);
                            for (onPageStatusChangeListener listener : onPageStatusChangeListeners) {
                                if (listener.onHandleFallback(option.fallbackUrl, url)) {
                                    shouldFallback = true;
                                }
                            }
                            // 没有 fallback handler
                            if (!shouldFallback) {
                                LogUtil.d(TAG, "not handled, now directly loadUrl:" + option.fallbackUrl);
                                loadUrl(option.fallbackUrl);
                            }
                        }
                    }
                    // 加载成功,发送性能日志
                    if (BrowserWebView.this.option.statPerformance) {
                        statPerformanceWithJs(webView, statDuration);
                    }
                }
                // Resource tracking is per page, so a later error for an old resource is not
                // reported.
                resources.clear();
                super.onPageFinished(webView, url);
            }

            private boolean isRemoteUrl(String url) {
                return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
            }

            // Last chain entry trimmed, or baseUrl when the chain is empty.
            private String getFinalUrl() {
                if (redirectOnlyChain == null || redirectOnlyChain.isEmpty()) {
                    return baseUrl;
                }
                return redirectOnlyChain.get(redirectOnlyChain.size() - 1).trim();
            }

            /**
             * 判断是否为主请求
             *
             * @param url     请求的 URL
             * @param request 请求对象
             * @return 是否为主请求
             */
            private boolean isMainFrame(String url, WebResourceRequest request) {
                // The request path relies only on the frame flag and the open chain, with no URL
                // comparison.
                if (request != null) {
                    return request.isForMainFrame() && isRedirectChainOpen;
                }

                // 按协议、主机和路径对比 URL
                String mainUrl = baseUrl;
                // Compares against the newest chain entry, or baseUrl when there is none.
                if (redirectOnlyChain != null && !redirectOnlyChain.isEmpty()) {
                    mainUrl = redirectOnlyChain.get(redirectOnlyChain.size() - 1);
                }

                // An empty main URL or URL counts as main frame.
                if (TextUtils.isEmpty(mainUrl) || TextUtils.isEmpty(url)) return true;

                try {
                    URL mainUri = new URL(mainUrl);
                    URL currentUri = new URL(url);
                    return mainUri.getProtocol().equalsIgnoreCase(currentUri.getProtocol()) &&
                            mainUri.getHost().equalsIgnoreCase(currentUri.getHost()) &&
                            StringUtil.trimmingCharacters(mainUri.getPath(), "/").equalsIgnoreCase(StringUtil.trimmingCharacters(currentUri.getPath(), "/"));
                } catch (Throwable e) {
                    // If either URL fails to parse, only an exact string match counts.
                    return url.equals(mainUrl);
                }
            }

            private void onProcessError(String curUrl, String failingUrl, int errorCode, String description, WebResourceRequest request) {
                if (!isRemoteUrl(curUrl) && !isRemoteUrl(failingUrl)) {
                    hasError = true;
                }

                // remove returns true only for a URL still tracked, so duplicate errors for one
                // resource are counted once.
                if (option.statError && resources.remove(failingUrl)) {
                    stat.statResource(curUrl, failingUrl, errorCode, description);
                }

                // Default path: Lua gets the raw error with the URL, code, method, entry flag and
                // message.
                if (!option.useCustomErrorPage) {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("redirect_url", failingUrl);
                        jo.put("status", errorCode);
                        jo.put("method", request.getMethod());
                        jo.put("is_entry_url", isMainFrame(failingUrl, request));
                        jo.put("msg", description);
                    } catch (Exception e) {
                    }
                    lifeCycleNotifyEvent(failingUrl, EjoyWebViewLifeCycleEvent.ON_PAGE_ERROR, jo);
                } else {
                    // 对外提供是否拦截本次被重定向，判断失败时默认拦截
                    boolean shouldRedirect = true;
                    // If any check below throws, shouldRedirect keeps its default of true.
                    try {
                        boolean isRemoteUrl = isRemoteUrl(failingUrl);
                        boolean isGetRequest = "GET".equalsIgnoreCase(request.getMethod());
                        boolean isEntryRequest = isMainFrame(failingUrl, null);
                        // An error page is offered only for an http(s) GET whose URL matches the
                        // main URL.
                        shouldRedirect = isRemoteUrl && isGetRequest && isEntryRequest;
                        Log.i(TAG, "重定向链路: " + TextUtils.join(" -> ", redirectOnlyChain));
                        Log.i(TAG, "failingurl is " + failingUrl + " shouldRedirect is " + shouldRedirect
                                + " isHttp is " + isRemoteUrl + " isGet is " + isGetRequest + " isMainFrame is " + isEntryRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (shouldRedirect) {
                        int mainErrorCode;
                        int subErrorCode;
                        // HTTP codes from 400 to 599 keep their value as sub_code with main code
                        // -5; for example 404 gives "code=-5&sub_code=404".
                        if (errorCode >= 400 && errorCode < 600) {
                            // http 状态码错误
                            subErrorCode = errorCode;
                            mainErrorCode = -5;
                        } else {
                            subErrorCode = -1;
                            // Other codes map to a group, with no sub_code: -2, -13, -12, -14, -3
                            // and -10 give -2; -6, -8, -9 and -15 give -3; -4, -11, -5 and -16
                            // give -4; anything else gives -1.
                            if (errorCode == -2 || errorCode == -13 || errorCode == -12 || errorCode == -14) {
                                mainErrorCode = -2;
                            } else if (errorCode == -3 || errorCode == -10) {
                                mainErrorCode = -2;
                            } else if (errorCode == -6 || errorCode == -8 || errorCode == -9 || errorCode == -15) {
                                mainErrorCode = -3;
                            } else if (errorCode == -4 || errorCode == -11 || errorCode == -5 || errorCode == -11 || errorCode == -16) {
                                mainErrorCode = -4;
                            } else {
                                mainErrorCode = -1;
                            }
                        }

                        try {
                            String errorPageUrl = String.format(
                                    "ejoy://error?code=%d" + (
                                            subErrorCode > 0 ? ("&sub_code=" + subErrorCode) : ""
                                    ) + "&url=%s"
                                    , mainErrorCode, URLEncoder.encode(getBaseUrl(), "UTF-8"));

                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("url", baseUrl);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("redirect_url", failingUrl);
                                jsonObject.put("status", subErrorCode);
                                jsonObject.put("is_entry_url", true);
                                jsonObject.put("error_page_url", errorPageUrl);
                                String method = "GET";
                                if (request != null) {
                                    method = request.getMethod();
                                }
                                jsonObject.put("method", method);
                                obj.put("data", jsonObject);
                            } catch (Exception e) {
                            }
                            // Lua gets the error page URL; a later load of it is turned into the
                            // bundled error page by redirectUrl.
                            LuaCall.sendWebViewEvent(INTERCEPT_EVENT, obj, null);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }

            // Only main-frame responses while the chain is open update lastStatusCode;
            // sub-resource codes are logged but not stored.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                int statusCode = errorResponse.getStatusCode();
                if (request.isForMainFrame() && isRedirectChainOpen) {
                    lastStatusCode = statusCode;
                }

                String failingUrl = request.getUrl().toString();
                LogUtil.i(TAG, "lastStatusCode is " + lastStatusCode + " receive http error code :" + statusCode + " and failing url is :" + failingUrl);
                // Only status codes listed in option.customHttpErrorIntercept go on to the shared
                // error path.
                if (option.customHttpErrorIntercept.contains(statusCode)) {
                    onProcessError(view.getUrl(), failingUrl, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request);
                }
            }

            // Older error callback: it has no request, so listeners are always told, and main
            // frame is decided by URL comparison.
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                setBackgroundColor(Color.WHITE);
                for (onPageStatusChangeListener listener : onPageStatusChangeListeners) {
                    listener.onError(failingUrl);
                }

                if (isMainFrame(failingUrl, null)) {
                    lastStatusCode = errorCode;
                }
                // With a null request, the shared path uses GET as the intercept method.
                onProcessError(webView.getUrl(), failingUrl, errorCode, description, null);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                String failingUrl = request.getUrl().toString();
                // The shared error path runs first, for every frame; the status, background and
                // listeners are then updated only for main-frame errors.
                onProcessError(webView.getUrl(), failingUrl, error.getErrorCode(), error.getDescription().toString(), request);
                if (request.isForMainFrame() && isRedirectChainOpen) {
                    lastStatusCode = error.getErrorCode();
                }
                if (request.isForMainFrame()) {
                    setBackgroundColor(Color.WHITE);
                    for (onPageStatusChangeListener listener : onPageStatusChangeListeners) {
                        listener.onError(failingUrl);
                    }
                }
            }

            // Used only to note the main-frame method; the request always goes on to the default
            // handling.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                if (request.isForMainFrame() && isRedirectChainOpen) {
                    lastRequestMethod = request.getMethod();
                }
                return super.shouldInterceptRequest(webView, request);
            }

            // Only URLs with a MIME type found by MimeTypeMapUtils are tracked, for error stats.
            @Override
            public void onLoadResource(WebView view, String url) {
                if (!TextUtils.isEmpty(MimeTypeMapUtils.getMimeTypeFromUrl(url))) {
                    resources.add(url);
                }
            }

            // Reports the crash with the current URL and whether this is a CacheWebView, then lets
            // the listener decide. Returning true tells the WebView the app has handled the crash.
            @Override
            public boolean onRenderProcessGone(WebView view,
                                               RenderProcessGoneDetail detail) {
                LogUtil.e("webview render process has gone, caught");
                if (!TextUtils.isEmpty(currentUrl)) {
                    Map<String, String> preloadWebviewMap = new HashMap<String, String>();
                    preloadWebviewMap.put("url", currentUrl);
                    preloadWebviewMap.put("preload", BrowserWebView.this instanceof CacheWebView ? "1" : "0");
                    JFUtil.uploadEvent("sdk.lua.action", "ejoy_webview_render_crash", preloadWebviewMap);
                }
                if (view instanceof BrowserWebView) {
                    if (renderProcessGoneListener != null) {
                        return renderProcessGoneListener.onRenderProcessGone(view, detail);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Makes sure no Java object is exposed to page scripts under these three interface names.
     */
    private void initWebviewAttribute() {
        this.removeJavascriptInterface("searchBoxJavaBridge_");
        this.removeJavascriptInterface("accessibility");
        this.removeJavascriptInterface("accessibilityTraversal");
        LogUtil.d(TAG, "initWebviewAttribute remove weview searchBoxJavaBridge, accessibility, accessibilityTraversal");
    }

    /**
     * Everything after the first '?', or null when there is none; for example "a?b=1&c" gives
     * "b=1&c".
     */
    private String getQuery(String url) {
        int qstart = url.indexOf('?');
        if (qstart == -1) return null;
        return url.substring(qstart + 1);
    }

    private boolean redirectUrl(String url) {
        if (url.startsWith("ejoy://error")) {
            String query = "";
            try {
                query = getQuery(url);
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(query)) {
                query = "?" + query;
            }
            loadUrl(String.format("%s%s", CUSTOM_ERROR_PAGE, query));
            return true;
        }
        return false;
    }

    private boolean handleCommonUrlLogic(WebView view, String rawUrl, boolean isMainFrame) {
        Context ctx = view.getContext();
        String url = rawUrl.trim();
        String deeplinkUrl = url;
        // Error URLs are handled before any chain update, so they never enter the chain.
        if(redirectUrl(url)){
            return true;
        }


        if (isMainFrame) {
            if (!url.startsWith("file://")
                    && !url.startsWith("intent://")
                    && !redirectOnlyChain.contains(url)) {
                redirectOnlyChain.add(url);
            }
        }

        if (url.startsWith("file://")) {
            return false;
        } else if (deeplinkUrl.startsWith("intent://")) {
            // Parses the intent, makes it browsable and clears the component and selector, so only
            // activities that match by action, data and category can get it. It starts only if one
            // resolves.
            try {
                LogUtil.i(TAG, "处理自定义 scheme (intent) --> " + deeplinkUrl);
                Intent intent = Intent.parseUri(deeplinkUrl, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                PackageManager packageManager = ctx.getPackageManager();
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                if (list.size() > 0) {
                    ctx.startActivity(intent);
                }
            } catch (Throwable e) {
                LogUtil.e(TAG, "shouldOverrideUrlLoading intent error=" + e.getMessage());
            }
            return true;
        } else if (!deeplinkUrl.startsWith("http") && !deeplinkUrl.startsWith(BrowserStat.ABOUT_BLANK)) {
            //自定义 scheme 处理
            try {
                // Any scheme not starting with "http" and not the blank page goes to Lua as
                // OPEN_APP, with baseUrl (or "") as url, status 200 and the placeholder page.
                LogUtil.i(TAG, "处理自定义 scheme --> " + deeplinkUrl);
                JSONObject obj = new JSONObject();
                try {
                    String urlStr = baseUrl;
                    if (urlStr == null) {
                        urlStr = "";
                    }
                    JSONObject jsonObject = new JSONObject();
                    obj.put("url", urlStr);
                    jsonObject.put("method", "GET");
                    jsonObject.put("status", 200);
                    jsonObject.put("redirect_url", deeplinkUrl);
                    jsonObject.put("is_entry_url", isMainFrame);
                    jsonObject.put("redirect_page_url", CUSTOM_PLACEHOLDER);
                    obj.put("data", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LuaCall.sendWebViewEvent(OPEN_APP, obj, null);
            } catch (Throwable e) {
                LogUtil.e(TAG, "shouldOverrideUrlLoading scheme error=" + e.getMessage());
                return true;
            }
            return true;
        }

        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void loadUrl(String url) {
        // The first URL ever loaded becomes baseUrl.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = url.trim();
        }

        boolean isMainFrame = true;  // 对于直接 loadUrl，认为是主帧加载
        // Direct loads count as main frame, so they pass the same gate and may join the chain.
        if (handleCommonUrlLogic(this, url, isMainFrame)) {
            LogUtil.d(TAG, "[LoadUrl] URL 被 handleCommonUrlLogic 拦截，不再继续加载：" + url);
            return;  // 已拦截，不加载
        }

        if (redirectUrl(url))
            return;

        // 如果是业务 URL（http/https），重置重定向链
        if (url.trim().startsWith("http")) {
            // An http* load starts a new chain holding just this URL, opens it and resets the
            // status to 200. Order matters: the gate above already appended the URL, and this step
            // replaces the whole chain.
            LogUtil.d(TAG, "[LoadUrl] 检测到业务 URL 加载，重置重定向链：" + url);
            redirectOnlyChain.clear();
            redirectOnlyChain.add(url.trim());
            isRedirectChainOpen = true;
            lastStatusCode = 200;
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = url.trim();
            }
        } else {
            LogUtil.d(TAG, "[LoadUrl] 非业务 URL，不重置链条：" + url);
        }

        if (url.startsWith("file://")) {
            getSettings().setAllowUniversalAccessFromFileURLs(true);
            getSettings().setAllowContentAccess(true);
            getSettings().setAllowFileAccess(true);
        }

        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = url.trim();
        }
        super.loadUrl(url);
    }


    /**
     * First URL loaded since the view was made.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Transparent only when the view allows it and the injection item for the URL has
     * "transparent" set to true; a URL with no item is never transparent.
     */
    private boolean isUrlTransparentable(String url) {
        if (!transparentable) {
            return false;
        }
        JSONObject item = injection.getItemByUrl(url);
        if (item == null) {
            return false;
        }
        return item.optBoolean("transparent", false);
    }

    /**
     * Adds rather than replaces; the name aside, earlier listeners stay.
     */
    public void setOnPageChangeStatusListener(onPageStatusChangeListener listener) {
        addOnPageChangeStatusListener(listener);
    }

    /**
     * Duplicate adds are ignored, so each listener gets each event once.
     */
    public void addOnPageChangeStatusListener(onPageStatusChangeListener listener) {
        if (!onPageStatusChangeListeners.contains(listener)) {
            onPageStatusChangeListeners.add(listener);
        }
    }

    public void setRenderProcessGoneListener(RenderProcessGoneListener listener) {
        this.renderProcessGoneListener = listener;
    }

    public void setTransparentable(boolean trans) {
        this.transparentable = trans;
    }

    public void setCloseEventData(String closeEventData) {
        this.closeEventData = closeEventData;
    }

    public void setWebViewJSNativeActionListener(WebViewJSNativeActionListener listener) {
        this.webViewJSNativeActionListener = listener;
    }

    public void setWebViewWindowListener(WebViewWindowListener listener) {
        this.webviewWindowListener = listener;
    }

    /**
     * Drops every listener that is not this view itself, then returns to baseUrl. When another
     * page is shown, it stops, loads the blank page, clears history and posts the load of baseUrl
     * to run after the current message. Otherwise it reloads.
     */
    public void reset() {
        if (onPageStatusChangeListeners != null) {
            Iterator<onPageStatusChangeListener> localIterator = this.onPageStatusChangeListeners
                    .iterator();

            while (localIterator.hasNext()) {
                onPageStatusChangeListener localLogTimeListener = (onPageStatusChangeListener) localIterator
                        .next();
                if (localLogTimeListener != this) {
                    localIterator.remove();
                }
            }
        }

        // With no baseUrl, or when baseUrl equals the current URL ignoring case, a plain reload is
        // done.
        String curUrl = getUrl();
        if (!TextUtils.isEmpty(baseUrl) && !baseUrl.equalsIgnoreCase(curUrl)) {
            stopLoading();
            loadUrl("about:blank");
            clearHistory();
            UIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUrl(baseUrl);
                }
            }, 0);

        } else {
            reload();
        }
    }

    /**
     * Prompt reply in the form {"retval":obj,"error":msg}; org.json removes a key put with null,
     * so a null error leaves only retval.
     */
    public static String createJsPromptText(JSONObject retval, String errMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("retval", retval);
            json.put("error", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Same shape, but retval is a string.
     */
    public static String createJsPromptText(String retval, String errMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("retval", retval);
            json.put("error", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Installs the chrome client: titles to listeners, prompt-based native calls, file choosers,
     * full-screen views and performance log capture.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("DefaultLocale")
    public void initWebChromeClient() {
        setWebChromeClient(new WebChromeClient() {
            private static final String MIME_TYPE_IMAGE = "image/*";

            @Override
            public void onReceivedTitle(WebView view, String title) {
                for (onPageStatusChangeListener listener : onPageStatusChangeListeners) {
                    if (listener instanceof PageChangeListener) {
                        ((PageChangeListener) listener).onTitleChanged(title);
                    }
                }
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                LogUtil.d(TAG, "onJsPrompt, js call native: message = " + message + ", defaultValue = " + defaultValue);
                if (!message.startsWith("jsinterface://")) {
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }

                // Pages outside the injection rules get an error reply and never reach dispatch.
                if (injection.getItemByUrl(url) == null && !url.startsWith("file://")) {
                    result.confirm(createJsPromptText("", "not allow in current domain"));
                    return true;
                }

                // 调用java函数
                String name;
                JSONObject args;
                String callbackId;
                JSONObject retval = null;
                String error = null;

                try {
                    // A missing name or bad JSON answers with the exception text as the error.
                    JSONObject json = new JSONObject(defaultValue);
                    name = json.getString("name");
                    args = json.optJSONObject("args");
                    callbackId = json.optString("id");
                } catch (JSONException e) {
                    result.confirm(createJsPromptText("", e.toString()));

                    return true;
                }

                // Exceptions from dispatch, including an unknown name, become the error string and
                // are not thrown.
                try {
                    retval = jsMethodDispatch(name, url, args, callbackId);
                } catch (Exception e) {
                    error = e.toString();
                }

                String ret = createJsPromptText(retval, error);
                result.confirm(ret);
                LogUtil.d(TAG, "onJsPrompt, native callback to js: " + ret);
                return true;
            }

            private void checkPermissionForOpenFileChooser(String[] mimeTypes, int mode) {
                String publishArea = SDKProxy.getInstance().getConfig(SDKProxy.SDKMetaConfig.PUBLISH_AREA);
                if (TextUtils.isEmpty(publishArea)) {
                    try {
                        JSONObject obj = jsGetStartupData(getUrl());
                        obj = obj != null ? obj : new JSONObject();
                        JSONObject commonParams = obj.optJSONObject("common_params");
                        commonParams = commonParams != null ? commonParams : new JSONObject();
                        JSONObject pkgInfo = commonParams.optJSONObject("pkg_info");
                        pkgInfo = pkgInfo != null ? pkgInfo : new JSONObject();
                        publishArea = pkgInfo.optString("publish_area", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if ("us".equalsIgnoreCase(publishArea)) {
                    if (mimeTypes != null) {
                        for (int i = 0; i < mimeTypes.length; i++) {
                            if (mimeTypes[i].toLowerCase().contains(MIME_TYPE_IMAGE)) {
                                final String[] acceptType = mimeTypes;
                                GrantManager.requestPermissions(getActivity(), new String[]{"ejoy.user-permission.READ_ALBUM"}, new GrantCallback() {
                                    @Override
                                    public void onGranted(String action) {
                                        openFileChooserActivity(acceptType == null ? null : acceptType, mode);
                                    }

                                    @Override
                                    public void onDeny(String action) {
                                        // On denial only the newer callback gets null.
                                        if (mordernFilePathCallback != null) {
                                            mordernFilePathCallback.onReceiveValue(null);
                                        }
                                    }

                                    @Override
                                    public void onDenyNeverAsk(String action) {
                                        if (mordernFilePathCallback != null) {
                                            mordernFilePathCallback.onReceiveValue(null);
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    }
                }

                openFileChooserActivity(mimeTypes == null ? null : mimeTypes, mode);
            }

            // 旧版文件选择入口
            public void openFileChooser(ValueCallback file, String acceptType) {
                // Older entry: a single accept type, or null when empty, in single-pick mode.
                legacyFilePathValueCallback = file;
                mordernFilePathCallback = null;
                checkPermissionForOpenFileChooser(!TextUtils.isEmpty(acceptType) ? new String[]{acceptType} : null, 0);
            }

            // 旧版文件选择入口
            public boolean openFileChooser_2(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                legacyFilePathValueCallback = uploadFile;
                mordernFilePathCallback = null;
                checkPermissionForOpenFileChooser(!TextUtils.isEmpty(acceptType) ? new String[]{acceptType} : null, 0);
                return true;
            }

            // Newer entry: takes the accept types and mode from params and always returns true, so
            // the WebView waits for the callback.
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> callback, FileChooserParams params) {
                legacyFilePathValueCallback = null;
                mordernFilePathCallback = callback;
                checkPermissionForOpenFileChooser(params != null ? params.getAcceptTypes() : null, params == null ? 0 : params.getMode());
                return true;
            }

            // Saved so that onHideCustomView can tell the WebView the full-screen view is gone.
            private CustomViewCallback mCustomViewCallback;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (view == null)
                    return;

                if (webviewWindowListener != null) {
                    webviewWindowListener.onWebViewShowCustomView(view);
                }
                mCustomViewCallback = callback;
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                if (mCustomViewCallback != null)
                    mCustomViewCallback.onCustomViewHidden();

                if (webviewWindowListener != null) {
                    webviewWindowListener.onWebViewHideCustomView();
                }

                super.onHideCustomView();
            }

            // Catches lines logged by the performance script and passes their JSON to stat; every
            // message still goes to the default handling.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message();
                String statPerformanceKey = "ejoy_webview_stat:";
                if (!TextUtils.isEmpty(message)
                        && message.startsWith(statPerformanceKey)
                ) {
                    String performanceJson = message.substring(statPerformanceKey.length());
                    stat.performance(performanceJson);
                }
                return super.onConsoleMessage(consoleMessage);
            }

        });
    }

    private void openFileChooserActivity(String[] mimeTypes, int mode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes != null && mimeTypes.length > 0 && !(mimeTypes.length == 1 && TextUtils.isEmpty(mimeTypes[0])) ? mimeTypes : new String[]{"*/*"});
        // It is started only when an activity resolves; the window listener is preferred over a
        // context Activity.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                if (webviewWindowListener != null) {
                    webviewWindowListener.startActivityForResult(Intent.createChooser(intent, ""),
                            FILE_CHOOSER_RESULT_CODE);
                } else if (mCtx instanceof Activity) {
                    ((Activity) mCtx).startActivityForResult(Intent.createChooser(intent, ""),
                            FILE_CHOOSER_RESULT_CODE);
                }
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // If nothing could start, the newer callback gets null so the page is not left waiting.
        if (mordernFilePathCallback != null) {
            mordernFilePathCallback.onReceiveValue(null);
        }
    }

    /**
     * Call with the picker result. For the newer callback it sends the single data URI, or else
     * every clip item, or null when the result is not OK. The older callback gets the data URI, or
     * null.
     */
    public void onFileChooserActivityClose(int resultCode, Intent intent) {
        if (mordernFilePathCallback != null) {
            if (resultCode != Activity.RESULT_OK) {
                mordernFilePathCallback.onReceiveValue(null);
            } else {
                // Single picks come as getData; multiple picks come as ClipData items, and the
                // array is sized by the item count.
                Uri data = intent.getData();
                Uri[] results = null;
                if (data != null) {
                    results = new Uri[]{data};
                } else {
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                }
                mordernFilePathCallback.onReceiveValue(results);
            }
        }

        if (legacyFilePathValueCallback != null) {
            if (resultCode != Activity.RESULT_OK) {
                legacyFilePathValueCallback.onReceiveValue(null);
                return;
            }
            Uri data = intent.getData();
            legacyFilePathValueCallback.onReceiveValue(data);
        }
    }

    /**
     * Only asks the window listener to close; no event is sent here.
     */
    @SuppressLint("NewApi")
    public void closeBrowser() {
        if (webviewWindowListener != null) {
            webviewWindowListener.onClose();
        }
    }

    /**
     * Sends ON_PAGE_CLOSE first, then a CLOSE_EVENT with closeEventData as args; a CacheWebView
     * adds preload_info with its baseUrl.
     */
    public void sendCloseBrowserEvent() {
        String url = getUrl();
        lifeCycleNotifyEvent(url, EjoyWebViewLifeCycleEvent.ON_PAGE_CLOSE, null);

        JSONObject ext = new JSONObject();
        if (this instanceof CacheWebView) {
            JSONObject preloadInfo = new JSONObject();
            try {
                preloadInfo.put("baseUrl", this.getBaseUrl());
                ext.put("preload_info", preloadInfo);
            } catch (Exception e) {

            }
        }
        sendCloseBrowserEvent(url, closeEventData, ext);
    }

    /**
     * Event shape: url, type "close", args and ext.
     */
    public static void sendCloseBrowserEvent(String url, String args, JSONObject ext) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("url", url);
            obj.put("type", "close");
            obj.put("args", args);
            obj.put("ext", ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCall.sendWebViewEvent(CLOSE_EVENT, obj, null);
    }

    /**
     * Sends a HIDE_EVENT with the current URL, closeEventData and empty hideArgs.
     */
    public void sendHideBrowserEvent() {
        sendHideBrowserEvent(getUrl(), closeEventData, "");
    }

    public void sendHideBrowserEvent(String args) {
        sendHideBrowserEvent(getUrl(), closeEventData, args);
    }

    /**
     * Event shape: url, type "hide", args and hideArgs.
     */
    public static void sendHideBrowserEvent(String url, String args, String hideArgs) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("url", url);
            obj.put("type", "hide");
            obj.put("args", args);
            obj.put("hideArgs", hideArgs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCall.sendWebViewEvent(HIDE_EVENT, obj, null);
    }

    /**
     * Prefers the window listener's Activity, then the view context when it is an Activity; may
     * return null.
     */
    private Activity getActivity() {
        Activity activity = null;
        if (webviewWindowListener != null) {
            activity = webviewWindowListener.getActivity();
        }
        if (activity == null && mCtx instanceof Activity) {
            activity = (Activity) mCtx;
        }
        return activity;
    }


    /**
     * Maps a prompt call name to native work. Synchronous cases return their result; the others
     * return an empty object. The alipayAuth cases reply later through jsCallback with the same
     * callbackId. Unknown names throw.
     */
    protected JSONObject jsMethodDispatch(String name, String url,
                                          JSONObject args, final String callbackId) throws Exception {
        final JSONObject ret = new JSONObject();
        switch (name) {
            case "enableDebug":
                setWebviewDebugEnable(true);
                break;
            case "closeBrowser":
                return jsCloseBrowser();
            case "transparentBackground":
                return jsTransparentBackground(url);
            case "notifyLua":
                // Passes the injection item for the URL, so the channel knows which rule allowed
                // the call.
                return WebViewChannel.instance().jsNotifyLua(this, url, injection.getItemByUrl(url), args, callbackId);
            case "getStartupData":
                return jsGetStartupData(url);
            case "nativeAction":
            case "floaterNativeAction":
                // Both names forward args unchanged to the native-action listener, if one is set.
                jsClientAction(args);
                break;
            // Only a non-null args object is forwarded, tagged with is_preload for a CacheWebView;
            // with no window listener it is dropped.
            case "performance":
                if (args instanceof JSONObject) {
                    if (args == null) {
                        args = new JSONObject();
                    }
                    args.put("is_preload", this instanceof CacheWebView);
                    if (this.webviewWindowListener != null) {
                        this.webviewWindowListener.onPerformance(url, args);
                    }
                }
                break;
            // Runs on the network pool and later calls nativeCallback on the page with the wrapped
            // result.
            case "alipayAuth":
                final String oauthInfo = args.getString("oauthInfo");
                TaskPool.postNetworkTaskHigh(new Runnable() {
                    @Override
                    public void run() {
                        String result = createJsPromptText(AlipayAuthTask.auth(getActivity(), oauthInfo, true), "");
                        jsCallback(callbackId, result);
                    }
                });
                break;
            case "alipayAuthV2":
                final String authInfo = args.getString("authInfo");
                TaskPool.postNetworkTaskHigh(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> resultMap = AlipayAuthTask.authV2(getActivity(), authInfo, true);
                        AlipayAuthResult obj = new AlipayAuthResult(resultMap, true);
                        String result = createJsPromptText(obj.toString(), "");
                        jsCallback(callbackId, result);
                    }
                });
                break;
            default:
                throw new Exception("Not Support native function name");
        }

        return ret;
    }

    /**
     * Channel callback: turns the id and a ready JSON reply into a guarded call of
     * fenvevio.nativeCallback.
     */
    @Override
    public void jsCallback(String callbackId, String retval) {
        String script = buildOnCallbackScript(callbackId, retval);
        callJS(script);
    }

    /**
     * For example id "12" and reply {"retval":{}} give "if(fenvevio && fenvevio.nativeCallback)
     * fenvevio.nativeCallback(12,{"retval":{}})". args is inserted as is, so it must already be a
     * valid JS expression.
     */
    private String buildOnCallbackScript(String callbackId, String args) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(CALL_JS_IF_METHOD_EXIST, ON_CALLBACK_METHOD, ON_CALLBACK_METHOD));
        sb.append(toJsCallbackId(callbackId));
        sb.append(",");
        sb.append(args);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Numeric ids such as "-3" stay bare numbers, null becomes null, and any other id is quoted as
     * a JSON string.
     */
    private static String toJsCallbackId(String callbackId) {
        if (callbackId == null) {
            return "null";
        }
        if (callbackId.matches("-?\\d+")) {
            return callbackId;
        }
        return JSONObject.quote(callbackId);
    }

    public void callJS(final String script) {
        callJS(script, null);
    }

    /**
     * evaluateJavascript must run on the UI thread, so calls from other threads are posted to this
     * view.
     */
    public void callJS(final String script, final ValueCallback callback) {
        LogUtil.i(TAG, "callJS script=" + script);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callJSExecutor(script, callback);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    callJSExecutor(script, callback);
                }
            });
        }
    }

    /**
     * Records the colour before passing it on, so that getBackgroundColor reflects the last call.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        super.setBackgroundColor(color);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Exceptions from evaluation are printed and not thrown back to the caller.
     */
    private void callJSExecutor(String script, ValueCallback callback) {
        try {
            LogUtil.i(TAG, "evaluateJavascript:" + script);
            evaluateJavascript(script, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "startupData" object for this URL from the injection.
     */
    private JSONObject jsGetStartupData(String url) {
        return injection.getData(url, "startupData");
    }

    private JSONObject jsCloseBrowser() throws Exception {
        closeBrowser();
        return new JSONObject();
    }

    /**
     * Sends url, injection item, args and cbid as a JSARGS_EVENT and returns an empty object.
     */
    private JSONObject jsNotifyLua(String url, JSONObject args, String callbackId) throws Exception {
        JSONObject obj = new JSONObject();
        try {
            obj.put("url", url);
            obj.put("item", injection.getItemByUrl(url));
            obj.put("args", args);
            obj.put("cbid", callbackId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCall.sendWebViewEvent(JSARGS_EVENT, obj, null);
        return new JSONObject();
    }

    /**
     * Nothing happens when no native-action listener is set.
     */
    private void jsClientAction(JSONObject args) {
        if (webViewJSNativeActionListener != null) {
            webViewJSNativeActionListener.onWebViewJSNativeAction(this, args);
        }
    }

    /**
     * Sends url, injection item and args as a URL_REDIRECT event; failures are only printed.
     */
    private void jsUrlRedirectNotifyLua(String url, JSONObject args) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("url", url);
            obj.put("item", injection.getItemByUrl(url));
            obj.put("args", args);
            LuaCall.sendWebViewEvent(URL_REDIRECT, obj, null);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Sends url and the enum ordinal as type, plus data when non-null, as a LIFE_CYCLE_EVENT.
     */
    protected void lifeCycleNotifyEvent(String url, EjoyWebViewLifeCycleEvent type, JSONObject data) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("url", url);
            obj.put("type", type.ordinal());
            if (null != data) {
                obj.put("data", data);
            }
            LuaCall.sendWebViewEvent(LIFE_CYCLE_EVENT, obj, null);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Applies the injection's transparency for the URL and returns {"transparentable":bool}; a
     * page with no transparent item is set to white.
     */
    private JSONObject jsTransparentBackground(String url)
            throws Exception {
        boolean transparentable = isUrlTransparentable(url);
        if (transparentable) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            setBackgroundColor(Color.WHITE);
        }

        JSONObject obj = new JSONObject();
        obj.put("transparentable", transparentable);
        return obj;
    }

}

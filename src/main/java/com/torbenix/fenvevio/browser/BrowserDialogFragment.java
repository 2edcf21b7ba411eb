/*
 * Shows a web page in a full-screen, frameless dialog fragment and decides whether each dismissal
 * hides the WebView for later reuse or destroys it. onCreateView takes one of two paths. It either
 * reattaches a layout kept from an earlier show, found through the static per-webViewId cache, or
 * it builds a new layout around a WebView. That WebView comes from the static prepared instance,
 * from the URL cache manager, or from a fresh construction. A local broadcast receiver, registered
 * in onCreateView and unregistered in onDestroyView, forwards script calls and callbacks to the
 * current WebView. onDismiss keeps or tears down the views depending on cache membership, then
 * finishes the host activity unless the fragment was opened in fragment mode.
 */
package com.torbenix.fenvevio.browser;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.MutableContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torbenix.fenvevio.EjoyLoading;
import com.torbenix.fenvevio.EjoyWebViewActivity;
import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.androidcompact.EjoyLocalBroadcastCompat;
import com.torbenix.fenvevio.browser.cache.CacheWebView;
import com.torbenix.fenvevio.browser.cache.WebViewCacheMgr;
import com.torbenix.fenvevio.browser.toolbar.webview.BrowserToolbar;
import com.torbenix.fenvevio.cutout.utils.DisplayCutoutInfoChangedMonitor;
import com.torbenix.fenvevio.loading.LoadingDialogFragment;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.UIHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives two kinds of events from its BrowserWebView: window events (custom video views, close
 * requests, performance data) and native actions requested by page scripts. setupWebview registers
 * this fragment for both, so every WebView it creates or adopts reports back here.
 */
public class BrowserDialogFragment extends DialogFragment implements BrowserWebView.WebViewWindowListener, BrowserWebView.WebViewJSNativeActionListener {
    private static final String TAG = "BrowserDialogFragment";
    /**
     * Replaced in initArguments by the "url" argument. It is only loaded on the fresh-view path,
     * and only when the WebView is not a CacheWebView.
     */
    private String url = "about:blank";
    private BrowserOption option = null;
    private BrowserInjection injection = null;
    private BrowserToolbar toolBar;
    private FrameLayout mWebviewContainerLayout;

    /**
     * Set in show before the transaction commits and cleared in onDismiss. The back-key handler
     * only acts when this instance's webViewId matches the current fragment's webViewId.
     */
    private static BrowserDialogFragment showingInstance;
    /**
     * Extra read by mBrowserReceiver. When it is present and non-empty, it must equal the target
     * WebView's hashCode as a string, or the broadcast is ignored.
     */
    public static final String KEY_WEBVIEW_HASH = "webviewHash";
    public static final String KEY_WEBVIEW_SCRIPT = "webviewScript";

    public static final String KEY_WEBVIEW_CALLBACK_ID = "webviewCallbackId";
    public static final String KEY_WEBVIEW_CALLBACK_MSG = "webviewCallbackMsg";

    public static final String ACTION_WEBVIEW_CALL_JS = "com.torbenix.fenvevio.browser.CALL_JS";
    public static final String ACTION_WEBVIEW_CALLBACK_JS = "com.torbenix.fenvevio.browser.CALLBACK_JS";

    /**
     * Read from the "useFragment" argument. When false, onDismiss finishes the host activity after
     * every dismissal, including a hide into the cache.
     */
    public boolean mOpenWithFragmentMode = false;

    /**
     * Reset to 0 in setupWebview and set to the current time in onStarted. The difference from
     * that time is logged as the page load cost in onFinished.
     */
    final AtomicLong startTime = new AtomicLong(0);

    private static final String COST_STAT_TAG = "Browser.WebView";
    private FrameLayout mainLayout = null;
    private FrameLayout contentLayout = null;
    private View cutoutBlockView = null;
    private FrameLayout topToolbar = null;
    private FrameLayout bottomToolbar = null;

    private FrameLayout flVideoContainer = null;
    private BrowserWebView webView = null;
    public String webViewId = null;
    private BrowserNavbar navbar = null;
    private int mOriginalOrientation;
    private View mLoadingView = null;
    private Activity mActivity;

    /**
     * Fragments registered here under their webViewId are hidden on dismiss instead of destroyed.
     * onCreateView removes the entry when it reuses the kept layout, so each show needs the
     * fragment to be added again before its next dismissal counts as a hide.
     */
    private static Map<String, BrowserDialogFragment> multiBrowserFragmentCache = new HashMap<String, BrowserDialogFragment>();
    /**
     * At most one pre-built WebView wrapped in a MutableContextWrapper. The next onCreateView that
     * takes the fresh path consumes it and sets this field back to null.
     */
    private static BrowserWebView prepareWebView = null;

    /**
     * Application context captured in onCreateView. It is used for both registering and
     * unregistering mBrowserReceiver, so the pair always refers to the same context, and it is
     * also the context of the video frame.
     */
    private Context mAppContext;

    private DisplayCutoutInfoChangedMonitor monitor = null;
    private AndroidBug5497Workaround bugHelper = null;
    /**
     * Bound to the main looper. Each page start posts pageFinishedTask on it with a five-second
     * delay, and a successful finish removes the pending post.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * pageDidLoaded is set by a finish without error and feeds the close-button decision.
     * pageLoadErr marks an error between onError and the next onFinished.
     */
    private boolean pageDidLoaded = false;
    private boolean pageLoadErr = false;
    /**
     * Set only by the three-argument show. onResume consumes it once to run callJSScript on the
     * reused WebView.
     */
    private boolean isShowFromCache = false;

    /**
     * Passed to sendHideBrowserEvent when a dismissal only hides the fragment. The back-key "hide"
     * action sets it to "backkey", and the three-argument show resets it to empty.
     */
    private String hideEventData = "";

    private String callJSScript = "";

    /**
     * wvInitStart and wvInitFinish bracket the view building in onCreateView. wvPauseTime starts
     * at -1, and onResume adds each paused interval to it. onPerformance reports both wvInitFinish
     * and wvPauseTime.
     */
    private long wvInitStart = 0;
    private long wvInitFinish = 0;
    private long wvPauseTime = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here in onCreate, before onCreateDialog builds the dialog, so that
        // the no-frame full-screen theme applies to the window.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.WebView_Dialog_FullScreen);

        initArguments();
    }

    public BrowserWebView getWebView() {
        return webView;
    }

    /**
     * Reads the url, option, injection and useFragment arguments. A missing option or injection is
     * replaced by one built from an empty JSON object, so later code can dereference them without
     * null checks. webViewId is copied from the option; a null or empty id means the fragment is
     * never kept in the cache.
     */
    private void initArguments() {
        Bundle args = this.getArguments();
        this.url = args.getString("url");
        this.option = args.getParcelable("option");
        this.injection = args.getParcelable("injection");
        if (option == null) {
            option = new BrowserOption("{}");
        }
        if (injection == null) {
            injection = new BrowserInjection("{}");
        }
        this.mOpenWithFragmentMode = args.getBoolean("useFragment");
        this.webViewId = this.option.webViewId;
    }

    public Activity getAttachActivity() {
        return this.mActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Keeps the host only when the context is an Activity. onDetach clears it, so
     * getAttachActivity returns null outside attachment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mActivity = null;
    }

    @Override 
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {    //9.0以上支持，否则不处理
                WindowManager.LayoutParams attributes = getAttachActivity().getWindow().getAttributes();
                // 跟随宿主 Activity 的刘海屏设置
                boolean useCutoutAdapter = ((attributes.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) || (attributes.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS));
                if (!useCutoutAdapter && attributes.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT) {
                    View decorView = getAttachActivity().getWindow().getDecorView();
                    int systemUiVisibility = decorView.getSystemUiVisibility();
                    boolean sysFullscreen = (systemUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) > 0;
                    // Despite its name, this holds the decor view's window flags. It is 0 when the
                    // decor's layout params are not WindowManager.LayoutParams, which makes
                    // sysTypeFullscreen false.
                    int windowType = decorView.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) decorView.getLayoutParams()).flags : 0;
                    boolean sysTypeFullscreen = (windowType & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
                    useCutoutAdapter = !sysFullscreen && !sysTypeFullscreen;
                }
                if (useCutoutAdapter) {
                    WindowManager.LayoutParams attributes1 = window.getAttributes();
                    attributes1.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(attributes1);
                }
            }
        }
    }

    /**
     * Applies the immersive, full-screen, hidden-navigation flags to the dialog's decor view, and
     * does nothing without a dialog. It is called on touch down, keyboard hide, resume and leaving
     * a custom view, because the system bars can come back at those points.
     */
    public void hideNavKey() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    /**
     * 注册返回键与触摸监听
     */
    private void registerLayoutListeners(final Activity activity) {
        // 按下时重新隐藏导航栏
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int touchAction = event.getAction();
                if (touchAction == MotionEvent.ACTION_DOWN) {
                    hideNavKey();
                }
                // Returning false leaves the touch unconsumed, so the WebView and layout still
                // handle it normally after the bars are hidden.
                return false;
            }
        };

        if (this.webView != null) {
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Only a back ACTION_UP with history goes back, and the goBack call is
                        // posted with a null check because the WebView may be gone by then. Every
                        // other back event, including the ACTION_DOWN that precedes it, falls
                        // through to the else branch.
                        if (event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (webView != null) {
                                        webView.goBack();
                                    }
                                }
                            });
                            return true;
                        } else {
                            // When back is disabled, both the down and up events are consumed, so
                            // the host activity never sees the back key.
                            if (option != null && option.disableBackKeyPress) {
                                LogUtil.d(TAG, "disable backkey press, now skip handle");
                                return true;   //return true finish,its will not callBack onBackPressed() in ACTIVITY
                            } else if (option != null && option.backKeyAction != null && !TextUtils.isEmpty(option.backKeyAction) && event.getAction() == KeyEvent.ACTION_UP) {  //back键监听
                                try {
                                    if (webViewId != null && !"".equals(webViewId)) {
                                        if (showingInstance != null && webViewId.equals(showingInstance.webViewId)) {
                                            Activity attachActivity = showingInstance.getAttachActivity();
                                            if (attachActivity != null) {
                                                if ("hide".equals(option.backKeyAction)) {
                                                    LogUtil.d(TAG, "onBackPressed hide");
                                                    hideEventData = "backkey";
                                                    // The cache entry must exist before the removal.
                                                    // Removing a DialogFragment dismisses its dialog, so
                                                    // onDismiss finds the entry and only hides the views
                                                    // instead of destroying the WebView.
                                                    multiBrowserFragmentCache.put(webViewId, showingInstance);
                                                    FragmentTransaction ft = attachActivity.getFragmentManager().beginTransaction();
                                                    ft.remove(showingInstance);
                                                    ft.commitAllowingStateLoss();
                                                    // A host of type EjoyWebViewActivity is also
                                                    // finished here. onDismiss may finish mActivity too
                                                    // when not in fragment mode.
                                                    if (activity instanceof EjoyWebViewActivity) {
                                                        LogUtil.d(TAG, "finish EjoyWebViewActivity");
                                                        activity.finish();
                                                    }
                                                } else if ("exit".equals(option.backKeyAction)) {
                                                    LogUtil.d(TAG, "onBackPressed exit");
                                                    // Finishes the task, then kills this process and
                                                    // exits the VM. No code after this point runs in the
                                                    // process.
                                                    attachActivity.finishAndRemoveTask();
                                                    android.os.Process.killProcess(android.os.Process.myPid());
                                                    System.exit(0);
                                                }
                                            }
                                        }
                                    }
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                                return true;
                            }
                        }
                    }
                    // Other keys, and back events not handled above, return false and go to the
                    // default handling.
                    return false;
                }
            });
            webView.setOnTouchListener(onTouchListener);
        }
        if (this.mainLayout != null) {
            mainLayout.setOnTouchListener(onTouchListener);
        }
    }

    /**
     * Called when onDismiss hides the layout, so the detached views stop reacting to keys and
     * touches while they sit in the cache.
     */
    private void unregisterLayoutListeners() {
        if (this.webView != null) {
            webView.setOnKeyListener(null);
            webView.setOnTouchListener(null);
        }

        if (this.mainLayout != null) {
            mainLayout.setOnTouchListener(null);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView, webView exist:" + (this.webView != null) + ", mAppContext exist:" +  (mAppContext != null)
                + ", webViewId:" + webViewId);
        // Recorded before either path runs. setupWebview copies it to the WebView, and it is the
        // start point of the init timing sent with performance data.
        wvInitStart = System.currentTimeMillis();
        Activity activity = getActivity();
        // Reuse path: the fragment was hidden while cached, so mainLayout and webView still exist.
        // The cache entry is dropped and the layout is reattached as is. The broadcast receiver,
        // unregistered in onDestroyView, is registered again on this path.
        if (webViewId != null && !"".equals(webViewId) && multiBrowserFragmentCache.get(webViewId) != null && mainLayout != null) {
            LogUtil.d(TAG, "onCreateView show last mainLayout");
            // Once the entry is removed, the next dismissal destroys the WebView unless the
            // fragment is put back, either through addInBrowserFragmentCache or through the
            // back-key hide.
            removeFromBrowserFragmentCache(webViewId);
            mAppContext = activity.getApplicationContext();
            IntentFilter reuseIntentFilter = new IntentFilter(ACTION_WEBVIEW_CALL_JS);
            reuseIntentFilter.addAction(ACTION_WEBVIEW_CALLBACK_JS);
            EjoyLocalBroadcastCompat.registerReceiver(mAppContext, mBrowserReceiver, reuseIntentFilter);
            try {
                if (webView != null) {
                    // Points the WebView's wrapper context at the current activity, so the reused
                    // view no longer refers to the activity it was created under.
                    Context context = webView.getContext();
                    if (context instanceof MutableContextWrapper) {
                        MutableContextWrapper mutableContextWrapper = (MutableContextWrapper) context;
                        mutableContextWrapper.setBaseContext(activity);
                    } else {
                        LogUtil.d(TAG, "mutableContextWrapper is null");
                    }
                }
                registerLayoutListeners(activity);
                // onDismiss destroys bugHelper and sets it to null on the hide path, so a reused
                // layout normally needs a new keyboard helper here.
                if (bugHelper == null) {
                    bugHelper = AndroidBug5497Workaround.assistActivity(getAttachActivity(), new AndroidBug5497Workaround.Callback() {
                        private void updateHeight(int height) {
                            if (contentLayout != null && contentLayout.getParent() == mainLayout) {
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                                layoutParams.height = height;
                                mainLayout.updateViewLayout(contentLayout, layoutParams);
                            }
                        }

                        @Override
                        public void keyboardShow(int height) {
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                            if (height > 0 && (height - layoutParams.topMargin) > 0) {
                                updateHeight(height - layoutParams.topMargin);
                            } else {
                                updateHeight(height);
                            }
                        }
    
                        @Override
                        public void keyboardHide(int height) {
                            // MATCH_PARENT gives the content back its full height once the
                            // keyboard is gone.
                            updateHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                            hideNavKey();
                        }
    
                        @Override
                        public void keyboardMaybeChange(Rect r, int visibleHeight, int contentsInvisibleHeight) {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The kept mainLayout still holds contentLayout and cutoutBlockView, so nothing else
            // needs building on this path.
            return mainLayout;
        }

        // Fresh path. The receiver is registered with the application context, which onDestroyView
        // also uses to unregister it.
        mAppContext = activity.getApplicationContext();
        IntentFilter webviewIntentFilter = new IntentFilter(ACTION_WEBVIEW_CALL_JS);
        webviewIntentFilter.addAction(ACTION_WEBVIEW_CALLBACK_JS);
        //注册本地广播监听
        EjoyLocalBroadcastCompat.registerReceiver(mAppContext, mBrowserReceiver, webviewIntentFilter);

        if (option != null && option.enableLoading) {
            mLoadingView = LoadingDialogFragment.createLoadingView(getActivity());
        }

        boolean compactMode = false;
        String closeEventData = "";
        if (option != null) {
            compactMode = option.compactMode;
            closeEventData = option.closeEventData;
        }

        // Sources are tried in order: the prepared WebView, if its context is a wrapper; then, for
        // a non-empty webViewId, a new view on a MutableContextWrapper so a later reuse can rebase
        // it; then the URL cache for fragments without an id. A plain new WebView is the last
        // resort.
        if (prepareWebView != null && prepareWebView.getContext() instanceof MutableContextWrapper) {
            LogUtil.d(TAG, "use prepareWebView instead");
            webView = prepareWebView;
            MutableContextWrapper mutableContextWrapper = (MutableContextWrapper) webView.getContext();
            mutableContextWrapper.setBaseContext(activity);
            // The prepared view was built with default compact mode and close data, so the real
            // option values are applied here.
            webView.setTransparentable(compactMode);
            webView.setCloseEventData(closeEventData);
            // Cleared so the same prepared view is never handed to a second fragment.
            prepareWebView = null;
        } else if (webViewId != null && !"".equals(webViewId)) {
            MutableContextWrapper mutableContextWrapper = new MutableContextWrapper(getActivity());
            webView = new BrowserWebView(mutableContextWrapper);
        } else {
            if (WebViewCacheMgr.instance().hasCache(url)) {
                LogUtil.d(TAG, "use Cache WebView instead");
                BrowserWebView tempWebView = WebViewCacheMgr.instance().obtainWebView(url);
                // A cached view whose context is not a wrapper is ignored. webView then stays
                // null, and a new view is built below.
                if (tempWebView != null && tempWebView.getContext() instanceof MutableContextWrapper) {
                    MutableContextWrapper mutableContextWrapper = (MutableContextWrapper) tempWebView.getContext();
                    mutableContextWrapper.setBaseContext(activity);
                    webView = tempWebView;
                }
            }
        }

        if (webView == null) {
            webView = new BrowserWebView(getActivity());
        }

        // Must run before loadUrl, so the option, injection and page-status listener are in place
        // when the page starts.
        setupWebview();

        // Only non-cache views load the URL here. A CacheWebView keeps whatever page it already
        // holds.
        if (!(webView instanceof CacheWebView)) {
            webView.loadUrl(url);
        }

        LinearLayout webviewLayout = new LinearLayout(activity);
        webviewLayout.setOrientation(LinearLayout.VERTICAL);

        mWebviewContainerLayout = new FrameLayout(activity);
        final LinearLayout.LayoutParams webviewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A CacheWebView is added to the container through UIHandler with zero delay rather than
        // inline, so it joins the container after this method has returned.
        if (webView instanceof CacheWebView) {
            UIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebviewContainerLayout.addView(webView, webviewParams);
                }
            }, 0);
        } else {
            mWebviewContainerLayout.addView(webView, webviewParams);
        }

        // The toolbar fills top and bottom frames. The web container gets weight 1, so it takes
        // all height left between the two toolbar frames.
        if (this.option.toolbarConfig != null) {//工具栏
            topToolbar = new FrameLayout(activity);
            bottomToolbar = new FrameLayout(activity);
            toolBar = new BrowserToolbar(getActivity(), this.option.toolbarConfig, this.webView, topToolbar, bottomToolbar);
            LinearLayout.LayoutParams toolbarParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams frameParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameParam.weight = 1;
            webviewLayout.addView(topToolbar, toolbarParam);
            webviewLayout.addView(mWebviewContainerLayout, frameParam);
            webviewLayout.addView(bottomToolbar, toolbarParam);
        } else {//无工具栏
            LinearLayout.LayoutParams frameParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (webView instanceof CacheWebView) {
                // Clears the preload flag on the cached view's option when it is shown without a
                // toolbar.
                webView.option.preload = false;
                webviewLayout.addView(mWebviewContainerLayout, frameParam);
            } else {
                webviewLayout.addView(mWebviewContainerLayout, frameParam);
            }
        }

        // The loading view is added before the web layout, so the web content draws over it. In
        // the normal branch it is added last and draws on top.
        if (this.option.compactMode) {    //紧凑模式，关闭按钮浮在内容右上角
            contentLayout = new FrameLayout(activity);
            if (mLoadingView != null) {
                contentLayout.addView(mLoadingView);
            }
            contentLayout.addView(webviewLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The floating close navbar exists only when no toolbar is configured. It sits at the
            // top right with a 10 dp margin.
            if (this.option.toolbarConfig == null) {
                BrowserCompactNavbar compactNavbar = new BrowserCompactNavbar(activity, this.option);
                navbar = compactNavbar;
                FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
                int dp10 = BrowserUtils.dp2px(activity, 10.0f);
                closeParams.setMargins(0, dp10, dp10, 0);
                compactNavbar.setLayoutParams(closeParams);
                contentLayout.addView(compactNavbar);
            }
        } else {    //普通模式，navbar在内容上方
            LinearLayout rootLayout = new LinearLayout(activity);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            if (this.option.toolbarConfig == null) {
                BrowserSimpleNavbar simpleNavbar = new BrowserSimpleNavbar(activity, this.option);
                navbar = simpleNavbar;
                rootLayout.addView(simpleNavbar);
            }
            rootLayout.addView(webviewLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            contentLayout = new FrameLayout(activity);
            contentLayout.addView(rootLayout);
            if (mLoadingView != null) {
                contentLayout.addView(mLoadingView);
            }
        }
        // The close button of either navbar type dismisses the dialog, which leads to onDismiss
        // and its hide-or-destroy decision.
        if (this.navbar != null) {
            navbar.setOnCloseButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
        }

        LogUtil.d(TAG, "是否硬件加速：" + webView.isHardwareAccelerated());
        // mainLayout has to exist before registerLayoutListeners, because that method attaches the
        // shared touch listener to it.
        mainLayout = new FrameLayout(activity);
        try {
            registerLayoutListeners(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainLayout.setClipToPadding(false);


        // A black block that starts at 0 by 0. updateContent later gives it the size of the
        // cutout's safe padding on the cutout side.
        cutoutBlockView = new FrameLayout(activity);
        cutoutBlockView.setBackgroundColor(0xFF000000);
        FrameLayout.LayoutParams cutoutParams = new FrameLayout.LayoutParams(0, 0);
        cutoutParams.gravity = Gravity.TOP | Gravity.START;
        cutoutBlockView.setLayoutParams(cutoutParams);
        mainLayout.addView(cutoutBlockView, cutoutParams);


        // These default params are replaced by updateContent, which sets margins according to the
        // current orientation.
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.gravity = Gravity.TOP | Gravity.START;
        contentLayout.setLayoutParams(contentParams);
        mainLayout.addView(contentLayout, contentParams);
        // 软键盘弹出/收起时调整内容高度
        bugHelper = AndroidBug5497Workaround.assistActivity(getAttachActivity(), new AndroidBug5497Workaround.Callback() {
            private void updateHeight(int height) {
                if (contentLayout != null && contentLayout.getParent() == mainLayout) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                    layoutParams.height = height;
                    mainLayout.updateViewLayout(contentLayout, layoutParams);
                }
            }

            @Override
            public void keyboardShow(int height) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                if (height > 0 && (height - layoutParams.topMargin) > 0) {
                    updateHeight(height - layoutParams.topMargin);
                } else {
                    updateHeight(height);
                }
            }

            @Override
            public void keyboardHide(int height) {
                updateHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                hideNavKey();
            }

            @Override
            public void keyboardMaybeChange(Rect r, int visibleHeight, int contentsInvisibleHeight) {
            }
        });

        // Also copied to the WebView. onPerformance reports it as webview_page_show.
        wvInitFinish = System.currentTimeMillis();
        webView.wvInitFinish = wvInitFinish;

        return mainLayout;
    }

    /**
     * Shared by onCreateView and recreateWebView. It connects any WebView to this fragment's
     * listeners, option and injection. Returning true from the render-process-gone callback tells
     * the WebView the loss was handled, and the dialog is dismissed.
     */
    private void setupWebview() {
        webView.setWebViewJSNativeActionListener(this);
        webView.setWebViewWindowListener(this);
        webView.setInjection(this.injection);
        webView.setOption(this.option);
        webView.wvInitStart = wvInitStart;
        // Clearing the start time keeps a cost from an earlier view out of the next log.
        this.startTime.set(0);
        webView.setOnPageChangeStatusListener(mOnWebPageChangeListener);
        ViewGroup.LayoutParams webviewParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webviewParam);
        webView.setRenderProcessGoneListener(new BrowserWebView.RenderProcessGoneListener() {
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                BrowserDialogFragment.this.dismissDialog();
                return true;
            }
        });
    }

    /**
     * 销毁当前webview并新建一个
     * @return  true 重建成功，否则失败
     */
    private boolean recreateWebView() {
        // Destroys the current WebView, builds a new one with the same context rules as
        // onCreateView and wires it, then appends it to the container. It returns false only when
        // no activity is attached. The new view is not loaded here; onHandleFallback loads the
        // backup URL.
        LogUtil.d(TAG, "recreateWebView received");
        Activity activity = getActivity();
        if (activity == null) {
            LogUtil.w(TAG, "recreateWebView skip, activity is null");
            return false;
        }

        // The destroyed view stays in mWebviewContainerLayout. onFinished removes child 0 once the
        // new view finishes a page while the container holds more than one child.
        if (webView != null) {
            LogUtil.d(TAG, "recreateWebView webview destroyed");
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }

        if (webViewId != null && !"".equals(webViewId)) {
            MutableContextWrapper mutableContextWrapper = new MutableContextWrapper(getActivity());
            webView = new BrowserWebView(mutableContextWrapper);
        } else {
            webView = new BrowserWebView(activity);
        }

        setupWebview();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebviewContainerLayout.addView(webView, params);
        // The new view has no key or touch listeners, so they are installed again.
        registerLayoutListeners(activity);
        return true;
    }

    /**
     * Does nothing when the dialog is gone. onStarted and onFinished use it to switch between a
     * transparent and a black window.
     */
    private void setWindowBg(int res) {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(res);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //注销本地广播监听
        EjoyLocalBroadcastCompat.unregisterReceiver(mAppContext, mBrowserReceiver);
    }

    public static BrowserDialogFragment getShowingInstance() {
        return showingInstance;
    }

    public static Map<String, BrowserDialogFragment> getMultiBrowserFragmentCache() {
        return multiBrowserFragmentCache;
    }

    /**
     * Builds the prepared WebView only when none is waiting, with compact mode on and empty close
     * data. onCreateView overrides those values when it takes the view.
     */
    public static void prepareWebView(Activity activity, JSONObject options) {
        if (prepareWebView == null) {
            LogUtil.d(TAG, "prepare init");
            MutableContextWrapper mutableContextWrapper = new MutableContextWrapper(activity);
            prepareWebView = new BrowserWebView(mutableContextWrapper);
            BrowserOption option = new BrowserOption("{}");
            option.compactMode = true;
            option.closeEventData = "";
            prepareWebView.setOption(option);
        }
    }

    public static void removeFromBrowserFragmentCache(String webViewId) {
        if (multiBrowserFragmentCache != null && webViewId != null) {
            LogUtil.d(TAG, "removeFromBrowserFragmentCache:" + webViewId);
            multiBrowserFragmentCache.remove(webViewId);
        }
    }

    /**
     * Marks this fragment to be hidden rather than destroyed on its next dismissal. A null or
     * empty webViewId adds nothing.
     */
    public void addInBrowserFragmentCache() {
        if (multiBrowserFragmentCache != null && webViewId != null && !"".equals(webViewId)) {
            multiBrowserFragmentCache.put(webViewId, this);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        showingInstance = this;
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            LogUtil.w(TAG, "show failed, e:" + e.getMessage());
        }
    }

    /**
     * Used to show a kept fragment again. The script runs in onResume against the reused WebView,
     * and the hide reason from the previous hide is cleared.
     */
    public void show(FragmentManager manager, String tag, String script) {
        isShowFromCache = true;
        this.callJSScript = script;
        this.hideEventData = "";
        show(manager, tag);
    }

    /**
     * Requires onCreateView to have run, since contentLayout and mainLayout are emptied
     * unconditionally. A keep-alive CacheWebView goes back to the cache manager; any other WebView
     * is destroyed. Both kinds receive the close event first. Clearing webViewId means a later
     * dismissal of this instance can never take the hide path.
     */
    public void clearViewsInDissmiss() {
        if (bugHelper != null) {
            bugHelper.destroy();
        }

        if (this.webView instanceof CacheWebView && ((CacheWebView)this.webView).isKeepAlive()) {
            this.webView.sendCloseBrowserEvent();
            WebViewCacheMgr.instance().revertWebView((CacheWebView) this.webView);
        } else if (this.webView != null) {
            this.webView.sendCloseBrowserEvent();
            this.webView.removeAllViews();    //销毁自己
            this.webView.destroy();
        }
        this.webView = null;
        this.webViewId = null;
        this.mLoadingView = null;
        this.navbar = null;

        contentLayout.removeAllViews();
        mainLayout.removeAllViews();

        if (this.flVideoContainer != null) {
            this.flVideoContainer.removeAllViews();
            // The video frame lives in its own WindowManager window, so it has to be removed from
            // the window manager as well as emptied.
            WindowManager wm = (WindowManager) getAttachActivity().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(this.flVideoContainer);
        }
    }


    //缓存中存在时只隐藏，不销毁视图
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (monitor != null) {
            monitor.stop();
        }

        // isHide decides whether the hide event is sent. It is only true on the cache path when
        // detaching succeeds.
        Boolean isHide = true;
        if (webViewId == null) {
            clearViewsInDissmiss();
            isHide = false;
        } else if (multiBrowserFragmentCache.get(webViewId) != null) {
            // Stopped above and dropped here, so the next onResume after reuse creates a new
            // monitor. On the destroy paths it is stopped but kept, so it is not recreated.
            if (monitor != null) {
                monitor = null;
            }
            if (bugHelper != null) {
                bugHelper.destroy();
                bugHelper = null;
            }

            try {
                // The cast to FrameLayout and the removal are inside the try. Any failure there
                // switches to a full teardown.
                FrameLayout parent = (FrameLayout) mainLayout.getParent();
                if (parent != null) {
                    parent.removeView(mainLayout);
                    unregisterLayoutListeners();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "onDismiss removeView error");
                clearViewsInDissmiss();
                isHide = false;
            }
        } else {
            clearViewsInDissmiss();
            isHide = false;
        }

        showingInstance = null;

        // After a teardown webView is null, so only a successful hide sends the hide event with
        // hideEventData. Destroyed views got the close event in clearViewsInDissmiss instead.
        if (this.webView != null && isHide) {
            this.webView.sendHideBrowserEvent(hideEventData);
        }

        super.onDismiss(dialog);
        LogUtil.d(TAG, "onDismiss received, mActivity:" + mActivity + ", mOpenWithFragmentMode:" + mOpenWithFragmentMode + ", isHide:" + isHide);
        // Runs on both the hide and the destroy paths whenever the fragment was not opened in
        // fragment mode.
        if (mActivity != null && !mOpenWithFragmentMode) {
            LogUtil.d(TAG, "onDismiss need finish Activity ");
            mActivity.finish();
        }
    }

    public void dismissDialog() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * Needs some showing fragment, not necessarily this one, and a WebView. The bitmap takes the
     * WebView's current size, so a view not yet laid out, with width or height 0, makes
     * createBitmap throw IllegalArgumentException.
     */
    public Bitmap capture() {
        Bitmap bitmap = null;
        if (getShowingInstance() != null && this.webView != null) {
            bitmap = Bitmap.createBitmap(this.webView.getWidth(), this.webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            this.webView.draw(canvas);
        }
        return bitmap;
    }

    public void reloadPage() {
        if (this.webView != null) {
            this.webView.reload();
        }
    }

    public boolean canGoBack() {
        return this.webView != null && this.webView.canGoBack();
    }

    public boolean canGoForward() {
        return this.webView != null && this.webView.canGoForward();
    }

    /**
     * Returns whether a back navigation was started. It is false when there is no WebView or no
     * history.
     */
    public boolean goBack() {
        if (canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return false;
    }

    public boolean goForward() {
        if (canGoForward()) {
            this.webView.goForward();
            return true;
        }
        return false;
    }


    public void updateToolbarConfig(JSONObject config) {
        if (this.toolBar != null) {
            this.toolBar.updateConfig(config);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        final BrowserWebView webv = this.webView;
        if (requestCode == 10001) {
            webv.onFileChooserActivityClose(resultCode, intent);
        }
    }

    @Override
    public void onWebViewShowCustomView(View view) {
        LogUtil.d(TAG, "onWebViewShowCustomView");
        if (this.mActivity != null) {
            this.mOriginalOrientation = this.mActivity.getRequestedOrientation();
            LogUtil.d(TAG, "onWebViewHideCustomView mOriginalOrientation=" + mOriginalOrientation);
            if (this.mOriginalOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                this.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
        WindowManager wm = (WindowManager) getAttachActivity().getSystemService(Context.WINDOW_SERVICE);
        if (this.flVideoContainer == null) {
            FrameLayout videoFrame = new FrameLayout(mAppContext);
            videoFrame.setBackgroundColor(Color.BLACK);
            this.flVideoContainer = videoFrame;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // LAST_APPLICATION_WINDOW with full-screen flags places the video frame over the
            // application's windows, including the dialog.
            params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
            //全屏
            int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            params.flags = flags;
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            wm.addView(videoFrame, params);
        }

        this.flVideoContainer.addView(view);
        this.flVideoContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWebViewHideCustomView() {
        LogUtil.d(TAG, "onWebViewHideCustomView");
        this.flVideoContainer.removeAllViews();
        WindowManager wm = (WindowManager) getAttachActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(this.flVideoContainer);
        this.flVideoContainer = null;
        if (this.mActivity != null) {
            this.mActivity.setRequestedOrientation(this.mOriginalOrientation);
        }
        hideNavKey();
    }

    @Override
    public void onWebViewJSNativeAction(WebView view, JSONObject data) {
        if (data != null && data.length() > 0) {
            Iterator<String> it = data.keys();
            while (it.hasNext()) {
                String key = it.next();
                switch (key) {
                    case "showCloseButton":
                        boolean showCloseButton = data.optBoolean(key, false);
                        this.getOption().hideCloseBtn = !showCloseButton;
                        if (this.getNavBar() != null) {
                            this.getNavBar().showCloseBtn(showCloseButton);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClose() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPerformance(String pageUrl, JSONObject performance) {
        if (performance != null) {
            try {
                performance.put("webview_page_show", wvInitFinish > 0 ? wvInitFinish : -1);
                performance.put("webview_pause_time", wvPauseTime);
            } catch (JSONException e) {
                // ignore
            }
            this.webView.lifeCycleNotifyEvent(pageUrl, BrowserWebView.EjoyWebViewLifeCycleEvent.ON_PAGE_PERFORMANCE, performance);
        }
    }

    public BrowserNavbar getNavBar() {
        return navbar;
    }

    public BrowserOption getOption() {
        return this.option;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (monitor != null) {
            monitor.stop();
        }
    }

    /**
     * 禁用返回键时让fragment的根视图获取焦点并拦截返回键
     */
    private void getFocusIfNeeded() {
        try {
            if (this.option != null && this.option.disableBackKeyPress) {
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            LogUtil.d(TAG, "fragment disable backkey press");
                            return true; //return true finish,its will not callBack onBackPressed() in ACTIVITY
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero means no pause is in progress. onPause sets it and onResume consumes it.
     */
    private long _pauseStartTime = 0;

    @Override
    public void onPause() {
        super.onPause();
        _pauseStartTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        // Example: a pause at 10000 ms and a resume at 12500 ms add 2500 to wvPauseTime. A resume
        // without a prior pause adds nothing.
        if (_pauseStartTime > 0) {
            wvPauseTime += System.currentTimeMillis() - _pauseStartTime;
            _pauseStartTime = 0;
        }

        // A monitor is created only when the option does not opt into cutout use and none exists
        // yet. Its callback feeds updateContent with the orientation and safe padding.
        if (!option.useCutout && (monitor == null)) {
            monitor = new DisplayCutoutInfoChangedMonitor(getActivity(), new DisplayCutoutInfoChangedMonitor.Callback() {
                @Override
                public void updateView(int orientation, int safePadding) {
                    updateContent(orientation, safePadding);    /* change content padding for cutout. */
                }
            });
            monitor.start();
        }
        hideNavKey();

        // 从缓存显示时执行传入的脚本
        if (isShowFromCache) {
            // The flag is cleared even when the script is empty, so the script runs at most once,
            // on the first resume after the three-argument show.
            if (!TextUtils.isEmpty(callJSScript)) {
                LogUtil.i(TAG, "callJSScript");
                webView.callJS(callJSScript);
            }
            isShowFromCache = false;
        }
        getFocusIfNeeded();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.toolBar != null) {
            this.toolBar.onConfigurationChanged(newConfig.orientation);
        }
    }

    /**
     * Posted through UIHandler. Without a toolbar, the content gets a margin and the black block
     * fills the cutout side. Example: portrait with safePadding 90 gives the content topMargin 90
     * and a full-width block 90 tall at the top. Orientation values outside the four cases return
     * without changing anything.
     */
    private void updateContent(final int orientation, final int safePadding) {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (toolBar == null) {    // 没有toolbar， 使用safePadding
                    // The params are copied and then every margin is reset, so padding from a
                    // previous orientation does not linger after rotation.
                    FrameLayout.LayoutParams blockLayoutParams = new FrameLayout.LayoutParams((ViewGroup.LayoutParams) contentLayout.getLayoutParams());
                    blockLayoutParams.bottomMargin = 0;
                    blockLayoutParams.rightMargin = 0;
                    blockLayoutParams.leftMargin = 0;
                    blockLayoutParams.topMargin = 0;
                    blockLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    blockLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                    FrameLayout.LayoutParams cutOutLayoutParams = new FrameLayout.LayoutParams((ViewGroup.LayoutParams) cutoutBlockView.getLayoutParams());
                    cutOutLayoutParams.height = 0;
                    cutOutLayoutParams.width = 0;
                    cutOutLayoutParams.gravity = Gravity.TOP | Gravity.START;

                    int rotation = orientation;
                    switch (rotation) {
                        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                            blockLayoutParams.topMargin = safePadding;
                            cutOutLayoutParams.gravity = Gravity.TOP | Gravity.START;
                            cutOutLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            cutOutLayoutParams.height = safePadding;
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                            // Landscape puts the block on the start edge with the padding as its
                            // width. Reverse landscape mirrors this on the end edge with a right
                            // margin.
                            blockLayoutParams.leftMargin = safePadding;
                            cutOutLayoutParams.gravity = Gravity.START;
                            cutOutLayoutParams.width = safePadding;
                            cutOutLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                            blockLayoutParams.rightMargin = safePadding;
                            cutOutLayoutParams.gravity = Gravity.END;
                            cutOutLayoutParams.width = safePadding;
                            cutOutLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                            blockLayoutParams.bottomMargin = safePadding;
                            cutOutLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                            cutOutLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            cutOutLayoutParams.height = safePadding;
                            break;
                        default:
                            return;
                    }

                    // Only views still attached to mainLayout are updated. clearViewsInDissmiss
                    // removes them, and a late post must not fail.
                    if (cutoutBlockView.getParent() == mainLayout) {
                        mainLayout.updateViewLayout(cutoutBlockView, cutOutLayoutParams);
                    }
                    if (contentLayout.getParent() == mainLayout) {
                        mainLayout.updateViewLayout(contentLayout, blockLayoutParams);
                    }
                } else {
                    // 横屏为2，竖屏为1，其它为0
                    int cutoutDirection;
                    switch (orientation) {
                        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                            cutoutDirection = 2;
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                            cutoutDirection = 1;
                            break;
                        default:
                            cutoutDirection = 0;
                            break;
                    }

                    toolBar.fitCutoutArea(cutoutDirection, 0, safePadding);
                }
            }
        });
    }

    /**
     * Shows EjoyLoading with an empty option object, only when loading is enabled in the option.
     */
    private void showLoading() {
        LogUtil.i(TAG, "show Loading");
        if (option != null && option.enableLoading) {
            JSONObject loadingOptions = new JSONObject();
            try {
                loadingOptions.put("option", new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EjoyLoading.show(loadingOptions);
        } else {
            LogUtil.i(TAG, "loading not enable");
        }
    }

    private void hideLoading() {
        LogUtil.i(TAG, "hide Loading");
        EjoyLoading.dismiss();
    }


    /***
     * 页面加载完成或超时后更新关闭按钮的显示
     */
    private Runnable pageFinishedTask = new Runnable() {
        @Override
        public void run() {
            if (navbar != null) {
                navbar.showCloseBtn(
                        option == null || !option.hideCloseBtn
                                || pageDidLoaded == false
                );
            }
        }
    };
    /**
     * Ignores broadcasts when there is no WebView or no action. A non-empty hash must equal the
     * WebView's hashCode string, while an empty hash targets whichever WebView this fragment
     * holds.
     */
    private BroadcastReceiver mBrowserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (webView == null) {
                LogUtil.w(TAG, "receive and webview is null, do nothing");
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                LogUtil.w(TAG, "action is not recognized, do nothing");
                return;
            }
            String webviewHash = intent.getStringExtra(KEY_WEBVIEW_HASH);
            if (!TextUtils.isEmpty(webviewHash) && !TextUtils.equals(webviewHash, String.valueOf(webView.hashCode()))) {    //未指定的时候都处理
                LogUtil.w(TAG, "could not find webview, do nothing and return, webview_hash:" + webviewHash);
                return;
            }

            if (ACTION_WEBVIEW_CALL_JS.equals(action)) {
                LogUtil.d(TAG, "handled ACTION_WEBVIEW_CALL_JS");
                String webviewScript = intent.getStringExtra(KEY_WEBVIEW_SCRIPT);
                // CALL_JS runs the script directly. CALLBACK_JS builds a prompt script from the
                // message with createJsPromptText and hands it to jsCallback with the callback id.
                webView.callJS(webviewScript);
            } else if (ACTION_WEBVIEW_CALLBACK_JS.equals(action)) {
                LogUtil.d(TAG, "handled ACTION_WEBVIEW_CALLBACK_JS");
                String callbackId = intent.getStringExtra(KEY_WEBVIEW_CALLBACK_ID);
                String callbackMsg = intent.getStringExtra(KEY_WEBVIEW_CALLBACK_MSG);
                String script = BrowserWebView.createJsPromptText(callbackMsg , "");
                webView.jsCallback(callbackId, script);
            }
        }
    };
    BrowserWebView.onPageStatusChangeListener mOnWebPageChangeListener = new BrowserWebView.onPageStatusChangeListener() {

        @Override
        public void onStarted(String url) {
            BrowserDialogFragment.this.startTime.set(System.currentTimeMillis());
            LogUtil.d(COST_STAT_TAG, "start: " + url);
            if (navbar != null && webView != null) {
                navbar.setTitle(webView.getTitle());
            }
            pageDidLoaded = false;
            pageLoadErr = false;
            // A pending check from an earlier start can still be queued. removeCallbacks in finish
            // removes every queued copy of this runnable.
            handler.postDelayed(pageFinishedTask, 5 * 1000);
            setWindowBg(android.R.color.transparent);
        }

        @Override
        public void onFinished(String url) {
            if(mWebviewContainerLayout.getChildCount() > 1) {
                LogUtil.d(TAG, "webview onFinished and previous webview exists, remove it");
                mWebviewContainerLayout.removeViewAt(0);
            }
            LogUtil.d(COST_STAT_TAG, "finished: " + url + ", cost: " + (System.currentTimeMillis() - startTime.get()));
            finish(url);
            if (navbar != null && webView != null) {
                navbar.setTitle(webView.getTitle());
            }
            int webViewBgColor = webView.getBackgroundColor();
            // A black window is set only after a load without error and when the page background
            // is not transparent. Example: a white page background gives a black window, while a
            // transparent one keeps the window transparent.
            if (!pageLoadErr && webViewBgColor != Color.TRANSPARENT) {
                setWindowBg(android.R.color.black);
            }
            pageLoadErr = false;
        }

        @Override
        public void onError(String url) {
            finish(url);
            pageLoadErr = true;
            if (navbar != null) {
                navbar.showCloseBtn(true);
            }
        }

        @Override
        public boolean onHandleFallback(String backupUrl, String errorUrl) {
            LogUtil.d(TAG, "onFallback url:" + backupUrl + ", originUrl:" + errorUrl);
            if (recreateWebView()) {
                LogUtil.d(TAG, "onFallback loadUrl begin:" + backupUrl);
                webView.loadUrl(backupUrl);
            }
            return true;
        }

        // Runs the close-button update immediately and cancels the timeout, but only without an
        // error. The loading view is hidden in every case.
        private void finish(String url) {
            if (!pageLoadErr) {
                handler.removeCallbacks(pageFinishedTask);
                pageDidLoaded = true;
                pageFinishedTask.run();
            }
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
        }
    };
}

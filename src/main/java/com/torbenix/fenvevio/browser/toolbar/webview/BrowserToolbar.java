/*
 * Holds up to four toolbar views, a top and a bottom bar for each of portrait and landscape, and
 * shows the pair for the current orientation in two host layouts supplied by the caller. A JSON
 * config is parsed into BrowserToolbarConfig and the hosts are cleared. onConfigurationChanged
 * then picks the sub-config for the orientation, reuses or creates the toolbars through setupView
 * and binds them to the web view. Every page start resets the bars to the config captured at
 * construction. Errors during construction are uploaded as a statistics event and not thrown.
 */
package com.torbenix.fenvevio.browser.toolbar.webview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbenix.fenvevio.browser.BrowserWebView;
import com.torbenix.fenvevio.browser.toolbar.config.BrowserToolbarConfig;
import com.torbenix.fenvevio.browser.toolbar.config.ToolbarConfig;
import com.torbenix.fenvevio.scan.qrcode.core.utils.DisplayUtil;
import com.torbenix.fenvevio.utils.JFUtil;
import com.torbenix.fenvevio.utils.parser.JsonUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class BrowserToolbar {
    private static final String TAG = BrowserToolbar.class.getSimpleName();

    public static final int TOOLBAR_TOP = 0;
    public static final int TOOLBAR_BOTTOM = 1;
    /**
     * The slots in webviewToolbars are 0 and 1 for portrait top and bottom and 2 and 3 for
     * landscape top and bottom. A bottom slot is therefore its top slot plus one, and a landscape
     * slot is its portrait slot plus two.
     */
    private final int INDEX_PORTRAIT_TOP = TOOLBAR_TOP;
    private final int INDEX_PORTRAIT_BOTTOM = TOOLBAR_BOTTOM;
    private final int INDEX_LANDSCAPE_TOP = 2;
    private final int INDEX_LANDSCAPE_BOTTOM = 3;
    /**
     * Toolbars are cached per slot and kept across orientation changes, so returning to an
     * orientation updates the existing view instead of creating a new one.
     */
    private final WebViewToolbar[] webviewToolbars = new WebViewToolbar[4];

    private final ViewGroup topbarLayout;//顶部导航所在的布局
    private final ViewGroup bottombarLayout;//底部导航所在的布局
    private BrowserWebView mWebView;//与工具栏绑定的webview，响应前进、后退、刷新


    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
    private final Context mCtx;
    private BrowserToolbarConfig mBrowserToolbarConfig;
    /**
     * Set once, to the config the constructor applied; it is null if parsing failed or returned
     * nothing.
     */
    private final BrowserToolbarConfig mDefaultConfig;



    public BrowserToolbar(Context context, JSONObject config, BrowserWebView webView, ViewGroup topToolbarLayout, ViewGroup bottomToolbarLayout) {
        this.topbarLayout = topToolbarLayout;
        this.bottombarLayout = bottomToolbarLayout;
        this.mWebView = webView;
        this.mCtx = context;
        try {
            // The web view is bound before the config, so the page listener is already registered
            // even if building the toolbars throws.
            bindWebView(webView);
            updateConfig(config);
        } catch (Throwable e) {
            HashMap<String, String> eParams = new HashMap<>();
            eParams.put("message", e.getMessage());
            // Any Throwable from binding or building is swallowed here; only its message is
            // uploaded, under this action name.
            stat("webview.toolbar.exception", eParams);
        }
        // This is assigned after the try, so it still holds the parsed config when building the
        // views threw after parsing succeeded.
        mDefaultConfig = mBrowserToolbarConfig;
    }

    /**
     * 响应屏幕切换事件
     *
     * @param orientation 当前显示方向 match  {@code Configuration#orientation}
     */
    public void onConfigurationChanged(int orientation) {
        // Without a config nothing is built, and the new orientation is not recorded either.
        if (mBrowserToolbarConfig != null) {
            this.currentOrientation = orientation;

            BrowserToolbarConfig.ToolbarViewConfig viewConfig = null;
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    viewConfig = mBrowserToolbarConfig.landscapeConfig;
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    viewConfig = mBrowserToolbarConfig.portraitConfig;
                    break;
                // For undefined and square orientations the shown bars stay as they are, but
                // currentOrientation has already changed, so the getters look in the landscape
                // slots.
                case Configuration.ORIENTATION_UNDEFINED:
                case Configuration.ORIENTATION_SQUARE:
                default:
                    break;
            }
            if (viewConfig != null) {
                setupView(orientation, viewConfig.topBarConfig, viewConfig.bottomBarConfig);
                // Rebinding hands the web view to any toolbars that setupView has just created,
                // since new toolbars start unbound.
                bindWebView(mWebView);
            }
        }
    }

    /**
     * 更新配置
     */
    public void updateConfig(JSONObject config) {
        // Null input, or a parse that returns null, leaves the current toolbars untouched.
        BrowserToolbarConfig mConfig = config != null ? JsonUtil.jsonToBean(config, BrowserToolbarConfig.class) : null;
        if (mConfig == null) {
            return;
        }

        updateConfig(mConfig);
    }

    private void updateConfig(BrowserToolbarConfig config) {
        this.mBrowserToolbarConfig = config;
        //清空工具栏，重置工具栏
        clear();
        // The orientation is read from the display here and not from the last recorded value.
        onConfigurationChanged(DisplayUtil.isPortrait(mCtx)?Configuration.ORIENTATION_PORTRAIT:Configuration.ORIENTATION_LANDSCAPE);
    }

    public void bindWebView(BrowserWebView webView) {
        this.mWebView = webView;
        // Registers this class's page listener on each call, then hands the view to every cached
        // toolbar, including bars that are not shown.
        webView.addOnPageChangeStatusListener(pageListener);
        for (WebViewToolbar toolbar : webviewToolbars) {
            if (toolbar != null) {
                toolbar.bindWebView(webView);
            }
        }
    }

    /**
     * 适配 刘海屏
     *
     * @param barPosition  横屏/竖屏
     * @param barType      TOOLBAR_TOP/TOOLBAR_BOTTOM
     * @param cutoutHeight 刘海高度
     */
    public void fitCutoutArea(int barPosition, int barType, int cutoutHeight) {
        // This acts only when barPosition equals TOOLBAR_BOTTOM (1). barType 0 or 1 then selects
        // the portrait top or bottom slot directly; other values, or an empty slot, do nothing.
        if (barPosition == TOOLBAR_BOTTOM) {
            WebViewToolbar toolbar = null;

            switch (barType) {
                case INDEX_PORTRAIT_TOP:
                    toolbar = getWebViewToolbar(TOOLBAR_TOP);
                    break;
                case INDEX_PORTRAIT_BOTTOM:
                    toolbar = getWebViewToolbar(TOOLBAR_BOTTOM);
                    break;
                default:
                    break;
            }

            if (toolbar != null) {
                toolbar.fitCutout(cutoutHeight);
            }
        }

    }

    public BrowserTopToolbar getTopToolbar() {
        // Lookup goes through the current orientation, so this returns null when that
        // orientation's top bar was never built.
        WebViewToolbar topToolbar = getWebViewToolbarFrom(TOOLBAR_TOP);
        if (topToolbar instanceof BrowserTopToolbar) {
            return (BrowserTopToolbar) topToolbar;
        }
        return null;
    }

    public BrowserBottomToolbar getBottomToolbar() {
        WebViewToolbar bottomToolbar = getWebViewToolbarFrom(TOOLBAR_BOTTOM);
        if (bottomToolbar instanceof BrowserBottomToolbar) {
            return (BrowserBottomToolbar) bottomToolbar;
        }
        return null;
    }

    private WebViewToolbar getWebViewToolbarFrom(int type) {
        // Every orientation other than portrait maps to the landscape slots, at type + 2.
        if (Configuration.ORIENTATION_PORTRAIT == currentOrientation) {
            return getWebViewToolbar(type);
        } else {
            return getWebViewToolbar(type + 2);
        }
    }

    private WebViewToolbar getWebViewToolbar(int index) {
        return webviewToolbars[index];
    }

    private void setupView(int orientation, ToolbarConfig topToolbarConfig, ToolbarConfig bottomToolbarConfig) {
        // For example, landscape gives topIndex 2 and bottomIndex 3.
        int topIndex = Configuration.ORIENTATION_PORTRAIT == orientation ? INDEX_PORTRAIT_TOP : INDEX_LANDSCAPE_TOP;
        int bottomIndex = topIndex + 1;


        if (topbarLayout != null) {
            // The host is emptied even when the new config hides the bar, which is how a bar with
            // visible false disappears; the cached toolbar stays in its slot.
            topbarLayout.removeAllViews();
            if (topToolbarConfig != null && topToolbarConfig.visible) {
                WebViewToolbar topToolbar = webviewToolbars[topIndex];
                if (topToolbar == null) {
                    //创建新的顶部工具栏
                    topToolbar = genTopToolbar(topToolbarConfig);
                } else {
                    // An existing toolbar is rebuilt in place from the new config and keeps its
                    // web view and its cutout padding.
                    topToolbar.updateConfig(topToolbarConfig);
                }

                webviewToolbars[topIndex] = topToolbar;
                // addView throws if the child already has a parent; the removeAllViews above
                // detaches the cached toolbar from this host first.
                topbarLayout.addView(topToolbar);
            }
        }


        if (bottombarLayout != null) {
            bottombarLayout.removeAllViews();
            if (bottomToolbarConfig != null && bottomToolbarConfig.visible) {
                WebViewToolbar bottomToolbar = webviewToolbars[bottomIndex];
                if (bottomToolbar == null) {
                    //创建新的底部工具栏
                    bottomToolbar = genBottomToolbar(bottomToolbarConfig);
                } else {
                    bottomToolbar.updateConfig(bottomToolbarConfig);
                }

                webviewToolbars[bottomIndex] = bottomToolbar;
                bottombarLayout.addView(bottomToolbar);
            }
        }
    }

    /**
     * Only detaches the views from the hosts; the cached toolbars in webviewToolbars are kept for
     * reuse.
     */
    private void clear() {
        if (topbarLayout != null) {
            topbarLayout.removeAllViews();
        }
        if (bottombarLayout != null) {
            bottombarLayout.removeAllViews();
        }
    }

    private BrowserTopToolbar genTopToolbar(ToolbarConfig config) {
        if (config != null) {
            BrowserTopToolbar toolbar = new BrowserTopToolbar(mCtx, config);
            // The bar is full width (-1) and wraps its height (-2), pinned to the top of a
            // FrameLayout host.
            FrameLayout.LayoutParams topBarParams = new FrameLayout.LayoutParams(-1, -2);
            topBarParams.gravity = Gravity.TOP;
            toolbar.setLayoutParams(topBarParams);
            return toolbar;
        }
        return null;
    }

    private BrowserBottomToolbar genBottomToolbar(ToolbarConfig config) {
        if (config != null) {
            BrowserBottomToolbar toolbar = new BrowserBottomToolbar(mCtx, config);
            FrameLayout.LayoutParams bottomBarParams = new FrameLayout.LayoutParams(-1, -2);
            bottomBarParams.gravity = Gravity.BOTTOM;
            toolbar.setLayoutParams(bottomBarParams);
            return toolbar;
        }
        return null;
    }

    /**
     * Reapplies the construction-time config on every page start, which discards any config
     * applied since. If that config is null, updateConfig stores null and clears the hosts, so
     * both bars vanish.
     */
    private BrowserWebView.onPageStatusChangeListener pageListener = new WebViewToolbar.PageChangeListener() {
        @Override
        public void onStarted(String url) {
            //每次webview：开始加载，重置 顶部工具栏 底部工具栏
            updateConfig(mDefaultConfig);
        }
    };

    private void stat(String action, HashMap<String, String> data) {

            // Reporting never throws: an upload failure is only logged.
            try {
                Log.i(TAG, "上报经分事件 action =" + action);
                JFUtil.uploadEvent(action, data);
            } catch (Throwable t) {
                Log.e(TAG, "jfUploadEvent e=" + t.getMessage());
            }

    }
}

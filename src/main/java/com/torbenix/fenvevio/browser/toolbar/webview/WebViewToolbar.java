/*
 * Base view for both browser toolbars. It builds a vertical frame with a transparent cutout spacer
 * above a fixed 40dp container supplied by the subclass, turns a ToolbarConfig into ItemView
 * children, and forwards refresh, back and forward actions to a bound BrowserWebView. updateConfig
 * fills itemViewList, which the subclass overrides then place into mContainLayout, so those
 * overrides must call super first. The page listener keeps the nav buttons' enabled state and the
 * page title in step with the web view. The cutout height is reapplied after each rebuild and on
 * attach.
 */
package com.torbenix.fenvevio.browser.toolbar.webview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torbenix.fenvevio.browser.BrowserWebView;
import com.torbenix.fenvevio.browser.toolbar.config.ActionType;
import com.torbenix.fenvevio.browser.toolbar.config.Align;
import com.torbenix.fenvevio.browser.toolbar.config.ItemConfig;
import com.torbenix.fenvevio.browser.toolbar.config.ToolbarConfig;
import com.torbenix.fenvevio.browser.toolbar.view.BaseToolbar;
import com.torbenix.fenvevio.browser.toolbar.view.ItemView;
import com.torbenix.fenvevio.browser.toolbar.view.NavItemView;
import com.torbenix.fenvevio.scan.qrcode.core.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class WebViewToolbar extends BaseToolbar {
    protected BrowserWebView mWebview;
    /**
     * The fixed content height in pixels, converted from 40dp.
     */
    protected final int mToolbarHeight;
    protected final ViewGroup mMainLayout;//WebviewToolbar 主要的布局
    protected View mCutoutView;//用于适应刘海区域
    protected ViewGroup mContainLayout;//按钮及文案 放置的容器。

    /**
     * The last cutout height requested, kept so that rebuilds and reattachment can restore the
     * spacer.
     */
    protected int mCutoutPadding = 0;
    protected final ToolbarConfig defaultConfig;


    public WebViewToolbar(Context context, ToolbarConfig defaultConfig) {
        super(context);
        setClickable(true);
        this.defaultConfig = defaultConfig;
        //导航栏高度
        mToolbarHeight = DisplayUtil.dip2px(context, 40);

        //Tool Bar主布局
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // The main layout is full width (-1) and wraps its height (-2).
        this.addSubView(mainLayout, new FrameLayout.LayoutParams(-1, -2));
        mMainLayout = mainLayout;

        //刘海区域
        mCutoutView = new View(context);
        mCutoutView.setBackgroundColor(Color.TRANSPARENT);
        // The spacer starts at zero height, and fitCutout resizes it.
        LinearLayout.LayoutParams cutoutParams = new LinearLayout.LayoutParams(-1, 0);
        ((LinearLayout) mMainLayout).addView(mCutoutView, cutoutParams);
        // This is called from the base constructor, so the subclass override runs before the
        // subclass's own fields are initialised.
        mContainLayout = getContainerLayout();
        LinearLayout.LayoutParams containParams = new LinearLayout.LayoutParams(-1, mToolbarHeight);
        mMainLayout.addView(mContainLayout, containParams);
    }

    protected abstract ViewGroup getContainerLayout();

    public void fitCutout(int cutoutPadding) {
        this.mCutoutPadding = cutoutPadding;
        // Negative heights are clamped to 0, so -5 gives a zero-height spacer.
        if (mCutoutView != null && mCutoutView.getParent() instanceof ViewGroup) {
            ViewGroup.LayoutParams params = mCutoutView.getLayoutParams();
            params.height = cutoutPadding < 0 ? 0 : cutoutPadding;
            ((ViewGroup) mCutoutView.getParent()).updateViewLayout(mCutoutView, params);
        }
    }

    @Override
    public void updateConfig(ToolbarConfig config) {
        super.updateConfig(config);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        this.setBackgroundColor(Color.parseColor(config.backgroundColor));
        // Removes the previous item views before the rebuild; subclasses add the new views
        // afterwards.
        mContainLayout.removeAllViews();
        Context context = getContext();
        List<ItemConfig> configList = config.itemList;
        List<ItemView> finalItemViewList = new ArrayList<>(configList.size());
        for (int i = 0; i < configList.size(); i++) {
            ItemConfig iConfig = configList.get(i);
            ItemView itemView = null;
            boolean hasLabel = iConfig.titleConfig != null;
            ActionType actionType = ActionType.valueFrom(iConfig.type);
            // 合并 backward & forward 为 nav
            if (actionType == ActionType.BACKWARD) {
                // A BACKWARD item directly followed by a FORWARD item becomes one NavItemView, and
                // i skips the forward config. For example, [BACKWARD, FORWARD, TITLE] yields two
                // views, while [BACKWARD, TITLE, FORWARD] yields three plain items.
                ItemConfig forwardConfig = i + 1 >= configList.size() ? null : configList.get(i + 1);
                if (forwardConfig != null) {
                    ActionType forwardAction = ActionType.valueFrom(forwardConfig.type);
                    if (forwardAction == ActionType.FORWARD) {
                        itemView = new NavItemView(context, iConfig, forwardConfig);
                        i++;
                    }
                }
            }

            if (itemView == null) {
                // A title config's align must name an Align constant, or valueOf throws; items
                // without a title config get a hidden, centered title.
                Align titleAlgin = hasLabel ? Align.valueOf(iConfig.titleConfig.align.toUpperCase(Locale.ROOT)) : Align.CENTER;
                itemView = new ItemView.Builder(context, iConfig)
                        .setTitleAlign(titleAlgin)
                        .showTitle(hasLabel)
                        .showBackground(false)
                        .build();
            }

            // The title item is remembered so that later page titles reach it, and it starts with
            // the last title received, or an empty one if none has arrived.
            if(actionType == ActionType.TITLE && iConfig.useH5Title){
                mTitleView =itemView;
                mTitleView.setText(mTitleText);
            }


            if (!iConfig.visible) {
                // Hidden items are set to GONE, so they take no space, but they stay in
                // itemViewList.
                itemView.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(this);
            finalItemViewList.add(itemView);

        }
        // The list is replaced as a whole, so subclasses lay out exactly the views built in this
        // pass.
        itemViewList = new ArrayList<>(finalItemViewList);
        // Restores the remembered cutout height after the rebuild.
        fitCutout(mCutoutPadding);
    }


    public void bindWebView(BrowserWebView webView) {
        // Listener registration happens only when the web view changes, so binding the same view
        // again does not add this toolbar's listener twice.
        if (this.mWebview != webView) {
            this.mWebview = webView;
            webView.addOnPageChangeStatusListener(pageListener);

        }
    }


    private boolean isTargetAvailable() {
        return mWebview != null;
    }

    @Override
    protected boolean actRefresh(ItemView view) {
        if (this.isTargetAvailable()) {
            mWebview.reload();
            return true;
        }
        return false;
    }

    @Override
    protected boolean actForward(ItemView view) {
        // Returns false without navigating when unbound or when there is no forward history; on
        // success the nav buttons are refreshed at once.
        if (!this.isTargetAvailable() || !mWebview.canGoForward()) {
            return false;
        } else {
            mWebview.goForward();
            refreshNav();
            return true;
        }
    }

    @Override
    protected boolean actBackward(ItemView view) {
        if (!this.isTargetAvailable() || !mWebview.canGoBack()) {
            return false;
        } else {
            mWebview.goBack();
            refreshNav();
            return true;
        }
    }

    private void refreshNav() {
        // Sets both nav arrows' enabled state from the web view's current back and forward
        // history.
        if (itemViewList != null && isTargetAvailable()) {
            for (ItemView header : itemViewList) {
                if (header instanceof NavItemView) {
                    ((NavItemView) header).setEnabled(mWebview.canGoBack(), mWebview.canGoForward());
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Navigation or a cutout change may have happened while the view was detached, so button
        // state and spacer height are resynced here.
        refreshNav();
        fitCutout(mCutoutPadding);
    }


    /**
     * A no-op adapter, so listeners override only the callbacks they need; onHandleFallback
     * returns false by default.
     */
    public static class PageChangeListener implements BrowserWebView.PageChangeListener {


        @Override
        public void onStarted(String url) {

        }


        @Override
        public void onFinished(String url) {

        }

        @Override
        public void onError(String error) {

        }


        @Override
        public void onTitleChanged(String title) {

        }

        @Override
        public boolean onHandleFallback(String scheme, String url) {
            return false;
        }
    }
    protected ItemView mTitleView;
    private String mTitleText = "";
    /**
     * This per-toolbar listener refreshes the nav buttons after each page load and copies
     * non-empty titles into the title item.
     */
    private BrowserWebView.onPageStatusChangeListener pageListener = new PageChangeListener(){
        @Override
        public void onFinished(String url) {
            //刷新工具栏导航按钮
            refreshNav();
        }


        @Override
        public void onTitleChanged(String title) {
            // Empty or null titles are ignored, so the last non-empty title stays shown.
            if(!TextUtils.isEmpty(title)) {
                mTitleText = title;
                if(mTitleView != null) {
                    mTitleView.setText(mTitleText);
                }
            }
        }

    };

}

/*
 * A web view set up for live content: it installs a default option with statError off, turns on
 * JavaScript, plugins, wide viewport, overview mode and mixed content, and lets media play without
 * a user gesture; on destroy it blanks the page before releasing the view.
 */
package com.torbenix.fenvevio.browser.floater.live;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.torbenix.fenvevio.browser.BrowserOption;
import com.torbenix.fenvevio.browser.BrowserWebView;

public class LiveWebView extends BrowserWebView {
    public LiveWebView(Context context) {
        this(context, null);
    }

    public LiveWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The empty JSON object gives a default option, and only statError is changed before it is
        // set.
        BrowserOption option = new BrowserOption("{}");
        option.statError = false;
        setOption(option);

        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        settings.setJavaScriptEnabled(true);

        settings.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    @Override
    public void destroy() {
        // Switching to about:blank before stopLoading and super.destroy leaves the view on an
        // empty page when it is released.
        loadUrl("about:blank");
        stopLoading();
        super.destroy();
    }
}

/*
 * Keeps a pool of preloaded CacheWebViews for the whole process, keyed by URL and held through
 * SoftReferences so the garbage collector may clear them. preload creates and starts loading a
 * view while fewer than MAX_CAPACITY live entries exist. obtainWebView removes an entry and hands
 * out its view, revertWebView resets a used view and stores it again under its base URL, and
 * eliminateCache removes and destroys one. Every map access locks on the map itself.
 */
package com.torbenix.fenvevio.browser.cache;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.torbenix.fenvevio.browser.BrowserInjection;
import com.torbenix.fenvevio.browser.BrowserOption;
import com.torbenix.fenvevio.browser.BrowserWebView;
import com.torbenix.fenvevio.utils.LogUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebViewCacheMgr {

	/**
	 * Keys are the URL passed to preload, or getBaseUrl() when a view is put back by
	 * revertWebView.
	 */
	private Map<String, SoftReference<CacheWebView>> _cacheWebViews;

	/**
	 * Only preload checks this limit.
	 */
	private final static int MAX_CAPACITY = 3;
	private final static String TAG="WebViewCache";

	private WebViewCacheMgr() {
		_cacheWebViews = new HashMap<>(MAX_CAPACITY);
	}

	public boolean hasCache(String url) {
		LogUtil.i(TAG, String.format("has cachewebview,url: %s", url));
		synchronized (_cacheWebViews) {
			SoftReference<CacheWebView> softReference = _cacheWebViews.get(url);
			// An entry whose view has been garbage-collected counts as no cache.
			return softReference != null && softReference.get() != null;
		}
	}

	public BrowserWebView obtainWebView(String url) {
		LogUtil.i(TAG, String.format("try to get cachewebview,url: %s", url));
		if(TextUtils.isEmpty(url)) return null;
		CacheWebView webView = null;
		synchronized (_cacheWebViews) {
			// Removing the entry means a view is handed out only once; a cleared reference gives
			// null.
			SoftReference<CacheWebView> softReference = _cacheWebViews.remove(url);
			if(softReference != null)
				webView = softReference.get();
		}
		// Here instanceof only filters out null.
		if (webView instanceof CacheWebView) {
			// Hides the cache window so the caller can place the view in its own layout.
			webView.detachView();
			LogUtil.i(TAG, String.format("get cachewebview succ,url: %s", url));
		}
		return webView;
	}

	public void eliminateCache(String url) {
		SoftReference<CacheWebView> softReference;
		synchronized (_cacheWebViews) {
			LogUtil.i(TAG, String.format("removing cachewebview,url: %s", url));
			// The entry is removed under the lock, but the view is hidden and destroyed after the
			// lock is released.
			softReference = _cacheWebViews.remove(url);
		}
		CacheWebView webView = softReference != null ? softReference.get() : null;
		if (webView != null) {
			webView.detachView();
			webView.destroy();
		}
	}
	
	public void revertWebView(CacheWebView webView) {
		if(webView != null) {
			// Removes the view from any parent before reset() shows its cache window again.
			ViewParent parent = webView.getParent();
			if(parent instanceof ViewGroup)
				((ViewGroup)parent).removeView(webView);
			webView.reset();
			synchronized (_cacheWebViews) {
				SoftReference<CacheWebView> webViewSoft = new SoftReference<CacheWebView>(webView);
				// put replaces any entry already held under the same base URL.
				_cacheWebViews.put(webView.getBaseUrl(), webViewSoft);
				LogUtil.i(TAG, String.format("revert cachewebview,url: %s", webView.getBaseUrl()));
			}
		}
	}

	public void preload(Context ctx, String baseUrl, BrowserInjection injection, BrowserOption option) {
		LogUtil.i(TAG, String.format("try to preload url: %s", baseUrl));
		CacheWebView webView = null;
		synchronized (_cacheWebViews) {
            if (option.preloadRefresh) {
                LogUtil.i(TAG, "refresh cachewebview");
                // eliminateCache locks the same map again, which is allowed because Java monitors
                // are reentrant.
                eliminateCache(baseUrl);
            }
            // Cleared references are dropped first, then refuses when MAX_CAPACITY entries are held.
            Iterator<SoftReference<CacheWebView>> it = _cacheWebViews.values().iterator();
            while (it.hasNext()) {
                if (it.next().get() == null) it.remove();
            }
            // hasCache also locks the same map; with three live entries, preload returns without
            // loading anything.
            if (_cacheWebViews.size() >= MAX_CAPACITY || hasCache(baseUrl)) {
                LogUtil.i(TAG, "capacity reached limited or has cache already");
                return;
            }

			LogUtil.i(TAG, String.format("preload url: %s", baseUrl));
			// The entry is stored before loading starts, so another preload of the same URL sees
			// it and returns.
			webView = new CacheWebView(ctx);
			SoftReference<CacheWebView> softReference = new SoftReference<CacheWebView>(webView);
			_cacheWebViews.put(baseUrl, softReference);
		}

		// Injection and option are set before loadUrl, and the cache window is shown last.
		webView.setInjection(injection);
		webView.setOption(option);
		webView.loadUrl(baseUrl);
		webView.attachView();
	}
	
	/**
	 * The holder class creates the singleton on first use, and the JVM's class initialisation
	 * makes that thread-safe.
	 */
	private static final class InstanceHolder {
		private static final WebViewCacheMgr instance = new WebViewCacheMgr();
	}
	
	public static WebViewCacheMgr instance() {
		return InstanceHolder.instance;
	}
}

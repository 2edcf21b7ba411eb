/*
 * Keeps a WebView in a 1x1 floating window so a page can load before any browser shows it. Its own
 * listener records page start, error and finish as bits in _status, and jsMethodDispatch queues
 * four kinds of JS call until the view is first attached. When it is attached while its cache
 * window is not showing, it replays the recorded page events to the other listeners and dispatches
 * the queued calls in order. WebViewCacheMgr creates these views, hands them out and takes them
 * back, and reset() returns a view to preload mode and shows its cache window again.
 */
package com.torbenix.fenvevio.browser.cache;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import com.torbenix.fenvevio.browser.BrowserOption;
import com.torbenix.fenvevio.browser.BrowserWebView;
import com.torbenix.fenvevio.floater.EjoyWindow;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.UIHandler;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * 预缓存WebView
 */

public class CacheWebView extends BrowserWebView implements BrowserWebView.onPageStatusChangeListener{

	private final static String TAG = "WebViewCache";
	/**
	 * Each value is a separate bit that is OR-ed into _status, so several can be recorded at once.
	 */
	private final static int PAGE_START = 1;
	private final static int PAGE_FINISH = 2;
	private final static int PAGE_ERROR = 4;

	/**
	 * Bits are set since the last loadUrl or reset; for example a page that started and then
	 * failed gives 1 | 4 = 5.
	 */
	private int 	 _status = 0;
	private boolean _keepAlive = false; // 使用Preload.keep_alive之后将一直为true

	private CacheWebViewWindow _window;
	/**
	 * Cleared by reset(); while it is false, jsMethodDispatch queues the listed calls instead of
	 * running them.
	 */
	private boolean _hasAttachToBrowser = false;

	/**
	 * Filled by jsMethodDispatch and drained in first-in, first-out order by onAttachedToWindow.
	 */
	private Queue<JSCallInfo> _jsCallInfo = new ConcurrentLinkedQueue<>();

	/**
	 * 将webview放入一个1x1的window中，通过显示和隐藏的方式（attach/detach）来达到一个
	 * webview实例内多次加载url的场景
	 */

	private class CacheWebViewWindow extends EjoyWindow {

		public CacheWebViewWindow(Context context) {
			super(context);
		}

		@Override
		protected WindowManager.LayoutParams initialWindowLayoutParms() {
			WindowManager.LayoutParams params = super.initialWindowLayoutParms();
			// A 1x1 window anchored bottom-left keeps the WebView attached while it is next to
			// invisible.
			params.height = 1;
			params.width = 1;
			params.gravity = Gravity.LEFT | Gravity.BOTTOM;
			return params;
		}

		@Override
		protected View initialContentView(Context context) {
			// The outer WebView is the window's content, so showing or hiding the window attaches
			// or detaches it.
			return CacheWebView.this;
		}

		@Override
		public void destroy() {
			super.destroy();
		}
	}

	public CacheWebView(Context context) {
		this(context, null);
	}

	public CacheWebView(Context context, AttributeSet attributeSet) {
		super(new MutableContextWrapper(context), attributeSet);
		// The window gets the caller's context, while the WebView itself gets the
		// MutableContextWrapper around that context.
		_window = new CacheWebViewWindow(context);

		// Registering itself keeps _status current; onAttachedToWindow skips this listener when it
		// replays events.
		addOnPageChangeStatusListener(this);
		setRenderProcessGoneListener(new RenderProcessGoneListener() {
			@Override
			public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
				// Hides the view and drops its cache entry under the base URL, which also destroys
				// it through eliminateCache.
				detachView();
				WebViewCacheMgr.instance().eliminateCache(getBaseUrl());
				return true;
			}
		});
	}

	@Override
	public void loadUrl(String url) {
		// Empty URLs and the URL already loaded (ignoring case) are skipped, so the page and its
		// _status stay as they are.
		if(!TextUtils.isEmpty(url) && !url.equalsIgnoreCase(getUrl())) {
			LogUtil.i(TAG, "loadUrl:"+url);
			_status = 0;
			super.loadUrl(url);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// A hidden cache window means something other than the cache window attached this view.
		if (!_window.isShowing()) {
			_hasAttachToBrowser = true;
			LogUtil.i(TAG, "attach to window, cachewebview status:" + _status);

			// 推送webview状态和jscall
			String url = getUrl();
			// Replays events in the order start, error, finish; for example _status 3 sends
			// onStarted and then onFinished.
			for (onPageStatusChangeListener listener : onPageStatusChangeListeners) {
				if(listener != this) {
					if ((_status & PAGE_START) > 0) {
						listener.onStarted(url);
					}
					if ((_status & PAGE_ERROR) > 0) {
						listener.onError(url);
					}
					if ((_status & PAGE_FINISH) > 0) {
						listener.onFinished(url);
					}
				}
			}
			Iterator<JSCallInfo> iterator = _jsCallInfo.iterator();
			while (iterator.hasNext()) {
				JSCallInfo callInfo = iterator.next();
				// Each entry is removed before it is dispatched, so it runs once even if the
				// dispatch throws.
				iterator.remove();
				try {
					// Calling super skips the queueing check in this class.
					super.jsMethodDispatch(callInfo.name, callInfo.url, callInfo.args, callInfo.callbackId);
				} catch (Exception e) { /* No need to do anything here */}
			}
		}
	}

	@Override
	protected JSONObject jsMethodDispatch(String name, String url, JSONObject args, String callbackId) throws Exception {
		// Before the first attach, only these four names are queued, and each gets an empty JSON
		// object at once; every other name is dispatched straight away.
		if(!_hasAttachToBrowser) {
			switch (name) {
				case "performance":
				case "nativeAction":
				case "floaterNativeAction":
				case "transparentBackground":
					_jsCallInfo.add(new JSCallInfo(name, url, args, callbackId));
					return new JSONObject();
			}
		}
		return super.jsMethodDispatch(name, url, args, callbackId);
	}

	private static class JSCallInfo {
		JSCallInfo(String name, String url, JSONObject args, String callbackId) {
			this.name = name;
			this.url = url;
			this.args = args;
			this.callbackId = callbackId;
		}

		String name;
		String url;
		JSONObject args;
		String callbackId;
	}

	public void attachView() {
		if (_window!=null)
			_window.show();
	}

	public void detachView() {
		if (_window != null && _window.isShowing()) {
			_window.hide();
		}
	}

	@Override
	public boolean onHandleFallback(String url, String fallBackUrl) {
		return false;
	}

	@Override
	public void onFinished(String url) {
		// Finishing also sets PAGE_START, so a replay sends onStarted even if the start was never
		// seen.
		_status |= (PAGE_FINISH | PAGE_START);
		// 延迟1000ms后隐藏
		UIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				detachView();
			}
		}, 1000);
	}

	@Override
	public void onError(String url) {
		// On error the view is hidden at once, not after the delay used on finish.
		_status |= PAGE_ERROR;
		detachView();
	}

	@Override
	public void onStarted(String url) {
		_status |= PAGE_START;
	}

	@Override
	public void setOption(BrowserOption option) {
		// The OR means that once any option sets preloadKeepAlive, the flag stays true.
		_keepAlive |= option.preloadKeepAlive;
		super.setOption(option);
	}

	public boolean isKeepAlive() {
		return _keepAlive;
	}

	@Override
	public void reset() {
		// Puts the option back into preload mode with the kept keep-alive flag, clears the attach
		// flag and status, and shows the cache window before the base reset runs.
		option.preload = true;
		option.preloadKeepAlive = isKeepAlive();
		_hasAttachToBrowser = false;
		_status = 0;
		attachView();
		super.reset();
	}
}

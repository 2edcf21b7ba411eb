/*
 * A draggable floating view that hosts a BrowserWebView inflated from a layout, with a centered
 * indeterminate spinner and a compact navbar placed top-right. setOptions reads a JSON object into
 * drag settings, injection rules and browser options, and may remove the spinner. The WebView's
 * page callbacks then drive the spinner and the close button: a page start arms a five-second
 * timer, and a finish or error disarms it. Page scripts can also send native actions that toggle
 * the close button or change the drag padding.
 */
package com.torbenix.fenvevio.browser.floater;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.browser.BrowserCompactNavbar;
import com.torbenix.fenvevio.browser.BrowserInjection;
import com.torbenix.fenvevio.browser.BrowserNavbar;
import com.torbenix.fenvevio.browser.BrowserOption;
import com.torbenix.fenvevio.browser.BrowserUtils;
import com.torbenix.fenvevio.browser.BrowserWebView;
import com.torbenix.fenvevio.floater.view.DragableWindowView;
import com.torbenix.fenvevio.utils.LogUtil;

import java.util.Iterator;

import org.json.JSONObject;

public class FloatBrowserView extends DragableWindowView implements BrowserWebView.onPageStatusChangeListener, BrowserWebView.WebViewJSNativeActionListener {
	private static final String TAG = "FloatBrowserView";
    /**
     * Protected and found by the id window_wv in the inflated layout.
     */
    protected BrowserWebView webview;
    private BrowserInjection injection = null;
    private BrowserOption option = null;
    private ProgressBar progressBar = null;
    private FrameLayout contentLayout;
    private BrowserNavbar navbar = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * pageDidLoaded tells the close-button task whether it runs after a real finish or after the
     * timeout. pageLoadErr stops a finish that follows an error from hiding the close button
     * again.
     */
    private boolean pageDidLoaded = false;
    private boolean pageLoadErr = false;

    private String injectJs;

    public FloatBrowserView(Context context) {
        super(context);
        contentLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.fenvevio_float_browser_layout,null);
        addView(contentLayout,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        webview = (BrowserWebView) contentLayout.findViewById(R.id.window_wv);
        webview.setTransparentable(true);
        webview.setOnPageChangeStatusListener(this);
        webview.setWebViewJSNativeActionListener(this);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        contentLayout.addView(progressBar);
        // The context is cast to Activity, so this view must be built with an Activity context.
        navbar=new BrowserCompactNavbar((Activity)context,null);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
			int padding = BrowserUtils.dp2px(context,5.0F);
			lp.setMargins(0, padding, padding, 0);
			((View) navbar).setLayoutParams(lp);
        contentLayout.addView((View) navbar);
        contentLayout.setBackgroundColor(Color.TRANSPARENT);
    }
    
    public void setCloseAction(View.OnClickListener close){
		if(null != navbar ){
			navbar.setOnCloseButtonClickListener(close);
		}
    }
    
    /**
     * Null options leave the view unconfigured. An empty "injectJS" means no script runs after
     * each page load.
     */
    public void setOptions(JSONObject o){
            if(null != o){
            	injectJs = o.optString("injectJS", "");
				boolean dragableExist = o.has("draggable");
				boolean dragable = o.optBoolean("draggable", false);
				setDragable(dragable, dragableExist);
				this.injection = new BrowserInjection(o.optString("injection", "{}"));
				webview.setInjection(this.injection);
				
				this.debuggable = o.optBoolean("debuggable", false);
				JSONObject paddingObject = o.optJSONObject("drag_padding");
				LogUtil.d(TAG, "setOptions, dragable:"+dragable+", draggableArea:"+paddingObject+", hasDraggableParameter:"+dragableExist);
				setDragPaddingParams(paddingObject);
				this.option = new BrowserOption(o.optString("options", "{}"));
				this.option.statError = false;
				// With loading disabled the spinner is detached and the field set to null. Every
				// later spinner call checks for null.
				if(!this.option.enableLoading && (this.progressBar != null) && (this.progressBar.getParent() != null)){
			        ViewGroup parent = (ViewGroup) this.progressBar.getParent();
					parent.removeView(this.progressBar);
					this.progressBar = null;
				}
				
            	this.webview.setOption(this.option);
				if (navbar != null) {
					navbar.showCloseBtn(option == null || !option.hideCloseBtn);
				}
			}
    }

	@Override
	public void onStarted(String url) {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		
		pageDidLoaded = false;
		pageLoadErr = false;
		// If no finish or error arrives within 5000 ms, the task runs with pageDidLoaded still
		// false and shows the close button whatever the options say.
		handler.postDelayed(pageFinishedTask, 5000);
		int color = webview.getBackgroundColor();
		Log.e("debugtag", "color = "+color);
		// Copies the WebView's background color onto this view and its content layout at each page
		// start.
		FloatBrowserView.this.setBackgroundColor(color);
		contentLayout.setBackgroundColor(color);
	}
	
	@Override
	public void onFinished(String url) {
		finish(url);
		pageLoadErr = false;
		if(!TextUtils.isEmpty(this.injectJs)){
			webview.callJS(this.injectJs);
		}
	}

	@Override
	public void onError(String url) {
		finish(url);
		pageLoadErr = true;
		if (navbar != null) {
			navbar.showCloseBtn(true);
		}
	}
	
	/**
	 * When no error is pending, it cancels the timer, marks the page loaded and runs the
	 * close-button task at once. After an error the button stays visible. The spinner is hidden in
	 * both cases.
	 */
	private void finish(String url) {
		if(!pageLoadErr){
			handler.removeCallbacks(pageFinishedTask);
			pageDidLoaded = true;
			pageFinishedTask.run();
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called from finish() and also posted by onStarted as the timeout.
	 */
	private Runnable pageFinishedTask = new Runnable() {
		@Override
		public void run() {
			if (navbar != null) {
                //加载结束时按选项显示关闭按钮，加载超时时总是显示
				navbar.showCloseBtn(option == null || !option.hideCloseBtn || (!pageDidLoaded));
			}
		}
	};

	public void setRenderProcessGoneListener(BrowserWebView.RenderProcessGoneListener listener) {
		webview.setRenderProcessGoneListener(listener);
	}

	
	@Override
	public boolean onHandleFallback(String fallback, String url) {
		return false;
	}

	public BrowserNavbar getNavBar(){
		return navbar;
	}
	
	public BrowserOption getOption(){
		return this.option;
	}

	/**
	 * Each key in the action object is handled in turn, and unknown keys are ignored. A Throwable
	 * stops the loop, so keys after the failing one are skipped.
	 */
	@Override
	public void onWebViewJSNativeAction(WebView webView, JSONObject action) {
		if(null != action && action.length() > 0){
			Iterator<String> keys = action.keys();
			try {
				while (keys.hasNext()) {
					String key = keys.next();
					switch (key) {
					case "showCloseButton":
						boolean show = action.optBoolean(key, false);
						if(null != navbar){
							navbar.showCloseBtn(show);
						}
						// Stores the choice in the options so that the close-button task, which
						// runs after the next page load, keeps it.
						if (this.option != null) {
							this.option.hideCloseBtn = !show;
						}
						break;

					case "setDragPadding":
						JSONObject paddingParams = action.optJSONObject(key);
						LogUtil.d(TAG, "onWebViewJSNativeAction setDragPadding:"+paddingParams);
						setDragPaddingParams(paddingParams);
						break;
					default:
						break;
					}
				}
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * WebView for payment pages that sets up focus handling, JavaScript bridges and settings in setup,
 * then fires a callback on each draw. The exit, recall and scroll callbacks set through the
 * setters go to a BackToAndroid object that page scripts reach as "App". invalidate keeps the view
 * scrolled to the top once content exists.
 */
package com.brivovia.payment.biz.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivovia.payment.biz.BackToAndroid;
import com.brivovia.payment.imp.ABSCallBack;

@SuppressLint("JavascriptInterface")
public class BridgeWebView extends WebView {

	/**
	 * onDraw calls this on every draw, so it must be set before the view first draws.
	 */
	public ABSCallBack resize;
	public boolean isScroll = true;
	PointF downP = new PointF();
	PointF curP = new PointF();
	private ABSCallBack exit;
	private ABSCallBack recallCP;
	private ABSCallBack scroll;
	private boolean mIsRegistJsInterface = false;

	public void setResize(ABSCallBack resize) {
		this.resize = resize;
	}

	public BridgeWebView(Context context) {
		super(context);
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BridgeWebView(Context context, WebChromeClient webChromeClient,
			WebViewClient webViewClient) {
		super(context);
		this.setWebChromeClient(webChromeClient);
		this.setWebViewClient(webViewClient);
	}

	public void setExitCallBack(ABSCallBack exitCallback) {
		this.exit = exitCallback;
	}

	public void setRecallCP(ABSCallBack recallCP) {
		this.recallCP = recallCP;
	}

	public void setScroll(ABSCallBack scroll) {
		this.scroll = scroll;
	}

	/**
	 * Call this after setExitCallBack, setRecallCP and setScroll, because BackToAndroid receives
	 * the field values current at this call and later setter calls do not reach it.
	 */
	public void setup() {

		
		// A scale of 0 leaves the initial zoom to the WebView default.
		this.setInitialScale(0);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.requestFocusFromTouch();
		this.requestFocus();
		this.setFocusable(true);
		this.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int actionId = event.getAction();
				if (actionId == MotionEvent.ACTION_DOWN
						|| actionId == MotionEvent.ACTION_UP) {
					if (!v.hasFocus()) {
						v.requestFocus();
					}
				}
				// Returning false lets the WebView still process the touch after focus is
				// requested.
				return false;
			}
		});

		Integer.valueOf(Build.VERSION.SDK).intValue();

		addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			public void onMobileEventCallBack(final String callBackName,
					final String argvs) {

			}
		}, "UCGameSDK");
		// 绑定原生方法
		addJavascriptInterface(
				new BackToAndroid(this.exit, this.recallCP, this.scroll), "App");

		// 配置WebSettings
		WebSettings settings = this.getSettings();

		settings.setDefaultTextEncodingName("utf-8");// utf-8
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setNeedInitialFocus(true);
		settings.setSaveFormData(false);
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		// 缩放控件
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// With multiple windows supported, pages that open new windows reach the chrome client's
		// onCreateWindow.
		settings.setSupportMultipleWindows(true);

		// Runs after both bridges are added; it removes only the three names listed in
		// WebViewUtils.
		WebViewUtils.dealJavascriptLeak(this);
		settings.setSavePassword(false);
	}

	public void invalidate() {
		super.invalidate();
		try {
			int contentHeight = getContentHeight();
			// Example: a redraw after content loads (height 12) scrolls back to 0,0, while at
			// height 0 the position is left alone.
			if (contentHeight > 0) {
				scrollTo(0, 0);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		resize.call();
	}

	public void registJsInterface(WebView view) {
	
	}

	
}

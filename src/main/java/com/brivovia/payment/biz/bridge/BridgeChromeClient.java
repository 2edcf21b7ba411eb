/*
 * Chrome client for the payment WebView that shows a loading dialog from construction until the
 * page reaches full progress. On each progress update where the URL contains both a whitelisted
 * host and the back-page postfix, it asks a BridgeWebView to register its JavaScript interface. It
 * also serves pop-up windows with a child WebView and cancels every JavaScript prompt.
 */
package com.brivovia.payment.biz.bridge;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brivovia.payment.core.controls.SdkViewCtrl;
import com.brivovia.payment.lib.loaders.ResourceLoader;
import com.brivovia.payment.ui.page.ProgressUtil;

public class BridgeChromeClient extends WebChromeClient {
	public static final String CLASS_NAME = "BridgeChromeClient";
	private ProgressDialog dialog = null;
	private Context ctx;

	public BridgeChromeClient(Context context) {
		this.ctx = context;
		int screenWidth = SdkViewCtrl.getInstance().getScreenWidth();
		ProgressUtil pu = new ProgressUtil();
		String loadWeb = ResourceLoader.getString("loadWeb");
		
		dialog = pu.show(context, loadWeb, screenWidth, false);
		dialog.show();
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress >= 100) {
			if (dialog != null) {
				try {
					if (dialog.isShowing()) {
						dialog.dismiss();
						// Clearing the field makes later updates at 100 skip the dismiss.
						dialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (view != null && view.getUrl()!= null) {
			String url = view.getUrl();

			// Each matching whitelist entry triggers a call, so a URL containing two listed hosts
			// registers twice per update.
			for (String tmpUrl : WebViewUtils.URL_WHITE_LIST) {
				if (url.contains(tmpUrl) && url.contains(WebViewUtils.URL_POSTFIX)) {
					if (view instanceof BridgeWebView) {
						BridgeWebView bridgeWebView = (BridgeWebView) view;
						bridgeWebView.registJsInterface(view); // 注入js接口
					}
					
				}
			}
		}
		super.onProgressChanged(view, newProgress);

	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		openFileChooser(uploadMsg, "*/*");
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType) {
		openFileChooser(uploadMsg, acceptType, "");
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType, String capture) {
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean dialog,
			boolean userGesture, Message resultMsg) {
		// The child shares this client, so its own pop-ups and prompts go through the same
		// handlers; it is handed back through the WebViewTransport in resultMsg.
		WebView childView = new WebView(ctx);
		WebSettings webSettings = childView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		childView.setWebChromeClient(this);
		((WebView.WebViewTransport) resultMsg.obj).setWebView(childView);
		resultMsg.sendToTarget();
		WebViewUtils.dealJavascriptLeak(childView);
		webSettings.setSavePassword(false);
		return true;
	}
	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
	}
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		// Cancelling and returning true dismisses the prompt without showing any dialog.
		result.cancel();
		return true;
	}
}

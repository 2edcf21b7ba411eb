/*
 * Shows a payment web page in a bridge WebView, loading the "pay_url" from the page data, or
 * opening page 10008 with the same data when that URL is empty. Callbacks from the page grow the
 * view to fit its content, scroll the parent back to the top, exit the SDK, or mark the result
 * page and queue the order for a status query. The order goes into the shared trade id store once
 * per start. The haveAddTradeId flag guards the recall callback and onDestroy, and UPI orders are
 * queued from onActivityResult instead. onStart resets the flags, records the order history on a
 * background task and creates the query observer that needQuery uses.
 */
package com.brivovia.payment.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.apmsdk.framework.log.Logger;
import com.brivovia.payment.biz.bridge.BridgeChromeClient;
import com.brivovia.payment.biz.bridge.BridgeWebView;
import com.brivovia.payment.biz.bridge.BridgeWebViewClient;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.order.dao.HistoryOrderDao;
import com.brivovia.payment.biz.order.handler.IQueryOrderObserver;
import com.brivovia.payment.biz.order.handler.ISubObserver;
import com.brivovia.payment.biz.order.handler.PaymentWallOrderHadler;
import com.brivovia.payment.biz.order.utils.ShareVars;
import com.brivovia.payment.core.R;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.context.PluginContextFacade;
import com.brivovia.payment.lib.loaders.ResourceLoader;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.utils.TaskExecutor;
import com.brivovia.payment.ui.BasePage;

import java.util.HashMap;

import org.json.JSONObject;

public class WebViewPage extends BasePage implements IQueryOrderObserver {

	/**
	 * Request code checked in onActivityResult; a result with this code queues the order for
	 * query, whatever its result code.
	 */
	public static final int REQ_CODE_UPI = 0x3E9;

	LinearLayout.LayoutParams containerParams;
	/**
	 * Set only when the result page reports "01", and cleared again in onStart.
	 */
	private boolean payFail;
	protected BridgeWebView webView;
	protected WebViewClient webViewClient;
	private View errorView;
	/**
	 * Set by addOrderToStore only after the order is added, and cleared in onStart; the recall
	 * callback and onDestroy check it so they queue the same trade id at most once per start.
	 */
	private boolean haveAddTradeId = false; // 避免重复添加
	/**
	 * Once the page has called the recall callback, back and close exit with false instead of
	 * navigating back or exiting with true.
	 */
	private boolean isSuccessPage = false;

	private static final String TAG = "WebViewPage";

	private ProgressBar mProgressBar;
	private String url;
	/**
	 * Holds a pending delayed hide so that showErrorView can cancel it if a new error arrives
	 * before the delay ends.
	 */
	private Runnable mToggleErrorViewRunnable;
	/**
	 * Created in onStart; until then needQuery does nothing.
	 */
	private ISubObserver mObserver;

	private String Tag = TAG;

	public WebViewPage() {
		BASE_TAG = Tag;
		// pageId is passed as the source page when redirecting to page 10008.
		pageId = 10009;
	}

	@Override
	protected void setTitleText(TextView titleText) {
		if (getData().containsKey("pay_title")) {
			titleText.setText(getData().getString("pay_title"));
		} else {
			// Empty text when "pay_title" is absent, so no earlier title stays visible.
			titleText.setText("");
		}
	}

	@Override
	protected void initData(Context context) {

	}

	@Override
	protected void initListener(Context context) {

	}

	@Override
	protected View initLayout(Context context) {
		// The cast fails if the context is not an Activity; the exception is printed and the
		// layout is still built.
		try {
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		ViewGroup regView = (ViewGroup) PluginContextFacade.INSTANCE.getLayoutInflater().inflate(R.layout.page_webview, null, false);
		regView.setLayoutParams(layoutParams);

		createUI(regView, context);
		return regView;
	}

	private void createUI(ViewGroup regView, Context context) {

		BridgeChromeClient bridgeChromeClient = new BridgeChromeClient(context) {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Any progress below 100 shows and updates the bar, and 100 hides it.
				if (newProgress < 100) {
					// 显示progressbar
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(newProgress);
				} else {
					// 隐藏progressbar
					mProgressBar.setVisibility(View.GONE);
				}
			}
		};

		webViewClient = new BridgeWebViewClient(context) {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					// Posted so the scroll runs after the finished page has been laid out.
					getParentScrollView().post(new Runnable() {
						public void run() {
							getParentScrollView().scrollTo(0, 0);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 可回退时显示返回按钮
				setBackVisible(webView.canGoBack() ? View.VISIBLE : View.GONE);
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error shows the error overlay, which also cancels a pending hide.
				showErrorView();
			}
		};

		final Bundle bundle = getData();
		url = bundle.getString("pay_url");

		webView = new BridgeWebView(context, bridgeChromeClient, webViewClient);

		// Index 0 draws the WebView first, so the error view and progress bar from the layout stay
		// on top of it.
		regView.addView(webView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// 手动放大webview
		webView.setResize(new ABSCallBack() {
			public void call(Object... objs) {

				// Content height times scale gives pixels, for example 800 × 1.5 = 1200. The
				// layout height starts as MATCH_PARENT (-1), so the first nonzero measurement
				// always exceeds it and is sent on.
				int contentHeight = (int) (webView.getContentHeight() * webView.getScale());
				if (contentHeight != 0) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
					int height = layoutParams.height;
					if (contentHeight > height) {
						// The new height travels as the message's what code.
						handler.sendEmptyMessage(contentHeight);
					}
				}
			}
		});

		// 页面要求退出sdk
		webView.setExitCallBack(new ABSCallBack() {
			@Override
			public void call(Object... obj) {
				Logs.trace("WebViewPage:exitSDK");
				exitSDK(false);
			}
		});

		// 支付结果页不能回退，且要通知CP支付结果
		webView.setRecallCP(new ABSCallBack() {
			@Override
			public void call(Object... obj) {
				// A first argument of "01" (any case) marks the payment as failed; any call marks
				// the result page.
				if (obj.length > 0) {
					String result = String.valueOf(obj[0]);
					if ("01".equalsIgnoreCase(result)) {
						payFail = true;
					}
				}
				isSuccessPage = true;

				if (!haveAddTradeId
						&& !CommonPayPage.getSelectedType().getName().equals(PaymentType.UPI.getName())) {
					addOrderToStore();
				}
			}
		});

		// 将页面滚动回顶部
		webView.setScroll(new ABSCallBack() {
			@Override
			public void call(Object... args) {
				try {
					getParentScrollView().post(new Runnable() {
						public void run() {
							getParentScrollView().scrollTo(0, 0);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		webView.setup();

		// With no URL the page hands its bundle to page 10008 and loads nothing.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		} else {
			startPage(10008, bundle, pageId);
		}

		errorView = regView.findViewById(R.id.ll_error);
		Button btnRetry = (Button) regView.findViewById(R.id.btn_retry);
		btnRetry.setText(ResourceLoader.getString("refresh"));
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
				// Hides the error view 100 ms after reloading; if the reload fails within that
				// time, showErrorView cancels the hide.
				hideErrorViewDelay(100);
			}
		});

		TextView tv_tips = (TextView) (regView.findViewById(R.id.tv_error_tips));
		tv_tips.setText(ResourceLoader.getString("NETWORK_ERROR"));

		mProgressBar = (ProgressBar) regView.findViewById(R.id.progress_bar);
	}

	private void hideErrorViewDelay(long delay) {
		// A positive delay schedules a call with delay 0, which hides the view and drops the
		// reference; INVISIBLE keeps the view's layout space.
		if (delay > 0) {
			mToggleErrorViewRunnable = new Runnable() {
				@Override
				public void run() {
					hideErrorViewDelay(0);
					mToggleErrorViewRunnable = null;
				}
			};
			errorView.postDelayed(mToggleErrorViewRunnable, delay);
		} else {
			errorView.setVisibility(View.INVISIBLE);
		}
	}

	private void showErrorView() {
		errorView.setVisibility(View.VISIBLE);
		if (mToggleErrorViewRunnable != null) {
			errorView.removeCallbacks(mToggleErrorViewRunnable);
			mToggleErrorViewRunnable = null;
		}
	}

	// 手动放大webView
	Handler handler = new Handler() {
		// Grows the WebView and the parent container to the requested height, and ignores heights
		// that are not larger, so repeated resizes never shrink the page.
		public void handleMessage(android.os.Message msg) {
			int height = msg.what;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();

			if (msg.what > layoutParams.height) {
				layoutParams.height = height;
				webView.setLayoutParams(layoutParams);

				LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) getParentContainer()
						.getLayoutParams();
				lParams.height = msg.what;
				getParentContainer().setLayoutParams(lParams);
			}
		};
	};

	public void RegisterSubObserver(ISubObserver observer) {

	}

	public void RemoveSubObserver(ISubObserver observer) {
	}

	/**
	 * Unlike the resize handler, this sets the height even when it is smaller, and it changes only
	 * the WebView, not the parent container.
	 */
	@Override
	public void onConfigurationChanged(Context context) {
		// Zero means the content is not measured yet; a zero height would hide the view for good.
		int contentHeight = (int) (webView.getContentHeight() * webView.getScale());
		if (contentHeight != 0) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
			layoutParams.height = contentHeight;
			webView.setLayoutParams(layoutParams);
		}
		Logs.trace("WebViewPage:onConfigurationChanged");
	}

	@Override
	public boolean onBackPressed() {
		// Always consumes the back press. The result page exits with false; otherwise the browser
		// history is used first, and the SDK exits with true only when there is nothing to go back
		// to.
		if (isSuccessPage) {
			exitSDK(false);
		} else {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				exitSDK(true);
			}
		}
		Logs.trace("WebViewPage:onBackPressed");
		return true;
	}

	@Override
	public boolean onCloseBtnClick() {
		// Close ignores the browser history and exits at once.
		if (isSuccessPage) {
			exitSDK(false);
		} else {
			exitSDK(true);
		}
		Logs.trace("WebViewPage:onCloseBtnClick");
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Cleared on each start so a restarted page can reach the result page and queue its order
		// again.
		isSuccessPage = false;
		haveAddTradeId = false;

		updateOrderHistory();

		payFail = false;
		// A new observer replaces any earlier one on each start.
		mObserver = new PaymentWallOrderHadler();
	}

	@Override
	public void onDestroy() {
		// Queues the order on teardown if the result page never did, skipping UPI orders, which
		// are queued from onActivityResult.
		if (!haveAddTradeId
				&& !CommonPayPage.getSelectedType().getName().equals(PaymentType.UPI.getName())) {
			addOrderToStore();
		}
		webViewClient = null;
		webView.destroy();
		webView = null;
		super.onDestroy();
	}

	// 订单加入store队列并触发查询
	private void addOrderToStore() {
		try {
			// Builds a one-entry map from the trade id to its order details with isQuery false. If
			// anything throws, the flag stays false, so a later path can queue the order again.
			HashMap<String, JSONObject> map = new HashMap<String, JSONObject>();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("isQuery", false);
			jsonObject.put("orderId", getData().getString("trade_id"));
			jsonObject.put("order_time", getData().getString("order_time"));
			jsonObject.put("ext_info", getData().getString("ext_info"));
			map.put(getData().getString("trade_id"), jsonObject);
			// 订单加入store队列进行查询
			Logs.w(this.Tag, "tradeId:" + getData().getString("trade_id") + " had add to store");
			ShareVars.tradeIdStore.add(map);
			haveAddTradeId = true;
			needQuery();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 写入订单历史记录
	private synchronized void updateOrderHistory() {
		// The insert runs on a TaskExecutor task, so synchronized guards only the submission and
		// not the database write.
		TaskExecutor.executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					HistoryOrderDao.insertHistoryOrder(baseContext, getData().getString("trade_id"),
							getData().getString("order_time"), getData().getString("ext_info"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void needQuery() {
		// Does nothing before onStart has created the observer.
		if (mObserver != null) {
			mObserver.startQuery();
			Logger.d(TAG, "needQuery", "needQuery");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "onActivityResult", "requestCode=" + requestCode);
		if (requestCode == REQ_CODE_UPI) {
			addOrderToStore();
		}
	}

}

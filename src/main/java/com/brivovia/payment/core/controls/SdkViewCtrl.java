/*
 * Drives the view-based payment screen inside a host activity that implements IActivityControl.
 * init registers an internal listener on the activity, so lifecycle, key, result and permission
 * events flow into a PageController. show then does one of three things: restores saved state and
 * closes, shows the country page, or builds the title bar and scrolling content and hands them to
 * the controller. finish closes the activity unless a finish observer must be notified first. The
 * instance, its activity and its controller are shared through a static singleton, so init must
 * precede show and events.
 */
package com.brivovia.payment.core.controls;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivovia.payment.biz.order.utils.ShareVars;
import com.brivovia.payment.channel.ChannelFactory;
import com.brivovia.payment.core.R;
import com.brivovia.payment.face.IActivityControl;
import com.brivovia.payment.face.listener.CallbackListener;
import com.brivovia.payment.lib.context.PluginContextFacade;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.global.UniversalCallback;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.lib.ui.style.Colors;
import com.brivovia.payment.lib.ui.style.CustomStyle;
import com.brivovia.payment.lib.utils.DensityUtil;
import com.brivovia.payment.lib.utils.Utils;
import com.brivovia.payment.lib.widget.SDKScrollView;
import com.brivovia.payment.ui.PageController;

import org.json.JSONObject;

public class SdkViewCtrl {
	
	private static SdkViewCtrl _sdkViewCtrl;
	private static final String CLASS_NAME = "SdkViewCtrl";
	
	private Activity activity = null;
	private PageController controller = null;

	private LinearLayout rootLayout;
	private LinearLayout resizeLayout;
	private RelativeLayout container;
	LinearLayout.LayoutParams rootParams;
	LinearLayout.LayoutParams titleRootParams;
	private LayoutInflater mLayoutInflater;
	private int bannerHeight;

	/**
	 * Holds the smaller of the display width and height once show has run, so layout sizes follow
	 * the short side in either orientation.
	 */
	private int screenWidth;

	private int screebHeight;
	
	/**
	 * Order id read from pay_info in show; it is reported with the failure when the user taps the
	 * resume mask.
	 */
	public String gpsTradeId = "";
	
	/**
	 * 用来监听Activity动作后的状态
	 * true 表示该事件被页面处理, 无需进一步处理
	 * false 表示,页面无需处理,需要外部继续处理
	 */
	CallbackListener<Boolean, Bundle> actionListener;
	
	/**
	 * 关闭前需要先回调的观察者
	 */
	UniversalCallback<Object> finishObserver;

	private View.OnClickListener closeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			controller.onCloseBtnClick();
		}
	};
	
	/**
	 * Translates the host activity's numeric event codes into PageController calls. Cases that
	 * return early (activity result, key event, and back press with a controller) never reach
	 * actionListener. All other cases forward the code and Bundle to it afterwards.
	 */
	private CallbackListener<Boolean, Bundle> listener = new CallbackListener<Boolean, Bundle>() {

		@Override
		public Boolean callback(int statuscode, Bundle result) {

			boolean retValue = false;

			switch (statuscode) {
			case 1: // start
				if (controller != null) {
					controller.pageStart();
				}
				break;
			case 2: // stop
				if (controller != null) {
					controller.stopController();
				}
				break;
			case 13: // activity result
				GlobalVars.isPaying = false;
				
				int requestCode = result.getInt("requestCode");
				int resultCode = result.getInt("resultCode");
				Intent data = result.getParcelable("data");
				if (controller != null) {
					controller.onPageResult(requestCode, resultCode, data);
				}
				// Returns true only when billing channel 1 is supported and its
				// handleActivityResult reports false. Every other outcome logs and returns false.
				if (ChannelFactory.getInstance().isBillingSupport(1) && !ChannelFactory.getInstance().handleActivityResult(1, requestCode, resultCode, data)) {							
						return true;
				} else {
					Logs.d(CLASS_NAME, "onActivityResult handled by IABUtil.");
				}
				return retValue;
			case 9: // resume
				// Returning to the activity while a payment is marked in progress clears that flag
				// and turns the root layout into an empty, transparent, full-screen layer. Tapping
				// the layer reports a failure for gpsTradeId with status 9 and closes the screen.
				if (activity != null && activity.isFinishing() == false && GlobalVars.isPaying) {
					GlobalVars.isPaying = false;
					final int _statuscode = statuscode;
					//显示透明遮罩层
					rootLayout.setVisibility(View.VISIBLE);
					rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
					Logs.a(CLASS_NAME, "masking_show", "rs=start");
					ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
					lp.height = LinearLayout.LayoutParams.FILL_PARENT;
					lp.width = LinearLayout.LayoutParams.FILL_PARENT;
					rootLayout.removeAllViews();
					rootLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Logs.a(CLASS_NAME, "masking_show", "rs=click");
							ShareVars.notifyFailValue(gpsTradeId, _statuscode, "ActivityEvents.ON_RESUME,activity is not Finishing, masking_show");
							finish();
						}
					});
				} 
				
				break;
			case 11: // key event, 4 is the back key
				// Only keyCode 4 is acted on. The controller's return value is ignored here, and
				// false is returned.
				if (result != null && result.getInt("keyCode") == 4 && controller != null) {
					controller.onBackPressed();
				}
				return retValue;
			case 14: // back pressed
				if (controller != null) {
					return controller.onBackPressed();
				}
				break;
			case 12: // configuration changed
				handleOnConfigurationChanged();
				break;
			case 15: // permissions result
				if (controller != null) {
					controller.onRequestPermissionsResult(
							result.getInt("requestCode"),
							result.getStringArray("permissions"),
							result.getIntArray("grantResults"));
				}
				break;
			}
			
			if (actionListener != null) {
				actionListener.callback(statuscode, result);
			}

			return retValue;
		}
	};
	
	/**
	 * The inflater is built from the plugin context, not from the host activity.
	 */
	private SdkViewCtrl() {
		mLayoutInflater = LayoutInflater.from(PluginContextFacade.INSTANCE.getPluginContext());
	}
		
	public static synchronized SdkViewCtrl getInstance() {
		if (_sdkViewCtrl == null) {
			_sdkViewCtrl = new SdkViewCtrl();
		}
		
		return _sdkViewCtrl;
	}
	
	/**
	 * Only an IActivityControl activity is registered and stored; any other argument leaves the
	 * previously stored activity in place. The singleton is always returned.
	 */
	public SdkViewCtrl init(Activity activity) {
		
		if (activity != null && activity instanceof IActivityControl) {
			((IActivityControl) activity).setListener(listener);
			this.activity = activity;
		}
		
		return _sdkViewCtrl;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	private View getTitleBanner() {
		bannerHeight = DensityUtil.dip2px(activity, 48f);
		titleRootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, bannerHeight);
		
		// Landscape uses the side margin as the top margin, while portrait uses the value derived
		// from 40. Both depend on screenWidth, so show must have set it first.
		int horizontalMargin = Utils.countIntByScreen(10, screenWidth);
		int top = Utils.countIntByScreen(40, screenWidth);
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleRootParams.setMargins(horizontalMargin, horizontalMargin, horizontalMargin, 0);
		} else {
			
			titleRootParams.setMargins(horizontalMargin, top, horizontalMargin, 0);
		}
		View child = mLayoutInflater.inflate(R.layout.base_title_bar, null, false);
		child.setLayoutParams(titleRootParams);
		View close = child.findViewById(R.id.iv_close);
		close.setOnClickListener(closeListener);
		return child;
	}
	
	private View getMainContent() {
		int horizontalMargin = Utils.countIntByScreen(10, screenWidth);
		int bottom = Utils.countIntByScreen(15, screenWidth);
		int normal_bottom = Utils.countIntByScreen(40, screenWidth);

		rootParams = (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rootParams.setMargins(horizontalMargin, 0, horizontalMargin, bottom);
		} else {
			rootParams.setMargins(horizontalMargin, 0, horizontalMargin, normal_bottom);
		}		
		// Weight 1 lets the scrolling content take the space left below the title bar, whose
		// height is fixed at bannerHeight.
		rootParams.weight = 1;

		SDKScrollView rootContainer = new SDKScrollView(activity);
		rootContainer.setId(100006);
		rootContainer.setLayoutParams(rootParams);

		rootContainer.setBackgroundDrawable(CustomStyle.getFooterBarBg(
			Colors.centerContentBg, 12));
		rootContainer.setVerticalScrollBarEnabled(false);

		resizeLayout = new LinearLayout(activity);
		resizeLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT);
		contentParams.weight = 1;

		container = new RelativeLayout(activity);
		container.setId(100002);

		resizeLayout.addView(container, contentParams);
		rootContainer.addView(resizeLayout);
		
		return rootContainer;
	}
	
	public void show(Bundle bundle) {
		Log.d("show", "==activity show==");
		
		if (activity != null) {
			// step1 带有保存状态时，恢复状态后直接关闭
			if (bundle != null && bundle.containsKey("state")) {
				
				bundle = bundle.getBundle("state");
				GlobalVars.restore(bundle);
				finish();
				return;
			}

			// step2 加载activity后必备的元素..
			int type = bundle.getInt("activity_work_type");

			WindowManager wm = activity.getWindowManager();
			screenWidth = wm.getDefaultDisplay().getWidth();
			screebHeight = wm.getDefaultDisplay().getHeight();
			// Example: a 1080x2340 portrait display and a 2340x1080 landscape display both give
			// screenWidth 1080.
			if (screenWidth > screebHeight) {
				screenWidth = screebHeight;
			}
			
			// step3 初始化controller...
			
			controller = new PageController();
			// The controller receives the whole launch Bundle as Intent extras.
			Intent i = new Intent();
			i.putExtras(bundle);
			controller.initController(activity, i);
			
			rootLayout = new LinearLayout(activity);
			rootLayout.setId(100001);
			rootLayout.setGravity(Gravity.CENTER);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setBackgroundColor(0x7B000000);
			switch (type) {
			case 0:
				// step4 显示选择国家页面
				activity.setContentView(rootLayout);
				controller.showSelectCountryPage(screenWidth);
				break;
			case 1:
				parseGpsTradeId(bundle);
				initUI();
				break;
			default:
				break;
			}
		}
	}
	
	private void parseGpsTradeId(Bundle bundle) {
		String payInfo = bundle.getString("pay_info");
		if (TextUtils.isEmpty(payInfo)) {
			Logs.w(CLASS_NAME, "payInfo is empty, skip parsing gps_order_id.");
		} else {
			try {
				JSONObject json = new JSONObject(payInfo);
				// optString yields an empty string when the key is absent, so gpsTradeId stays
				// non-null. Malformed JSON only logs and leaves the previous value in place.
				gpsTradeId = json.optString("gps_order_id");
			} catch (Exception e) {
				Logs.w(CLASS_NAME, "parse gps_order_id failed: " + e.getMessage());
			}
		}
	}
	
	private void initUI() {
		
		// Closes at once unless the last init reported success through UCCallbackListenersSets.
		if (!GlobalVars.initSucceeded) {
			activity.finish();
			return;
		}
		
		// step4 初始化显示布局
		try {
			
			// Billing channel 1 is set up only when a Google public key is stored. A failure here
			// is logged, and the UI is still built.
			if (IShareVarsOperater.hasGooglePublicKey()) {
				Bundle buyParams = new Bundle();
				ChannelFactory.getInstance().init(activity, buyParams, 1);
			}
		} catch (Exception e) {
			Logs.w(CLASS_NAME, "Can't not Initliaze Google In-App billing.");
		}
		
		rootLayout.addView(getTitleBanner());
		rootLayout.addView(getMainContent());
		activity.setContentView(rootLayout);
		
		controller.initView();
		controller.initPageContent();
	}
	
	public void finish() {
		Log.d("finish", "==finish==");
		GlobalVars.isPaying = false;
		// When a finish observer is set, this call only notifies it and leaves the activity open,
		// so a second finish is needed to close it.
		if (activity != null && checkBeforeFinish()) {
			activity.finish();
			activity = null;
		}
	}
	
	private boolean checkBeforeFinish() {
		if (finishObserver == null) {
			return true;
		} else {
			Log.d("checkBeforeFinish", "处理关闭前的回调事件");
			// The observer receives status -2 and no data, then is cleared, so it fires once per
			// registration.
			finishObserver.callback(-2, null);
			//脏数据要清空
			finishObserver = null;
		}
		return false;
	}
	
	private void handleOnConfigurationChanged() {

	}
	
	public int getScreenWidth() {
		return screenWidth;
	}
	
}

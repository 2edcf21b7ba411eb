/*
 * Handles the Pay command. It refuses with 4095 before init has succeeded, then checks the Bundle,
 * the server-provided sorted pay methods and Google billing support before launching the pay
 * dialog. The dialog is launched indirectly, by putting an Intent into a Bundle for the
 * CoreDispatcher callback listener. Every path of pay returns null, so results reach the caller
 * only through the listener or the dialog.
 */
package com.brivovia.payment.commands;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.brivovia.apmsdk.framework.log.Logger;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.order.utils.ShareVars;
import com.brivovia.payment.channel.ChannelFactory;
import com.brivovia.payment.channel.IChannel;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.ICall;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.utils.Utils;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.ui.page.PaymentFailDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCommander implements ICall {

	private static final String CLASS_NAME = "PayCommander";

	/**
	 * Tag for SDKLog
	 */
	public static final String TAG_GOOGLE = "googlePay";

	@Override
	public Bundle call(Commands command, Bundle param, Activity activity,
			SDKCallbackListener callbackListener) {
		Bundle bundle = new Bundle();
		if (GlobalVars.initSucceeded == false) {
			Log.w("pay", "尚未初始化，不能调用支付功能");

			if (callbackListener != null) {
				callbackListener.onErrorResponse(new SDKError(
						"Pay SDK not init", 4095));
			}
			// Before init this Bundle, with status -1, is the only return value that carries
			// information.
			bundle.putInt("status", -1);
			return bundle;
		}
		switch (command) {
		case Pay:
			bundle = pay(activity, param, callbackListener);
			break;
		default:
			// Any command other than Pay gets null.
			bundle = null;
			break;
		}
		return bundle;
	}

	public static void enterSdkPayDialog(Bundle param){
		Intent intent = new Intent();
		// The caller's Bundle is changed in place: the from and work-type entries are added before
		// it becomes the Intent's "data" extra.
		param.putString("from", "core");
		param.putInt("activity_work_type", 1);// 显示paydialog
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("data", param);
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		CoreDispatcher.getInstance().getCallbackListener()
				.callback(0, bundle);
	}
	
	private Bundle pay(Activity activity, Bundle param,
			SDKCallbackListener callbackListener) {

		Logs.a(CLASS_NAME, "start_pay",
				"rs=start&a1=" + Utils.formatBundleForStat(param));
		long beginTime = System.currentTimeMillis();
		// Only a null Bundle fails here, with code 4103; keys such as pay_info are not checked.
		SDKError paramterError = checkParameterIsNull(param);
		if (paramterError != null) {
			callbackListener.onErrorResponse(paramterError);

			Logs.a(CLASS_NAME, "start_pay", "rs=fail&msg="
					+ paramterError.getMessage());
			return null;
		}

		// The pay listener is stored only after the null check, so a 4103 failure leaves the
		// previously stored listener in place.
		UCCallbackListenersSets.setPayListener(callbackListener);

		try {
			// A missing or empty method list blocks payment with 4104. If reading the list throws,
			// a non-Google Play build fails with 4104 and a Google Play build skips the check.
			if (ShareVars.authResponse.getRsp_data().getSortedPayMethods() == null
					|| ShareVars.authResponse.getRsp_data()
							.getSortedPayMethods().length == 0) {
				WindowManager windowManager = (WindowManager) activity
						.getSystemService("window");
				PaymentFailDialog.getInstance().showPaymentUnAvailableDialog(
						activity, "payCommander",
						windowManager.getDefaultDisplay().getWidth(), false);

				callbackListener.onErrorResponse(new SDKError(
						"Pay Unsuccess, No available pay type!",
						4104));

				Logs.a(CLASS_NAME, "start_pay", "rs=fail&msg=pt_unavailable");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!GlobalVars.PUBLISH_PLATFORM
					.equals(GlobalVars.PUBLISH_PLATFORM_GOOGLE_PLAY)) {
				callbackListener.onErrorResponse(new SDKError(
						"Pay Unsuccess, No available pay type!",
						4104));
				Logs.a(CLASS_NAME, "start_pay", "rs=fail&msg=pt_unavailable");
				return null;
			}
		}

		// Java binds && tighter than ||, so the dialog opens when the Google channel supports
		// billing, or when the build is not for Google Play and the first sorted method is not
		// GOOGLEWALLET. For example, a Google Play build on a device without billing support falls
		// through to the Google-unavailable dialog.
		if (!GlobalVars.PUBLISH_PLATFORM
				.equals(GlobalVars.PUBLISH_PLATFORM_GOOGLE_PLAY)
				&& !PaymentType.GOOGLEWALLET.toString().equals(
						ShareVars.authResponse.getRsp_data()
								.getSortedPayMethods()[0])
				|| ChannelFactory.getInstance().isBillingSupport(
						IChannel.TYPE_GOOGLE)) {

			// Stored globally before the dialog opens, so the dialog flow can read it.
			GlobalVars.PRODUCT_ID = getValueFromPayInfo("prd_id",
					param.getString("pay_info"));
			if (param.containsKey("debug_mode")) {
				// debug_mode overrides the global flag only when the key is present; otherwise the
				// earlier value is kept.
				GlobalVars.debugMode = param.getBoolean("debug_mode");
			}
			GlobalVars.deviceSetting.put("show_product_list", false);
			enterSdkPayDialog(param);
			long endTime = System.currentTimeMillis();
			Logs.a(CLASS_NAME, "start_pay",
					"rs=succ&duration=" + (endTime - beginTime));
			return null;
		}

		// Reached only when the Google channel lacks billing support and the non-Google-Play
		// condition does not hold. The user sees the Google-unavailable dialog and the listener
		// gets 4104.
		WindowManager windowManager = (WindowManager) activity
				.getSystemService("window");
		PaymentFailDialog.getInstance().showGoogleUnavailableDialog(activity,
				"payCommander",
				windowManager.getDefaultDisplay().getWidth(), false);

		callbackListener.onErrorResponse(new SDKError(
				"Pay Unsuccess, your phone doesn't support Google Payment",
				4104));

		Logger.d("googlePay", "startPayInAppBilling",
				"启动google服务失败， 设备不支持");
		Logs.a(CLASS_NAME, "start_pay", "rs=fail&msg=no_support_gp");
		return null;
	}

	private SDKError checkParameterIsNull(Bundle params) {
		if (params == null) {
			return new SDKError("pay params is null",
					4103);
		}
		return null;
	}

	// 得到payinfo的json字符串中的键值.
	private String getValueFromPayInfo(String key, String payinfo_info) {
		// Returns null when payinfo_info is not valid JSON, and optString's empty string when the
		// key is absent.
		try {
			JSONObject payinfo = new JSONObject(payinfo_info);
			return payinfo.optString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}

/*
 * Runs SDK initialisation. It stores the activity as the context, checks the required Bundle
 * entries, and configures request signing, server endpoints and logging. It then either calls
 * InitCtrl.init or first asks the host to show a country-selection screen. Each failed check
 * reports an SDKError to the listener and stops: 4096 for a missing setting or app_id, 6011 for
 * any exception and 6012 for a null Bundle. Screens are not started here; an Intent is wrapped in
 * a Bundle and passed to the CoreDispatcher callback listener.
 */
package com.brivovia.payment.commands;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.apmsdk.framework.common.Prefs;
import com.brivovia.apmsdk.framework.log.Logger;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.core.BuildConfig;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.core.controls.InitCtrl;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.ICall;
import com.brivovia.payment.lib.context.PluginContextFacade;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.lib.security.RSASignature;
import com.brivovia.payment.lib.utils.Utils;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;

public class InitCommander implements ICall {
	private static final String CLASS_NAME = "InitCommander";
	/**
	 * Set from the activity on every call and used as the context by each later step of init.
	 */
	private Context mContext = null;

	@Override
	public Bundle call(Commands command, Bundle param, Activity activity,
			SDKCallbackListener callbackListener) {
		mContext = activity;
		init(param, callbackListener);
		return null;
	}

	/**
	 * 显示国家设置页面
	 * */
	private void enterSdkCountry(boolean hadSetCountryCode) {
		// The Intent is not started here; it is wrapped under "intent" and handed to the
		// dispatcher's listener with code 0.
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("from", "core");
		data.putBoolean("hadSetCountryCode", hadSetCountryCode);// 默认设置国家代码
		data.putInt("activity_work_type", 0);// 国家设置
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("data", data);
		Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		CoreDispatcher.getInstance().getCallbackListener()
				.callback(0, bundle);
	}

	private void init(Bundle params, SDKCallbackListener listener) {

		if (params != null) {
			try {
				// The listener is registered globally before any check, so it stays set even when
				// the validation below fails.
				UCCallbackListenersSets.setInitListener(listener);
				long startTime = System.currentTimeMillis();

				// Common variables and phone info are filled in before the URL checks, so they are
				// set even if init fails later.
				CommonVars.SDK_SHELL_VERSION = CoreDispatcher.getInstance()
						.getShellVersion();
				CommonVars.initVars(mContext, params);
				GlobalVars.initPhoneInfo(mContext, CommonVars.UTDID);

				String mUrl_api = params.getString("url_api");
				if (TextUtils.isEmpty(mUrl_api)) {
					Log.e(CLASS_NAME, "API URL is invalid.");
					listener.onErrorResponse(new SDKError("API URL is invalid.",
							4096));
					return;
				}
				String mUrl_log = params.getString("url_log");
				if (TextUtils.isEmpty(mUrl_log)) {
					Log.e(CLASS_NAME, "Log URL is invalid.");
					listener.onErrorResponse(new SDKError("Log URL is invalid.",
							4096));
					return;
				}

				String sign_secret_key = params.getString("sign_secret_key");
				if (TextUtils.isEmpty(sign_secret_key)) {
					Log.e(CLASS_NAME, "sign_secret_key is invalid.");
					listener.onErrorResponse(new SDKError(
							"sign_secret_key is invalid.", 4096));
					return;
				}
				String sign_secret_key_version = params
						.getString("sign_secret_key_version");
				if (TextUtils.isEmpty(sign_secret_key_version)) {
					Log.e(CLASS_NAME, "sign_secret_key_version is invalid.");
					listener.onErrorResponse(new SDKError(
							"sign_secret_key_version is invalid.",
							4096));
					return;
				}
				// Signing settings are stored only after both the key and its version have passed
				// their empty checks.
				RSASignature.setSignPrivateKey(sign_secret_key);
				RSASignature.setSignAlgorithmsVersion(sign_secret_key_version);

				// Paths are appended to the bases given: a url_api value X becomes X/sdk/api.htm,
				// and a url_log value Y becomes Y/sdk/logv3.htm.
				Prefs.API_SERVER = mUrl_api + "/sdk/api.htm";
				Prefs.LOG_SERVER = mUrl_log + "/sdk/logv3.htm";

				Logger.init("logs");
				Logger.getContext().getConfig().setDebug(BuildConfig.DEBUG_MODE);

				GlobalVars.initVars(mContext, params);
				Logs.a(CLASS_NAME, "init_sdk", "rs=start&a1="
						+ Utils.formatBundleForStat(params));
				// Unlike the earlier checks, this one runs after GlobalVars.initVars and the start
				// log. A failure is logged with code 6015, while the listener receives 4096.
				if (TextUtils.isEmpty(params.getString("app_id"))) {
					Log.e("InitCommander", "Init fail for AppId is null");
					listener.onErrorResponse(new SDKError(
							"AppId not allow empty.", 4096));
					Logs.a(CLASS_NAME, "init_sdk", "rs=fail&code=6015");
					return;
				}

				PluginContextFacade.INSTANCE.init(mContext);

				// Only a null country code leads to the saved "hadSetCountryCode" flag; any other
				// value goes straight to InitCtrl.init.
				String countryCode = IShareVarsOperater.getCountryCode();

				if (countryCode == null) {
					SharedPreferences prefs = mContext.getSharedPreferences(
							"Init", 0);
					boolean hadSetCountryCode = prefs.getBoolean(
							"hadSetCountryCode", false);
					// The selection screen is shown only when no country was ever chosen, and
					// InitCtrl.init is not called on this path.
					if (!hadSetCountryCode) {
						// 显示国家选择
						GlobalVars.deviceSetting.put("show_country_choice",
								true);
						enterSdkCountry(hadSetCountryCode);

					} else {
						GlobalVars.deviceSetting.put("show_country_choice",
								false);
						InitCtrl.init(mContext);
					}
				} else {
					InitCtrl.init(mContext);
				}
				// The logged duration runs from the start of init to this point, and it is logged
				// on both the selection-screen path and the InitCtrl path.
				long endTime = System.currentTimeMillis();

				Logs.a(CLASS_NAME, "init_sdk", "rs=succ&duration="
						+ (endTime - startTime));
			} catch (Exception e) {
				// Any exception marks init as failed, is logged and is reported to the listener.
				GlobalVars.initSucceeded = false;
				Logs.a(CLASS_NAME, "init_sdk", "rs=fail&code=6011&msg="
						+ e.getMessage());
				listener.onErrorResponse(new SDKError("Init failed: "
						+ e.getMessage(), 6011));
			}
		} else {
			// A null Bundle is logged and reported to the listener.
			Logs.e(CLASS_NAME, "init paramter is null",
					6012);
			listener.onErrorResponse(new SDKError("init paramter is null",
					6012));
		}

	}

}

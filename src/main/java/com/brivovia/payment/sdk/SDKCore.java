package com.brivovia.payment.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.listener.CallbackListener;
import com.brivovia.payment.lib.constants.UCListenerCode;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;

/**
 * The game's entry to the pay SDK: init, pay, set info and exit, each handed to the
 * dispatcher. Screens the commands ask for (code 0 with an "intent") open in SDKActivity.
 */
public class SDKCore {

	private static final String TAG = "SDKCore";

	public static void initSDK(final Activity activity, Bundle params, final SDKCallbackListener listener) throws SDKError {
		if (activity == null || listener == null) {
			throw new SDKError("initSDK needs an activity and a listener", 4103);
		}
		final CallbackListener<Bundle, Bundle> initListener = SdkInitListener.getSdkListener().init(activity, params, listener);
		CoreDispatcher.getInstance().register(activity, activity.getPackageName(), new CallbackListener<Bundle, Bundle>() {
			@Override
			public Bundle callback(int code, Bundle data) {
				if (code == UCListenerCode.LISTENER_CALLSDKACTIVITY) {
					startSDKActivity(activity, data);
					return null;
				}
				return initListener.callback(code, data);
			}
		}, null);
		// The game's listener stays the init listener (later order notices reach it too); after
		// the init success (type 100) the order polling starts, before the game hears of it.
		CoreDispatcher.getInstance().invoke(Commands.InitSdk, params, activity, new SDKCallbackListener() {
			@Override
			public void onSuccessful(int status, Response response) {
				if (response != null && response.getType() == 100) {
					CoreDispatcher.getInstance().invoke(Commands.StartService, null, activity, null);
				}
				listener.onSuccessful(status, response);
			}

			@Override
			public void onErrorResponse(SDKError error) {
				listener.onErrorResponse(error);
			}
		});
	}

	public static void pay(Activity activity, Bundle params, SDKCallbackListener listener) {
		CoreDispatcher.getInstance().invoke(Commands.Pay, params, activity, listener);
	}

	public static void setInfo(Bundle params) {
		CoreDispatcher.getInstance().invoke(Commands.SetInfo, params, null, null);
	}

	public static void exitSDK(Activity activity) {
		CoreDispatcher.getInstance().invoke(Commands.ExitSdk, null, activity, null);
	}

	private static void startSDKActivity(Activity activity, Bundle data) {
		Intent intent = data == null ? null : (Intent) data.getParcelable("intent");
		if (intent == null) {
			Logs.w(TAG, "no intent to start");
			return;
		}
		intent.setClass(GlobalVars.context != null ? GlobalVars.context : activity, SDKActivity.class);
		activity.startActivity(intent);
	}
}

/*
 * Holds the SDK's init, pay and exit listeners in static fields and delivers the init outcome to
 * the init listener on GlobalVars.globalHandler. The init listener is read when the posted task
 * runs, not when callbackInitResult is called, so it must be set by then.
 */
package com.brivovia.payment.commons;

import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;

public class UCCallbackListenersSets {
		
	private static final String CLASS_NAME = "UCCallbackListenersSets";
	
	private static SDKCallbackListener _initCallback;
	
	private static SDKCallbackListener _payListener;
	
	private static SDKCallbackListener _exitSdkListener;
	
	/**
	 * Status 1 means success; any other value is passed on as the error code. When no init
	 * listener is set at run time, GlobalVars.initSucceeded is left unchanged, and
	 * SdkViewCtrl.initUI later relies on that flag.
	 */
	public static void callbackInitResult(final int statusCode, final String msg) {
		
		GlobalVars.globalHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (_initCallback != null) {
					if (statusCode == 1) {
						Response response = new Response();
						response.setType(100);
						GlobalVars.initSucceeded = true;
						try {
							_initCallback.onSuccessful(1, response);
						} catch (Exception e) {
							Logs.e(CLASS_NAME, "CP APP Cause Err:" + e.getMessage() + " when INIT SUCCESS on callback", 6014);
						}
						Logs.d(CLASS_NAME, "Init Success");
					} else {
						GlobalVars.initSucceeded = false;
						SDKError sdkError = new SDKError(msg, statusCode);
						_initCallback.onErrorResponse(sdkError);
					}
				}
								
			}
		});
		
	}
	
	public static void setInitListener(SDKCallbackListener listener) {
		_initCallback = listener;
	}
	
	public static void setPayListener(SDKCallbackListener listener) {
		_payListener = listener;
	}
	
	public static void setExitListener(SDKCallbackListener listener) {
		_exitSdkListener = listener;
	}
	
	public static SDKCallbackListener getInitListener() {
		return _initCallback;
	}
	
	public static SDKCallbackListener getPayListener() {
		return _payListener;
	}
	
	public static SDKCallbackListener getExitListener() {
		return _exitSdkListener;
	}
}

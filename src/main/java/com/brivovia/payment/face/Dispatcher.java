package com.brivovia.payment.face;

import android.content.Context;
import android.os.Bundle;

import com.brivovia.payment.face.listener.CallbackListener;
import com.brivovia.payment.sdk.BuildConfig;

import java.util.HashMap;

/**
 * Keeps what register hands in: the listener that receives the code-0 "intent" bundles, the
 * package name and the map of other dispatchers.
 */
public abstract class Dispatcher implements IDispatcher {

	protected Context context;
	protected String packageName;
	protected CallbackListener<Bundle, Bundle> callbackListener;
	protected HashMap<Commands, IDispatcher> apiMap;

	@Override
	public void register(Context ctx, String packageName, CallbackListener<Bundle, Bundle> listener, HashMap<Commands, IDispatcher> apiMap) {
		this.context = ctx;
		this.packageName = packageName;
		this.callbackListener = listener;
		this.apiMap = apiMap;
	}

	public CallbackListener<Bundle, Bundle> getCallbackListener() {
		return callbackListener;
	}

	public String getShellVersion() {
		return BuildConfig.SHELL_VERSION;
	}
}

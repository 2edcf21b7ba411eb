package com.brivovia.payment.face;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.brivovia.payment.face.listener.CallbackListener;
import com.brivovia.payment.sdk.SDKCallbackListener;

import java.util.HashMap;

public interface IDispatcher {
	Bundle invoke(Commands action, Bundle params, Activity activity, SDKCallbackListener callbackListener);

	void register(Context ctx, String packageName, CallbackListener<Bundle, Bundle> listener, HashMap<Commands, IDispatcher> apiMap);
}

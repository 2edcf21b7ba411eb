package com.brivovia.payment.face;

import android.app.Activity;
import android.os.Bundle;

import com.brivovia.payment.sdk.SDKCallbackListener;

public interface ICall {
	Bundle call(Commands command, Bundle param, Activity activity, SDKCallbackListener callbackListener);
}

/*
 * Reports initialization success at once without reading its config, and answers name and version
 * queries with fixed strings.
 */
package com.torbenix.unisdk.gamesec;

import android.app.Activity;

import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;

import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase {

	private static final String TAG = "gamesec";
	@Override
	protected void vendorInit(final Activity act, JSONObject config, InitListener listener, SDKDelegate delegate) {
		// Only the success callback is reached here, so init of this module cannot fail and the
		// config, listener and delegate arguments are ignored.
		onVendorInitSuccess();
	}

	@Override
	public String getSDKName() {
		return TAG;
	}

	@Override
	public String getSDKVersionName() {
		return "2.10.35";
	}
}

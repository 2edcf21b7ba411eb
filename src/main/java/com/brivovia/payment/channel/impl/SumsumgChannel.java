/*
 * Payment channel registered under TYPE_SAMSUMG that reports itself unsupported for both use and
 * billing. It accepts init with RESULT_SUCCESSFUL, does nothing on pay or destory, and claims no
 * activity results.
 */
package com.brivovia.payment.channel.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.brivovia.payment.channel.BillingConfigCallback;
import com.brivovia.payment.channel.IChannel;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.Product;

public class SumsumgChannel implements IChannel {
	
	public static final String TAG = "SumsumgChannel";

	public SumsumgChannel() {
		Logs.d(TAG, "SumsumgChannel init.");
	}

	@Override
	public int init(Context context, Bundle args) {
		return RESULT_SUCCESSFUL;
	}

	@Override
	public void destory() {
	}

	@Override
	public int getType() {
		return IChannel.TYPE_SAMSUMG;
	}

	@Override
	public String getChannelName() {
		return TAG;
	}

	@Override
	public boolean isSupport() {
		return false;
	}

	@Override
	public boolean isBillingSupport() {
		return false;
	}

	@Override
	public void pay(Activity activity, Product p, Handler handles, String token) {

	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	@Override
	public void fetchBillingCountryCode(Context context,BillingConfigCallback callback) {

		Logs.w(TAG, "fetchBillingCountryCode ---called");
		
		// Answers synchronously with an empty country code instead of an error, so callers reach
		// onSuccess.
		callback.onSuccess("");
	}

}

/*
 * Callback through which a channel reports a billing country code or an error code with a message.
 */
package com.brivovia.payment.channel;

public interface BillingConfigCallback {

	/**
	 * 返回Bill  Country配置
	 * 
	 * @param countryCode
	 */
	public void onSuccess(String countryCode);

	public void onError(int code, String message);

}

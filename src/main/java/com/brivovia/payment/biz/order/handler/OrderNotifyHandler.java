/*
 * Forwards a Google sync result to the CP on a TaskExecutor thread: a JSONObject is built from the
 * response's rsp_data and passed with the trade id to CPNotifyUtil.
 */
package com.brivovia.payment.biz.order.handler;

import com.brivovia.apmsdk.framework.log.Logger;
import com.brivovia.payment.biz.entity.GoogleSyncResponse;
import com.brivovia.payment.biz.order.utils.CPNotifyUtil;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.utils.TaskExecutor;

import org.json.JSONObject;

public class OrderNotifyHandler {

	public static final String TAG_GOOGLE = "googlePay";
	private static String TAG = "GoogleOrderNotifyHandler";
	
	public static void startNotifyCP(final String tradeId, final GoogleSyncResponse response){
		Logger.d(TAG_GOOGLE, "startNotifyCP", "startNotifyCP");
		TaskExecutor.executeTask(new Runnable() {
			@Override
			public void run() {
				// Any failure, including failing to build the JSONObject, is only logged with code
				// 6050, and nothing retries the notification.
				try {
					JSONObject object = new JSONObject(response.getRsp_data());
					CPNotifyUtil.startNotifiGoogleResultToCP(GlobalVars.context, tradeId, object);
				} catch (Exception e) {
					Logs.e(TAG, "Order:"+tradeId+" Notify Google Order To CP Fail Cause By:"+e.getMessage(), 6050);
				}
			}
		});
	}
}

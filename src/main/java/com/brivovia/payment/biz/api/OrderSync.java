/*
 * Reports a trade's notify status to the API server and tells the caller whether the server
 * accepted it. SyncResult puts common header fields, the service name and a JSON req_data with the
 * trade id and status into a map. It signs the map, posts it to Prefs.API_SERVER and parses the
 * reply as a SyncResponse. Each outcome, caught exceptions included, ends as a status string, and
 * the boolean comes from that string alone.
 */
package com.brivovia.payment.biz.api;

import android.text.TextUtils;

import com.brivovia.apmsdk.framework.common.Prefs;
import com.brivovia.payment.biz.entity.NotifyStatus;
import com.brivovia.payment.biz.entity.SyncResponse;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.network.HttpConnection;
import com.brivovia.payment.lib.security.RSASignature;
import com.brivovia.payment.lib.webtools.HttpSecurityUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单通知状态同步接口
 */
public class OrderSync {
	private static final String TAG = "OrderSync";
	   // Tag for google play
    public static final String TAG_GOOGLE = "googlePay";

	/**
	 * 交易通知同步接口的服务名称
	 */
	private static final String SERVICE_NAME = "com.pay.notify.sync";

	/**
	 * Blocks on the network; returns true only for a case-insensitive "ok" reply, and false for no
	 * body, any other status or any exception.
	 */
	public static boolean SyncResult(String tradeId,
			NotifyStatus notifyStatus) {
		Logs.d(TAG,"开始通知状态同步接口[" + Prefs.API_SERVER + "]....");
		HttpConnection conn = new HttpConnection();
		String status = "";

		/**
		 * 参数收集部分
		 */
		try {
			HashMap<String, String> map = new HashMap<String, String>();

			/**
			 * @notice 在这里加入公共头部参数
			 */
			ApiManager.addCommonParam(map);
			/**
			 * 服务名称
			 */
			map.put("service", SERVICE_NAME);

			/**
			 * 收集bizdata
			 */
			JSONObject biz = new JSONObject();
			ApiManager.addCommonBizParam(biz);
			biz.put("trade_id", tradeId);
			biz.put("notify_status", notifyStatus.getName());
			map.put("req_data", biz.toString());

			/**
			 * 签名排序
			 */
			String local_sign_data = HttpSecurityUtil.getSignData(map, null, true);
			Logs.d(TAG,"签名原始串:" + local_sign_data);

			/**
			 * 签名结果
			 */
			String local_sign = RSASignature.sign(local_sign_data);
			Logs.d(TAG,"签名结果:" + local_sign);

			/**
			 * 加入签名
			 */
			map.put("sign", local_sign);

			// The sign entry is added after signing, so the signed string covers every other
			// parameter but not sign itself.
			byte[] data = conn.getBodyByHttpClientPost(Prefs.API_SERVER,
					map);

			if (data != null && data.length >= 0) {

				// 记录远程服务返回
				try {
					// Logged in its own try so that a logging failure cannot skip the UTF-8 parse
					// below.
					Logs.w(TAG, "sync_result," + "oid=" + tradeId
							+ "&rs=resp&desc=Remote Server Resp:"
							+ new String(data));
				} catch (Exception e) {
					e.printStackTrace();
				}

				SyncResponse r = SyncResponse.parse(new String(data, "UTF-8"));
				Logs.d(TAG,"通知状态同步完毕." + (r != null ? r.getStatus() : null));

				/**
				 * 同步结果判断
				 */
				if (r != null && r.getStatus() != null
						&& r.getStatus().equalsIgnoreCase("ok")) {
					Logs.a(TAG, "sync_result", "oid=" + tradeId
							+ "&rs=succ&desc=Sync Success");
					status = "ok";
				} else {
					// Any other reply, e.g. "fail", becomes "response status:fail", which cannot
					// equal "ok", so the result is false.
					status = "response status:" + (r != null ? r.getStatus() : null);
				}

			} else {
				// 网络异常
				Logs.a(TAG, "sync_result", "oid=" + tradeId
						+ "&rs=fail&desc=Fail For Network Error");
				status = "no_network";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// getMessage may return null; the final check treats a null or empty status as false,
			// the same as any non-ok text.
			status = e.getMessage();
			Logs.a(TAG, "sync_result", "oid=" + tradeId
					+ "&rs=fail&desc=Sync Fail For:Unsupport Encoding");
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
			status = "no_network";
			Logs.a(TAG, "sync_result", "oid=" + tradeId
					+ "&rs=fail&desc=Sync Fail For:Network Occur Error");
		} catch (JSONException e) {
			e.printStackTrace();
			status = e.getMessage();
			Logs.a(TAG, "sync_result", "oid=" + tradeId
					+ "&rs=fail&desc=Sync Fail For:Json Error");
		} catch (IllegalBlockSizeException e) {
			status = e.getMessage();
			e.printStackTrace();
			Logs.a(TAG, "sync_result", "oid=" + tradeId
					+ "&rs=fail&desc=Sync Fail For:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = e.getMessage();
			Logs.a(TAG, "sync_result", "oid=" + tradeId
					+ "&rs=fail&desc=Sync Fail For:" + e.getMessage());
		}

		// Example: reply status "OK" sets status to "ok" and gives true; every other status string
		// gives false.
		return (TextUtils.isEmpty(status) || !status.equals("ok")) ? false
				: true;
	}

}

/*
 * Creates a payment order on the API server through a signed POST and returns the parsed
 * WapOrderResponse. CreateOrder calls requestData and, if that yields null, calls it once more, so
 * at most two requests are sent. requestData builds the common header fields plus a JSON req_data
 * with the pay type, payment info, notify URL and user info. It then signs the map, posts it and
 * parses the UTF-8 body. Failures are logged with code 6022 and leave the response null.
 */
package com.brivovia.payment.biz.api;

import com.brivovia.apmsdk.framework.common.Prefs;
import com.brivovia.apmsdk.framework.log.Logger;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.entity.WapOrderResponse;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.network.HttpConnection;
import com.brivovia.payment.lib.security.RSASignature;
import com.brivovia.payment.lib.webtools.HttpSecurityUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单接口
 */
public class WapOrderCreate {
	private static final String TAG = "WapOrderCreate";

	/**
	 * 标准WAP创建支付订单
	 * 
	 * @param pt 支付类型
	 * @param order 支付信息
	 * @return 下单响应，失败时可能为null
	 */
	public static WapOrderResponse CreateOrder(PaymentType pt, String order) {
		// Only a null result triggers the retry; a parsed reply whose status is not "ok" is
		// returned as is, so callers must check its status.
		WapOrderResponse r = requestData(pt, order);
		if (r == null)// 若当前返回response==null ，再尝试一次
		{
			r = requestData(pt, order);
		}

		return r;
	}

	/**
	 * 创建订单接口的服务名称
	 */
	private static final String SERVICE_NAME = "com.pay.order.create";

	/**
	 * Returns null when the body is missing, parsing fails, or an exception is thrown before
	 * parsing finishes; otherwise returns the parsed reply whatever its status.
	 */
	private static WapOrderResponse requestData(PaymentType pt, String xmlorder) {

		/**
		 * 参数收集部分
		 */
		Logs.d(TAG,"开始调用支付订单接口[" + Prefs.API_SERVER + "]....");
		HttpConnection conn = new HttpConnection();

		WapOrderResponse response = null;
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
			biz.put("pay_type", pt.getName());

			biz.put("pay_info", xmlorder);
			biz.put("notify_url", GlobalVars.NOTIFY_URL);
			biz.put("user_info", GlobalVars.USER_INFO);
			
			// 检测用户是否要用one_store_19,当用one_store_19时传入one_store_ver 21
			if (PaymentType.ONE_STORE_V19.toString().equals(pt.toString())) {
				// The type match compares toString values; all other pay types send no
				// one_store_ver field.
				Logs.d(TAG, "pay type is one_store_19, put one_store_ver 21");
				biz.put("one_store_ver", "21");
			}

			map.put("req_data", biz.toString());

			/**
			 * 签名排序
			 */
			String local_sign_data = HttpSecurityUtil
					.getSignData(map, null, true);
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
			// 请求
			byte[] data = conn.getBodyByHttpClientPost(Prefs.API_SERVER,
					map);
			// 字符串处理
			if (data == null || data.length < 0) {
				// Thrown to reach the generic catch, which logs and leaves the response null, so
				// CreateOrder retries.
				throw new Exception("Network Error");
			}
			String dt = new String(data, "UTF-8");
			Logger.d(TAG, "请求结果", dt);

			response = WapOrderResponse.parse(dt);

			/**
			 * 下单结果判断
			 */
			if (response != null && response.getStatus() != null) {
				if (response.getStatus().equalsIgnoreCase("ok")) {
					// On "ok" the reply is expected to carry rsp_data with a trade id; this step
					// only logs it.
					String log_TID_4_order = response.getRsp_data().getTrade_id();
					Logs.d(TAG,"标准WAP支付下单完毕->" + log_TID_4_order);
				} else {
					String status = "response status=" + response.getStatus();
					Logs.e(TAG, "Payment Wall Order Fail For:" + status,
							6022);
				}
			} else {
				Logs.e(TAG, "Payment Wall Order Fail For:response=null",
						6022);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			e.getMessage();
			Logs.e(TAG, "Payment Wall Order Fail For:Unsupport Encoding",
					6022);
		} catch (JSONException jexception) {
			jexception.printStackTrace();
			jexception.getMessage();
			Logs.e(TAG, "Payment Wall Order Fail For:Json Error",
					6022);
		} catch (IllegalBlockSizeException e1) {
			e1.getMessage();
			e1.printStackTrace();
			Logs.e(TAG, "Payment Wall Order Fail For:" + e1.getMessage(),
					6022);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(TAG, "Payment Wall Order Fail For:" + e,
					6022);
		}

		return response;
	}

}

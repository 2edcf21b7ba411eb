/*
 * Makes a generic signed gateway call. A RequestBuilder supplies the service name and its own
 * req_data fields, while request adds the common parameters, signs, posts and unwraps the reply. A
 * reply with status "ok" yields its rsp_data string parsed as a JSONObject. Every other outcome
 * (an error status, empty rsp_data, a null body or any exception) is logged through UpgradeLog
 * with a numeric code and returns null, so callers must check for null.
 */
package com.brivovia.payment.biz.api;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.apmsdk.framework.common.Prefs;
import com.brivovia.payment.lib.webtools.HttpSecurityUtil;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.network.HttpConnection;
import com.brivovia.payment.lib.security.RSASignature;
import com.brivovia.upgrade.utils.UpgradeLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关接口的通用请求
 */
public class GatewayService {
	private static final String TAG = "GatewayService";
	public static final String SECURE_MODE_RSA = "RSA";	// 单字符串签名
	public static final String SECURE_MODE_RSA_BIZ = "RSA_BIZ";	// JsonObject签名
	public static final String SECURE_MODE_MD5 = "MD5";	// MD5签名

	/**
	 * Overload that posts to Prefs.API_SERVER.
	 */
	public static JSONObject request(Context context, String tradeId, RequestBuilder builder) {
		return request(context, tradeId, Prefs.API_SERVER, builder);
	}
	    
	public static JSONObject request(Context context, String tradeId,String url, RequestBuilder builder) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			ApiManager.addCommonParam(params);

			params.put("service", builder.service());

			JSONObject reqDataJson = new JSONObject();
			ApiManager.addCommonBizParam(reqDataJson);

			// Builder fields go in after the common ones, so a builder that puts an existing key
			// such as user_id overwrites the common value.
			builder.buildRequestParams(reqDataJson);

			params.put("req_data", reqDataJson.toString());

			// Signing runs over params before "sign" is added, as in the other services.
			String signData = HttpSecurityUtil.getSignData(params, null, true);
			Logs.d(TAG, "签名原始串:"+signData);
            String signVal = RSASignature.sign(signData);

            Logs.d(TAG, "url:"+url);
			Logs.d(TAG, "签名结果:"+signVal);
			params.put("sign", signVal);

			HttpConnection conn = new HttpConnection();
			byte[] buf = conn.getBodyByHttpClientPost(url, params);
			if(buf != null && buf.length >= 0){
				String resultText = new String(buf,"UTF-8");
				JSONObject responseJson = new JSONObject(resultText);
				// getString throws JSONException when status is missing, which ends in the 8009
				// log and a null result.
				String status = responseJson.getString("status");
				if(status != null && status.equalsIgnoreCase("ok")){
					// rsp_data is a JSON string nested inside the envelope, so it is parsed a
					// second time; for example {"status":"ok","rsp_data":"{\"a\":1}"} returns
					// {"a":1}.
					String responseText = responseJson.getString("rsp_data");
					if(TextUtils.isEmpty(responseText)){
						UpgradeLog.e(TAG, 8004, "响应体body为空!");
						return null;
					}
					UpgradeLog.d(TAG, "request succeed!");
					return new JSONObject(responseText);
				}else{
					// error_code and error_msg must both be present; if either is missing,
					// getString throws and the 8009 path runs instead of 8003.
					String errorCode = responseJson.getString("error_code");
					String errorMsg = responseJson.getString("error_msg");
					UpgradeLog.e(TAG, 8003, "(errorCode:"+errorCode+")服务器响应 status != ok. msg:"+errorMsg);
					return null;
				}
			}else{
				// A null body only logs a warning and falls through to the final return null.
				UpgradeLog.w(TAG, 8002, "升级接口从服务器获取到的数据为空！");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			UpgradeLog.e(TAG, 8007, "不支持的编码!"+e);
		} catch (IOException e) {
			e.printStackTrace();
			UpgradeLog.e(TAG, 8008, "网络IO异常!"+e);
		} catch (JSONException e) {
			e.printStackTrace();
			UpgradeLog.e(TAG, 8009, "Json异常!"+e);
		} catch (NullPointerException e) {
			e.printStackTrace();
			UpgradeLog.e(TAG, 8016, "NullPointerException!"+e);
		} catch (Exception e) {
			e.printStackTrace();
			UpgradeLog.e(TAG, 8016, "Other Exception!"+e);
		}
		return null;
	}

	/**
	 * Builds one request type for request: buildRequestParams adds service-specific fields to
	 * req_data after the common ones and may throw JSONException, which request turns into a null
	 * result, and service names the gateway service.
	 */
	public static interface RequestBuilder {

		/**
		 * 构造请求参数，范例：JSONObject.put("out_uid", mUserInfo.uid);
		 * @throws JSONException
		 */
		void buildRequestParams(JSONObject reqDataJson) throws JSONException;

		/**
		 * 获取服务名
		 * @return
		 */
		String service();

		/**
		 * 返回签名方式, 例如：RSA, MD5
		 * @return
		 */
		String secureMode();

	}
}

/*
 * Calls the authorization service on the API server and hands the reply to AuthResponse.parse.
 * requestData builds the common parameters, adds the service name and a req_data JSON carrying
 * publish_platform, signs the sign string with RSASignature, posts it and decodes the body as
 * UTF-8. Each caught failure, whether network, encoding, JSON or any other exception, is rethrown
 * as SDKError with code -256, -257 or -258, so callers handle one error type.
 */
package com.brivovia.payment.biz.api;

import com.brivovia.apmsdk.framework.common.Prefs;
import com.brivovia.payment.biz.entity.AuthResponse;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.network.HttpConnection;
import com.brivovia.payment.lib.security.RSASignature;
import com.brivovia.payment.lib.webtools.HttpSecurityUtil;
import com.brivovia.payment.sdk.SDKError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取网关商的授权接口
 *
 */
public class Auth {
	private final static String TAG = "Auth";
	private static final String SERVICE_NAME = "com.pay.sdk.auth";
	
	
	/**
	 * Public entry point; it only delegates to requestData.
	 */
	public static void Authorize() throws SDKError {
		requestData();
	}
	
	public static void requestData() throws SDKError{
		
		String resultText = "";
		Logs.d(TAG, "开始调用授权接口["+Prefs.API_SERVER+"]....");
		try {
			 HashMap<String, String> params = new HashMap<String, String>();	
			 
			 ApiManager.addCommonParam(params);
			 
			 params.put("service", SERVICE_NAME);
			 
			 JSONObject reqDataJson = new JSONObject();
			 ApiManager.addCommonBizParam(reqDataJson);
			 reqDataJson.put("publish_platform", GlobalVars.PUBLISH_PLATFORM);
			 // req_data is serialised into the map before signing, so a later change to
			 // reqDataJson would not be covered by the signature.
			 params.put("req_data", reqDataJson.toString());
			 
			 // The sign string is built before "sign" is put into params, so the signature never
			 // covers itself.
			 String signData = HttpSecurityUtil.getSignData(params, null, true);
			 Logs.d(TAG,"授权参数"+signData+"分割线");
			 String signVal = RSASignature.sign(signData);
			 
			 params.put("sign", signVal);
			 Logs.d(TAG, "签名结果sign="+signVal);
			 Logs.d(TAG, "params = " + params.toString());
			 HttpConnection conn = new HttpConnection();
			 byte[] buf = conn.getBodyByHttpClientPost(Prefs.API_SERVER, params);
			 // Only a null body is treated as a network failure; an empty array passes this check
			 // and is decoded and parsed.
			 if(buf != null && buf.length >= 0){
				 resultText = new String(buf,"UTF-8");
				 
				 
				 // The parse result is not kept, so whatever AuthResponse.parse does is the only
				 // effect of a successful call.
				 AuthResponse.parse(resultText);	
			 }else{
				 throw new SDKError("network occur error,please make sure network is connected.", -257);
			 }
			 Logs.d(TAG, "支付SDK初始化接口返回值:"+resultText);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:unsupport encoding.", -256);
		}catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Network occur error.", -257);
		}catch (IOException e) {
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Network read data occur error.", -257);
		}catch (JSONException e) {
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Json Object is error.", -258);
		}catch (NullPointerException e) {
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Network occur error.", -257);
		}catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Data is error.", -258);
		}catch (Exception e) {
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Data is error.", -258);
		}
		 Logs.d(TAG, "初始化接口请求完毕.");
	}
	
}

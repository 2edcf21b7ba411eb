/*
 * Asks the order-query service for a trade's state. query builds and signs the request as the
 * other services do, adds trade_id to req_data and parses the reply with QueryResponse.parse. It
 * returns the QueryResponse when the status is "ok". Otherwise it returns a String describing the
 * failure with the raw reply appended, so callers must tell the two apart with instanceof.
 */
package com.brivovia.payment.biz.api;

import android.text.TextUtils;

import com.brivovia.apmsdk.framework.common.Prefs;
import com.brivovia.payment.biz.entity.QueryResponse;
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
 * 订单查询结果接口封装
 *
 * 
 */
public class OrderQuery {
    private final static String TAG = "OrderQuery";
    
    private static final String SERVICE_NAME = "com.pay.order.query";

	
	 /**
	  * Returns a QueryResponse on success and a non-null String on every failure path, so it never
	  * returns null.
	  */
	 public static Object query (String givenTradeId){
		 String syncCode = "";
		 String resultText = "";
		 // 服务器应答原文，失败时附在结果后
		 String respText = "";
		 Logs.d(TAG, "开始调用查询接口["+Prefs.API_SERVER+"]....");
		 HttpConnection conn = new HttpConnection();
		 QueryResponse response = null;
		 try {
			 HashMap<String, String> params = new HashMap<String, String>();
			 
			 ApiManager.addCommonParam(params);
			 
			 params.put("service", SERVICE_NAME);
			 
			 JSONObject reqDataJson = new JSONObject();
			 ApiManager.addCommonBizParam(reqDataJson);
			 
			 reqDataJson.put("trade_id", givenTradeId);
			 
			 params.put("req_data", reqDataJson.toString());
			 
			 String signData = HttpSecurityUtil.getSignData(params, null, true);
			 Logs.d(TAG, "签名原始串:"+signData);
			 String signVal = RSASignature.sign(signData);
			 Logs.d(TAG, "签名结果:"+signVal);
			 
			 params.put("sign", signVal);
			 
			 byte[] buf = conn.getBodyByHttpClientPost(Prefs.API_SERVER, params);
			 // Unlike Auth, an empty body also counts as a failure; the thrown Exception reaches
			 // the generic catch and yields "Network Error,Resp:" with an empty reply.
			 if(buf == null || buf.length <= 0){
				 throw new Exception("Network Error");
			 }
			 respText = new String(buf,"UTF-8");
			 response = QueryResponse.parse(respText);
			 // A null response or a null status takes the else branch rather than throwing.
			 if(null != response && null != response.getStatus() && response.getStatus().equalsIgnoreCase("ok")){
				 syncCode = "ok";
			 }else{
				 // A non-ok status or a null response returns its status and the response text.
				 syncCode =  "response status="+(response != null ? response.getStatus() : null);
				 // For example, a status of "fail" with body B returns "response
				 // status=fail,Resp:B".
				 resultText = syncCode + ",Resp:" + respText;
			 }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			syncCode = e.getMessage();
			resultText = "Unsupport Encoding,Resp:" + respText;
		}catch (ClientProtocolException e) {
			e.printStackTrace();
			resultText = "ClientProtocolException:"+e.getMessage();
			// The "no_network" code suppresses the error log below.
			syncCode = "no_network";
		}catch (JSONException e) {
			e.printStackTrace();
			 syncCode = e.getMessage();
			resultText = "Json Error,Resp:" + respText;
		} catch (IllegalBlockSizeException e){
			syncCode = e.getMessage();
			e.printStackTrace();
			 resultText = "IllegalBlockSizeException,Resp:" + respText;
		}catch (Exception e) {
			e.printStackTrace();
			 syncCode = e.getMessage();
			 resultText = e.getMessage() + ",Resp:" + respText;
		}
		 // syncCode may be null when an exception has no message; TextUtils.isEmpty handles that.
		 if(TextUtils.isEmpty(syncCode) || !syncCode.equals("ok")){
			 // Only protocol failures skip the 6030 error log; every other failure is logged
			 // before its text is returned.
			 if(!"no_network".equalsIgnoreCase(syncCode)){
				 Logs.e(TAG, "Fail For:" + resultText, 6030);//查询接口没拿到应答
			 }
			 return resultText;
		 }
		 return response;
	 }

}

/*
 * Sends a store purchase receipt to the order-verify service and reports the result. SyncResult
 * picks a log tag and action name from the PaymentType, adds the common and notify fields to the
 * caller's receipt JSON, signs and posts it, then parses the reply as GoogleSyncResponse. On
 * status "ok" it starts OrderNotifyHandler.startNotifyCP and reports success. Other outcomes
 * report failure with a code through the single static listener when one is set. SyncResult
 * returns true only when resultText ends up "ok".
 */
package com.brivovia.payment.biz.api;

import android.text.TextUtils;

import com.brivovia.apmsdk.framework.common.Prefs;
import com.brivovia.apmsdk.framework.log.Logger;
import com.brivovia.payment.biz.entity.GoogleSyncResponse;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.order.handler.OrderNotifyHandler;
import com.brivovia.payment.lib.global.GlobalVars;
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

public class InAppOrderSync {
	private final static String TAG = "InAppOrderSync";
	/**
	 * SyncResult overwrites this per payment type; being static, it keeps the last value set,
	 * since the default branch does not reset it.
	 */
	private static String TAG_GOOGLE = "Google";
	
	public static interface SyncResultListener{
		void onSuc(String oid,String msg);
		void onFail(String oid,String msg,int errCode);
	}
	/**
	 * A single listener is shared by all calls and setListener replaces it; with no listener set,
	 * results are only returned, not called back.
	 */
	private static SyncResultListener listener;
	private static final String SERVICE_NAME = "com.pay.order.verify";
	public static void setListener(SyncResultListener l){
		listener = l;
	}
	/**
	 * tmpPurse is changed in place: the common fields, notify_url and user_info are added to the
	 * caller's own object.
	 */
	public static boolean SyncResult(String givenTradeId,JSONObject tmpPurse , PaymentType type) {
		String oid = givenTradeId;
		String resultText = "";
		// Default action for any type not matched below, such as Google.
		String action = "gw_sync";

		if (type == PaymentType.ONE_STORE) {
			TAG_GOOGLE = "OneStore";
			action = "oneStore_sync";
		} else if (type == PaymentType.ONE_STORE_V16) {
			TAG_GOOGLE = "OneStoreV16";
			action = "oneStoreV16_sync";
		} else if (type == PaymentType.ONE_STORE_V19) {
			TAG_GOOGLE = "OneStoreV19";
			action = "oneStoreV19_sync";
		} else if (type == PaymentType.HUAWEI) {
			TAG_GOOGLE = "Huawei";
			action = "huawei_sync";
		} else if (type == PaymentType.SAMSUNG) {
			TAG_GOOGLE = "Samsung";
			action = "samsung_sync";
		}

		Logs.d(TAG, "开始同步InApp订单状态同步接口["+Prefs.API_SERVER+"]....");
		Logs.a(TAG, action, "oid="+oid+"&rs=start");
		Logger.d(TAG_GOOGLE, "SyncResult", "");
		HttpConnection conn = new HttpConnection();
		try {
			HashMap<String, String> params = new HashMap<String, String>();

			ApiManager.addCommonParam(params);

			params.put("service", SERVICE_NAME);

			// A null tmpPurse throws NullPointerException here, which the generic catch reports as
			// -10091.
			ApiManager.addCommonBizParam(tmpPurse);

			tmpPurse.put("notify_url", GlobalVars.NOTIFY_URL);
			tmpPurse.put("user_info", GlobalVars.USER_INFO);

			params.put("req_data", tmpPurse.toString());

			String signData = HttpSecurityUtil.getSignData(params, null, true);
			Logs.d(TAG, "签名原始串:"+signData);
			String signVal = RSASignature.sign(signData);
			Logs.d(TAG, "签名结果:"+signVal);
			params.put("sign", signVal);

			byte[] buf = conn.getBodyByHttpClientPost(Prefs.API_SERVER, params);
			if(buf != null && buf.length >= 0){

				try {
					// This log decodes the body with the platform default charset, while the parse
					// below uses UTF-8.
					Logs.a(TAG, action, "oid="+oid + "&rs=resp&desc=Remote Server Resp:"+new String(buf));
				} catch (Exception e) {
					e.printStackTrace();
				}

				GoogleSyncResponse response = GoogleSyncResponse.parse(new String(buf,"UTF-8"));
				Logs.d(TAG, "通知状态同步完毕."+response.getStatus());

				// A null status throws NullPointerException and lands in the generic catch with
				// -10091.
				if(response.getStatus().equalsIgnoreCase("ok")){
					resultText = "ok";
					Logs.a(TAG, action, "oid="+oid + "&rs=succ&desc=Sync Success");

					//服务器校验成功，通知CP
					//【永远以服务器回包为最终依据来判断需不需要通知】
					Logger.d(TAG_GOOGLE, "SyncResult", "服务器校验成功，调用startNotifyCP()通知CP ");
					// Merchant notification runs before the listener callback and only after
					// server verification succeeds. If startNotifyCP throws, the generic catch
					// reports failure with -10091 and the method returns false.
					OrderNotifyHandler.startNotifyCP(givenTradeId , response);
					//服务器校验成功
					callback(true, givenTradeId, resultText, 0);
				}else{
					// parseInt throws NumberFormatException on a missing or non-numeric
					// error_code, which reaches the generic catch and reports -10091 instead.
					int errorCode = Integer.parseInt(response.getError_code());
					resultText = "upload receipt http error["+TAG_GOOGLE+"]"; 
					callback(false, givenTradeId, resultText, errorCode);
				}
			}else{
				Logs.a(TAG, action, "oid="+oid + "&rs=fail&desc=Fail For Network Error");
				resultText = SERVICE_NAME+",fail_reason=no_network";
				// Failure codes used here: -10086 null body, -10087 encoding, -10088 protocol,
				// -10089 JSON, -10090 block size, -10091 anything else.
				callback(false, givenTradeId, resultText, -10086);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			resultText = e.getMessage();
			Logs.a(TAG, action, "oid="+oid + "&rs=fail&desc=Sync Fail For:Unsupport Encoding");
			callback(false, givenTradeId, resultText, -10087);
		}catch (ClientProtocolException e) {
			e.printStackTrace();
			Logs.a(TAG, action, "oid="+oid + "&rs=fail&desc=Sync Fail For:Network Occur Error");
			resultText = "no_network";
			callback(false, givenTradeId, resultText, -10088);
		}catch (JSONException e) {
			e.printStackTrace();
			resultText = e.getMessage();
			Logs.a(TAG, action, "oid="+oid + "&rs=fail&desc=Sync Fail For:Json Error");
			callback(false, givenTradeId, resultText, -10089);
		} catch (IllegalBlockSizeException e){
			e.printStackTrace();
			resultText = e.getMessage();
			Logs.a(TAG, action, "oid="+oid + "&rs=fail&desc=Sync Fail For:"+e.getMessage());
			callback(false, givenTradeId, resultText, -10090);
		}catch (Exception e) {
			e.printStackTrace();
			resultText = e.getMessage();
			Logs.a(TAG, action, "oid="+oid + "&rs=fail&desc=Sync Fail For:"+e.getMessage());
			callback(false, givenTradeId, resultText, -10091);
		}
		if (TextUtils.equals(resultText, "ok"))
			return true;
		return false;
	}

	/**
	 * Forwards to the listener when one is set; errcode is passed only on failure.
	 */
	private static void callback(boolean isSuc ,  String oid,String msg,int errcode){
		if(listener!=null){
			if (isSuc)
				listener.onSuc(oid, msg);
			else
				listener.onFail(oid, msg, errcode);
		}
	}
}

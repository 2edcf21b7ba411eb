/*
 * Fills in the shared fields that each request in these files carries. addCommonParam writes the
 * outer form parameters into a map: app id, protocol version, signing-algorithm version, secure
 * mode and an optional business id. addCommonBizParam writes user, SDK, app, device and locale
 * fields into the JSON that later becomes req_data. Callers run both before adding their own
 * fields and before signing, because the signature covers the finished map. Both read process-wide
 * values from GlobalVars and IShareVarsOperater, so those must be set beforehand.
 */
package com.brivovia.payment.biz.api;

import android.text.TextUtils;

import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.lib.security.RSASignature;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {
	public static final String APP_ID = "app_id";
	public static final String SECURE_VERSION_ID = "secure_version_id";
	public static final String VERSION = "version";
	public static final String SECURE_MODE = "secure_mode";
	public static final String BIZ_ID = "biz_id";
	public static final String USER_ID = "user_id";
	
	/**
	 * 为接口请求添加公共参数
	 * @param paramsMap
	 */
	public static void addCommonParam(HashMap<String, String> paramsMap){
		try{
			// Any exception is only printed, so a failure partway leaves the map holding just the
			// keys put so far.
			paramsMap.put(APP_ID, GlobalVars.APP_ID);
			paramsMap.put(VERSION, "1.0");
			paramsMap.put(SECURE_VERSION_ID, RSASignature.getSignAlgorithmsVersion());
			paramsMap.put(SECURE_MODE, "HMAC_SHA256");
			// biz_id is left out entirely when null or empty rather than sent as an empty string.
			if(!TextUtils.isEmpty(GlobalVars.BIZ_ID)){
				paramsMap.put(BIZ_ID, GlobalVars.BIZ_ID);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 在业务参数添加公有参数
	 * @param reqDataJson
	 */
	public static void addCommonBizParam(JSONObject reqDataJson){
		try {
			// JSONObject.put with a null value removes the key, so any unset global simply drops
			// out of req_data instead of failing.
			reqDataJson.put(USER_ID, GlobalVars.USER_ID);
			reqDataJson.put("sdk_ver", IShareVarsOperater.getSDK_VERSION());
			reqDataJson.put("app_ver", IShareVarsOperater.getAPP_VERSION_CODE());
			reqDataJson.put("country_id", IShareVarsOperater.getCountryCode());
			reqDataJson.put("channel_id", IShareVarsOperater.getCHANNEL_ID());
			reqDataJson.put("model", GlobalVars.EQUIPMENT_MODEL);
			reqDataJson.put("language", GlobalVars.LANGUAGE);
			reqDataJson.put("idfv", GlobalVars.IDFV);
			reqDataJson.put("os", GlobalVars.EQUIPMENT_OS_NAME);
			reqDataJson.put("os_ver", GlobalVars.EQUIPMENT_OS);
			reqDataJson.put("app_env_id", GlobalVars.APP_ENV_ID);
			// A null GlobalVars.context throws NullPointerException here, which the JSONException
			// catch does not handle, so it reaches the caller.
			reqDataJson.put("bundle_id", GlobalVars.context.getPackageName());
			// device_id and utdid are only added when non-empty.
			if(!TextUtils.isEmpty(GlobalVars.CI)){
				reqDataJson.put("device_id", GlobalVars.CI);
			}
			if(!TextUtils.isEmpty(GlobalVars.UTDID)){
				reqDataJson.put("utdid", GlobalVars.UTDID);
			}
			reqDataJson.put("sdk_type", GlobalVars.SDK_TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}

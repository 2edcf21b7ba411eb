/*
 * Holds mutable static state that any class can read and replace, with no locking beyond what
 * Vector gives each single call, plus a helper that reports a payment failure to the app's
 * registered listener.
 */
package com.brivovia.payment.biz.order.utils;

import com.brivovia.payment.biz.entity.AuthResponse;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.lib.callback.ICallBack;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class ShareVars {
	
	
	public static AuthResponse authResponse = null ;

	public static int currentShowPageId = 0 ;

	/**
	 * Vector synchronizes each call but not sequences such as check-then-add.
	 */
	public static Vector<HashMap<String,JSONObject>> tradeIdStore = new Vector<HashMap<String,JSONObject>>();
	
	public static Vector<HashMap<String,JSONObject>> fortumoTradeIdStore = new Vector<HashMap<String,JSONObject>>();

	public static List<Product> productList = null;
	
	public static ICallBack globalCallBack ;

	/**
	 * Sends errCd unchanged to the pay listener, else the init listener; with neither, nothing
	 * happens. Any exception, including one thrown by the listener, is logged with oid and code
	 * 6054 instead of propagating.
	 */
	public static void notifyFailValue(String oid, int errCd, String errMsg){

		try{
			SDKCallbackListener cb = null;
			if(UCCallbackListenersSets.getPayListener() != null){
				cb = UCCallbackListenersSets.getPayListener() ;
			} else if (UCCallbackListenersSets.getInitListener() != null) {
				cb = UCCallbackListenersSets.getInitListener();
			} else {
				cb = null;
			}
			if (cb != null) {
				errMsg = "Pay Unsuccess,errorMsg=" + errMsg;
				cb.onErrorResponse(new SDKError(errMsg, errCd));
			}
		} catch(Exception e){
			Logs.e("ShareVars", "OrderId:"+oid+ " Fail To Notify OrderFail Value To CP",6054);
		}
	
	}

}

/*
 * Dispatches general SDK commands. ExitSdk clears the init flag, stops the shared controller and
 * destroys every channel. GetProductList returns the global product list once init has succeeded,
 * and StartService creates the controller on first use and starts it with the global context.
 * GetBillingCountryCode asks the Google channel for its country code. The controller is static, so
 * it is shared across instances, which lets ExitSdk stop a controller that an earlier StartService
 * started.
 */
package com.brivovia.payment.commands;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.brivovia.apmsdk.framework.log.Logger;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.order.HadlerController;
import com.brivovia.payment.channel.BillingConfigCallback;
import com.brivovia.payment.channel.ChannelFactory;
import com.brivovia.payment.channel.IChannel;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.ICall;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.utils.ServiceRecorderUtil;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonCommander implements ICall{
	
	private static final String CLASS_NAME = "CommonCommander";
	 /**
	  * Stays null until the first StartService creates it, which is why ExitSdk checks it before
	  * stopping.
	  */
	 static HadlerController controller;

	@Override
	public Bundle call(Commands command, Bundle param, Activity activity, SDKCallbackListener callbackListener) {
		Logs.a(CLASS_NAME, "CommonCommander call ----" + command);
		if (Commands.ExitSdk.equals(command)) {
			GlobalVars.initSucceeded = false;
			if (controller != null) {
				controller.controllerStop();
			}
			ChannelFactory.getInstance().destory();
			Logs.a(CLASS_NAME, "exit_sdk");
		} else if (Commands.GetProductList.equals(command)) {
			if (!GlobalVars.initSucceeded) {
				// Before a successful init, the caller gets null instead of a product list.
				return null;
			}
			Bundle bundle = new Bundle();

			List<Product> productlist = GlobalVars.productList;

			ArrayList arrayList = new ArrayList();
			// The whole list is added as one element, so the parcelable list stored under
			// "productlist" has a single entry, the product list itself.
			arrayList.add(productlist);

			bundle.putParcelableArrayList("productlist", arrayList);

			return bundle;
		} else if (Commands.StartService.equals(command)) {
			Logs.d(CLASS_NAME, "Start Service");
			ServiceRecorderUtil.setServiceDestroyValue(GlobalVars.context,
					false);
			if (controller == null) {
				controller = new HadlerController();
			}
			if (controller != null) {
				controller.controllerStart(GlobalVars.context);
			}

			ServiceRecorderUtil.setFirstTimeUsed(GlobalVars.context);
		} else if (Commands.StopService.equals(command)) {
			// StopService only logs; the controller is stopped only by ExitSdk.
			Logs.d(CLASS_NAME, "Stop Service");
		} else if(Commands.GetBillingCountryCode.equals(command))
		{		
			Logs.d(CLASS_NAME, "GetBillingCountryCode Service");
			// The channel type is fixed to Google here, and the answer reaches callbackListener
			// through the callback, not through the Bundle returned by call.
			startFetchBillingCountryCode(activity, PaymentType.GOOGLEWALLET, callbackListener);
		}
		return null;
	}
	
	/**
	 * Wraps the listener in a BillingConfigCallback that turns the channel's answer into SDK
	 * callbacks. Only the Google wallet type is routed to a channel; for any other type it returns
	 * without calling the listener.
	 */
	public void startFetchBillingCountryCode(Context context,PaymentType paymentType, final SDKCallbackListener listener){
		Logger.d(CLASS_NAME, "startFetchBillingCountryCode", "type = " + paymentType);
		
		BillingConfigCallback callback = new BillingConfigCallback() {
			
			@Override
			public void onSuccess(String countryCode) {
				Logs.w(CLASS_NAME, "fetchGoogleBillingCountryCode onSuccess, countryCode = "+countryCode);				
				
				Response response = new Response();
				
				   JSONObject obj = new JSONObject();
				   try {
					  // For a country code "US" the response data becomes {"countryCode":"US"}. A
					  // JSONException is only printed, which leaves "{}" as the data.
					  obj.put("countryCode", countryCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				response.setData(obj.toString());		
				
				listener.onSuccessful(1, response);
			}
			
			@Override
			public void onError(int code, String message) {
				Logs.w(CLASS_NAME, "fetchGoogleBillingCountryCode onError, code = "+code+",errorMessage = "+message);
				
				// The channel's message and code are passed unchanged into the SDKError.
				SDKError error = new SDKError(message, code);
				listener.onErrorResponse(error);
				
				return;
			}
		};
		
		if(PaymentType.GOOGLEWALLET.equals(paymentType) || PaymentType.GOOGLEWALLET.equals(paymentType)){
				
			ChannelFactory.getInstance().get(IChannel.TYPE_GOOGLE).fetchBillingCountryCode(context, callback);
			
		}
		
		return;
	}

}

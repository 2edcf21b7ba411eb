/*
 * Keeps one shared listener that, once init has stored a context, a bundle and a callback, answers
 * code 3 by marking the bundle, copying the incoming string entries into it and starting SDK
 * initialization. Every call returns a new, empty Bundle.
 */
package com.brivovia.payment.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.brivovia.payment.face.listener.CallbackListener;

import java.util.Set;

public class SdkInitListener implements CallbackListener<Bundle, Bundle> {
	private static SdkInitListener _sdklistener;
	private Context context=null;
	private Bundle intent=null;
	private SDKCallbackListener listener=null;
	public static SdkInitListener getSdkListener(){
		if(_sdklistener==null){
			_sdklistener=new SdkInitListener();
		}
		return _sdklistener;
	}
	/**
	 * The same shared object has its fields overwritten on each call, so the latest context,
	 * bundle and callback win.
	 */
	public SdkInitListener init(Context conA,Bundle in,SDKCallbackListener istener){
		this.context=conA;
		this.intent=in;
		this.listener=istener;
		return _sdklistener;
	}
	@Override
	public Bundle callback(int code, Bundle msg) {
		Bundle bundle=new Bundle();
		switch(code){
		//权限检查完的回调 
		case 3:
			try{
				if(intent!=null){
		    		intent.putBoolean("checked_permission_m", true);
		    	}
		    	// Each key of msg is read as a string and written into intent, overwriting any
		    	// value already stored under that key.
		    	if(msg!=null && intent!=null){
		    		Set<String> mSet  = msg.keySet();
		    		for (String k: mSet) {
		    			String value = msg.getString(k);
		    			intent.putString(k, value);
		    		}
		    	}
		    	// The stored context is cast to Activity here, so it must be one.
		    	SDKCore.initSDK((Activity)this.context,intent,this.listener);
		    	break;
			}catch (SDKError e) {
				e.printStackTrace();
			}
		}
		return bundle;
	}
}

/*
 * Runs SDK initialization, one run at a time. It sets up ChannelFactory on the calling thread. A
 * TaskExecutor task then fills in the country setting and calls Auth.Authorize, reporting the
 * outcome through UCCallbackListenersSets.callbackInitResult.
 */
package com.brivovia.payment.core.controls;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.payment.biz.api.Auth;
import com.brivovia.payment.channel.ChannelFactory;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.lib.entity.CountryValue;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.lib.utils.TaskExecutor;
import com.brivovia.payment.sdk.SDKError;

/**
 * 初始化控制类，完成SDK必须事项初始化
 *
 */
public class InitCtrl {

	private static final String CLASS_NAME = "InitCtrl";
	/**
	 * True while an init is in flight. It is guarded by _lock and cleared on both success and
	 * SDKError before the result callback, so the listener may call init again.
	 */
	private static boolean _initing = false;
	private static final Object _lock = new Object();
	
	public static void init(Context context) {
		synchronized(_lock) {
			// A call made while another init is running returns without any callback; only the
			// running task reports a result.
			if (_initing) return;
			_initing = true;
		}
		
		ChannelFactory.getInstance();
		
		TaskExecutor.executeTask(new Runnable() {
			
			@Override
			public void run() {
				
				String countryCode = IShareVarsOperater.getCountryCode();
				if (countryCode == null) {
					IShareVarsOperater.setCountryVars(CountryValue.getDefault().getName());
				}
				// SDK type "3" forces the country to TW, overriding the default or stored value
				// handled just above.
				if (TextUtils.equals(GlobalVars.SDK_TYPE, "3")) {
					IShareVarsOperater.setCountryVars(CountryValue.TW.getName());
				}
				
				/**
				 * Calculate time.
				 */
				long estimatedTime = System.currentTimeMillis();
				try {
					Logs.a(CLASS_NAME, "auth", "rs=start");
					Auth.Authorize();
					
					synchronized(_lock) {
						_initing = false;
					}
					
					UCCallbackListenersSets.callbackInitResult(1, "Init Success");
					Logs.a(CLASS_NAME, "auth", "rs=succ&duration=" + (System.currentTimeMillis() - estimatedTime));
					
				} catch (SDKError ex) {
					synchronized(_lock) {
						_initing = false;
					}
					
					String errMsg = ex.getMessage();
					int errCode = ex.getCode();
					
					UCCallbackListenersSets.callbackInitResult(errCode, errMsg);
					// Error code -257 is logged as no_network instead of its message.
					Logs.a(CLASS_NAME, "auth", "rs=fail&msg=" + (errCode == -257 ? "no_network" : errMsg));
				}
			}
		});
				
	}
}

/*
 * Runs the CheckAndDownload command at most once per process. The first call that has an activity
 * initializes the common and global variables and the logger, then logs an error. Later calls, or
 * a call without an activity, report an SDKError to the callback instead. Every command returns
 * null.
 */
package com.brivovia.upgrade.commands;

import android.app.Activity;
import android.os.Bundle;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.apmsdk.framework.log.Logger;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.ICall;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;

import java.util.concurrent.atomic.AtomicInteger;

public class CheckAndDownloadCommander implements ICall {

	/**
	 * Process-wide and non-zero after the first accepted call.
	 */
	private static final AtomicInteger sIsChecked = new AtomicInteger(0);
	
	@Override
	public Bundle call(Commands commands, Bundle bundle, Activity activity, SDKCallbackListener callbackListener){
		switch (commands) {
		case CheckAndDownload:
			if (sIsChecked.get() != 0 || activity == null) {
				callbackListener.onErrorResponse(new SDKError("已经运行过检查升级流程!"));
			}else {							
				sIsChecked.getAndIncrement();
				
				// CommonVars.initVars runs before GlobalVars.initPhoneInfo, which takes
				// CommonVars.UTDID as an argument.
				CommonVars.SDK_SHELL_VERSION = CoreDispatcher.getInstance().getShellVersion();
				CommonVars.initVars(activity, bundle);
				GlobalVars.initPhoneInfo(activity, CommonVars.UTDID);
				GlobalVars.initVars(activity, bundle);
				
				Logger.init("logs");
				
				Logs.e("CheckAndDownloadCommander", "支付SDK升级的功能在本版本已删除，" +
						"跑到这一步说明出问题了，不应该走到这里来", 404);
			}
			
			break;

		default:
			break;
		}
		// No command returns a result bundle.
		return null;
	}
}

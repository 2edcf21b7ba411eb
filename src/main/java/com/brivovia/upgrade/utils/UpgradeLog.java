/*
 * Routes upgrade logging to Logger under the module name "Upgrade"; only e forwards the error code
 * and game id, while w drops the code.
 */
package com.brivovia.upgrade.utils;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.apmsdk.framework.log.Logger;

public class UpgradeLog {

	private static final String MODULE = "Upgrade";
	
	public static void d(String caller, String msg) {
		Logger.d(caller, MODULE, msg);
	}
	
	public static void w(String caller, int errCode, String msg) {
		Logger.w(caller, MODULE, msg);
	}
	
	public static void e(String caller, int errCode, String msg) {
		Logger.e(caller, MODULE, errCode, msg, CommonVars.GAME_ID);
	}
	
}

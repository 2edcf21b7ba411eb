/*
 * Returns the platform API level as a string and the release name, each read from Build on first
 * call and cached in a static field; the Context argument is not used.
 */
package com.brivovia.payment.lib.utils;

import android.content.Context;
import android.os.Build;

public class SystemInfoUtil {

	private static String sdkVersion;
	private static String sysVersion;
	
	public static String getSDKVersion(Context context){
		if(sdkVersion == null){
			sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
		}
		return sdkVersion;
	}
	
	public static String getSysVersion(Context context){
		if(sysVersion == null){
			sysVersion = Build.VERSION.RELEASE;
		}
		return sysVersion;
	}
}

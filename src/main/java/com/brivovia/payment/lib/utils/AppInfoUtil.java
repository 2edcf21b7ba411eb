package com.brivovia.payment.lib.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppInfoUtil {

	public static String getFirstInstallTime(Context context) {
		try {
			long time = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
		} catch (Exception e) {
			return "";
		}
	}
}

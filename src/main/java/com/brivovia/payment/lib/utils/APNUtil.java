package com.brivovia.payment.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.apache.http.HttpHost;

/**
 * Network state and the proxy the system sets for the current network.
 */
public class APNUtil {

	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getApnProxyIP(Context context) {
		String host = System.getProperty("http.proxyHost");
		return TextUtils.isEmpty(host) ? null : host;
	}

	public static int getApnPortInt(Context context) {
		try {
			return Integer.parseInt(System.getProperty("http.proxyPort", "80"));
		} catch (NumberFormatException e) {
			return 80;
		}
	}

	public static boolean needSetProxy(Context context) {
		return getApnProxyIP(context) != null;
	}

	public static HttpHost getDefaultProxyHost(Context context) {
		String ip = getApnProxyIP(context);
		return ip == null ? null : new HttpHost(ip, getApnPortInt(context));
	}
}

package com.brivovia.payment.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class NativeApi {

	private static final String TAG = "NativeApi";
	public final static String SDK_FILE_PATH = "libipsdk";
	public static final String SDK_FILE_NAME = "libipsdk.sdk";
	public static final String SO_FILE_NAME = "libipsdk.so";

	private static String sSuitableABI = null;

	/**
	 * Uses only the primary ABI and does not check the assets. Only arm64-v8a and x86 get their
	 * own folder; any other or empty ABI maps to armeabi. The match ignores case and surrounding
	 * spaces, unlike getABI.
	 */
	public static String getLoadSDKPath() {
		String model = Build.CPU_ABI;
		String v8a = "arm64-v8a";
		String x86 = "x86";
		String defArmSdk = SDK_FILE_PATH + File.separator + "armeabi"
				+ File.separator + "libipsdk.sdk";

		String path = defArmSdk;

		if (!TextUtils.isEmpty(model)) {
			if (model.trim().equalsIgnoreCase(v8a)) {
				path = SDK_FILE_PATH + File.separator + v8a + File.separator
						+ "libipsdk.sdk";
			} else if (model.trim().equalsIgnoreCase(x86)) {
				path = SDK_FILE_PATH + File.separator + x86 + File.separator
						+ "libipsdk.sdk";
			}
		}

		return path;
	}

	/**
	 * Target path of the library inside the app-private "libs" directory, which getDir creates if
	 * needed, e.g. ".../app_libs/libipsdk.so".
	 */
	public static String getSoFullPath(Context context) {

		File destDir = context.getDir("libs", context.MODE_PRIVATE);

		String destFile = destDir.getAbsolutePath() + File.separator
				+ SO_FILE_NAME;
		return destFile;
	}

	/**
	 * Asset-relative path for the ABI picked by getABI, e.g. "libipsdk/arm64-v8a/libipsdk.sdk".
	 */
	public static String getLoadSDKPath(Context context) {
		String model = getABI(context);

		String defArmSdk = SDK_FILE_PATH + File.separator + model
				+ File.separator + "libipsdk.sdk";

		return defArmSdk;
	}

	/**
	 * Picks the first of CPU_ABI, then CPU_ABI2, that names a folder under libipsdk in the assets.
	 * Falls back to armeabi when nothing matches or listing fails.
	 */
	private static String getABI(Context context) {
		String[] ABI = new String[] { Build.CPU_ABI, Build.CPU_ABI2 };
		String finalAbi = "armeabi";
		// The result is cached for the process and is never empty once set. A failed first lookup
		// is not retried.
		if (TextUtils.isEmpty(sSuitableABI)) {
			try {
				String[] fileList = context.getAssets().list(
						NativeApi.SDK_FILE_PATH);
				// first ABI found in the assets wins
				search: for (int i = 0; i < ABI.length; i++) {
					String softABI = ABI[i];
					for (String abi : fileList) {
						// Exact, case-sensitive compare against the asset folder names.
						if (softABI.equals(abi)) {
							finalAbi = softABI;
							break search;
						}
					}
				}
			} catch (IOException e) {
				Log.d(TAG, "getABI# 没有合适so适配当前ABI:" + ABI[0] + ":" + ABI[1]);
			}
			sSuitableABI = finalAbi;
		}
		Log.d(TAG, "getABI# 使用ABI:" + sSuitableABI);
		return sSuitableABI;
	}

	/*******************************************************************************
	 * This function written parameters to log file.
	 * 
	 * @param f
	 *            File name or other parameter
	 * @param p
	 *            Time, etc
	 * @param msg
	 *            Message
	 * @return 0
	 ******************************************************************************/
	public static native int writeMessage(String f, String p, String msg);

	/*******************************************************************************
	 * This function get lib version.
	 * 
	 * @return version
	 ******************************************************************************/
	public static native String getVersion();

	/*******************************************************************************
	 * This function initialize lib, includ write asset.
	 * 
	 * @param p
	 *            For asset write
	 * @return 0
	 ******************************************************************************/
	public static native int Initialize(Context p, Bundle b, AssetManager m,
			String f);

	/*******************************************************************************
	 * This function encode source to network information data.
	 * 
	 * @param src
	 *            Source
	 * @return converted data
	 ******************************************************************************/
	public static native byte[] encode(byte[] src);

	/*******************************************************************************
	 * This function decode network responded data to source.
	 * 
	 * @param src
	 *            Source
	 * @return converted source
	 ******************************************************************************/
	public static native byte[] decode(byte[] src);

	/*******************************************************************************
	 * This function sign converted HTTP post data.
	 * 
	 * @param src
	 *            Source
	 ******************************************************************************/
	public static native byte[] signData(int len, byte[] src, int time);

	/*******************************************************************************
	 * This function verify network responded data.
	 * 
	 * @param src
	 *            Source
	 ******************************************************************************/
	public static native byte[] vaildData(int len, byte[] src, int time);

	/*******************************************************************************
	 * This function encode source to network information data.
	 * 
	 * @param src
	 *            Source
	 * @return converted data
	 ******************************************************************************/
	public static native byte[] m9encode(byte[] src);

	/*******************************************************************************
	 * This function decode network responded data to source.
	 * 
	 * @param src
	 *            Source
	 * @return converted source
	 ******************************************************************************/
	public static native byte[] m9decode(byte[] src);

}

/*
 * Stores and reads the CI string in the SDK's private SharedPreferences file through one lazily
 * created instance.
 */
package com.brivovia.payment.lib.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.brivovia.payment.lib.global.GlobalVars;

public class Settings {
	public static final String YYYY_MM_DD_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String PREF_BRIVOVIA_SDK_NAME = "com.brivovia.payment.sdk.pref";
	public static final String PREF_BRIVOVIA_SMS_NAME = "SMSSendTime";
	public static final String PREF_LAST_SEND_TIME = "lastSendTime";
	public static final String PREF_KEY_CI = "key_ci";
	private SharedPreferences _sdkPref = null;

	private Settings() {
		init();
	}

	/**
	 * The holder class creates the instance on the first getInstance call, and class
	 * initialization makes that happen once; GlobalVars.context must be set before then.
	 */
	private static class SingletonHolder {
		private static final Settings INSTANCE = new Settings();
	}

	public static final Settings getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private void init() {
		_sdkPref = GlobalVars.context.getSharedPreferences(PREF_BRIVOVIA_SDK_NAME, Context.MODE_PRIVATE);
	}
	
	public void setCI(String ci) {
		Editor editor = _sdkPref.edit();
		editor.putString(PREF_KEY_CI, ci);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	public String getCI(){
		// Returns an empty string when no CI has been stored.
		return _sdkPref.getString(PREF_KEY_CI, "");
	}
}

package com.brivovia.payment.commands;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.ICall;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.SDKCallbackListener;

/**
 * Takes the player's values after a new login without a new init: notify url, user info,
 * user id, country and language. Keys that are absent keep their value.
 */
public class SetInfoCommander implements ICall {

	private static final String CLASS_NAME = "SetInfoCommander";

	@Override
	public Bundle call(Commands command, Bundle param, Activity activity, SDKCallbackListener callbackListener) {
		if (param == null) {
			return null;
		}
		if (param.containsKey("notify_url")) {
			GlobalVars.NOTIFY_URL = param.getString("notify_url");
		}
		if (param.containsKey("user_info")) {
			GlobalVars.USER_INFO = param.getString("user_info");
		}
		if (param.containsKey("user_id")) {
			GlobalVars.USER_ID = param.getString("user_id");
		}
		if (param.containsKey("language")) {
			GlobalVars.LANGUAGE = param.getString("language");
		}
		String country = param.getString("country_id");
		if (!TextUtils.isEmpty(country)) {
			IShareVarsOperater.setCountryVars(country);
		}
		Logs.a(CLASS_NAME, "set_info", "uid=" + GlobalVars.USER_ID);
		return null;
	}
}

package com.brivovia.payment.lib.loaders;

import android.content.Context;

import com.brivovia.payment.lib.global.GlobalVars;

/**
 * The pay SDK's texts, by key, from the app's string resources of the same name. An unknown
 * key comes back as itself.
 */
public class ResourceLoader {

	public static String getString(String key) {
		Context context = GlobalVars.context;
		if (context == null || key == null) {
			return key;
		}
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id == 0 ? key : context.getString(id);
	}
}

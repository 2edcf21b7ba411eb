package com.brivovia.payment.lib.webtools;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HttpSecurityUtil {

	/**
	 * The text that is signed: "k=v" pairs joined by "&", keys sorted when sort is set. Keys in
	 * ignoreKeys and empty values are left out.
	 */
	public static String getSignData(Map<String, String> params, List<String> ignoreKeys, boolean sort) {
		List<String> keys = new ArrayList<String>(params.keySet());
		if (sort) {
			Collections.sort(keys);
		}
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = params.get(key);
			if ((ignoreKeys != null && ignoreKeys.contains(key)) || TextUtils.isEmpty(value)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(value);
		}
		return sb.toString();
	}
}

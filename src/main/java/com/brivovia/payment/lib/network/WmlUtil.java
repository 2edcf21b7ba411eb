package com.brivovia.payment.lib.network;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WmlUtil {

	private static final Pattern ONTIMER = Pattern.compile("<card[^>]*ontimer\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	/**
	 * The page a WML gateway page forwards to (its card's ontimer), or "" when the reply is no
	 * WML page.
	 */
	static String getWmlRedirectURL(String body, HttpResponse response, String url) {
		Header type = response == null ? null : response.getFirstHeader("Content-Type");
		if (body == null || type == null || type.getValue() == null || !type.getValue().contains("wml")) {
			return "";
		}
		Matcher m = ONTIMER.matcher(body);
		return m.find() ? m.group(1).replace("&amp;", "&") : "";
	}
}

package com.brivovia.payment.biz.entity;

class EntityUtils {

	/**
	 * The server's error_code as a number; a code that is no number becomes -258, the code of an
	 * unreadable reply.
	 */
	static int translateCode(String errorCode) {
		try {
			return Integer.parseInt(errorCode.trim());
		} catch (Exception e) {
			return -258;
		}
	}
}

package com.brivovia.payment.lib.utils;

public class ReflectHelper {

	/**
	 * A new instance of the named class, or null when it can't be made.
	 */
	public static Object loadClass(String className) {
		try {
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

package com.brivovia.payment.lib.ui.style;

/**
 * Fully opaque ARGB colors shared by the SDK's UI; the fields are public and not final, so any
 * caller can change them.
 */
public class Colors {
	public static int whiteColor = 0xFFFFFFFF;
	public static int grayColor_555 = 0xFF666666;
	public static int grayColor_888 = 0xFF888888;
	public static int orangeColor = 0xFFFFA311;
	public static int titleBarBgColor = 0xFF1C1C1C;
	public static int footerBarBgColor = 0xFFD1D1D1;
	public static int centerContentBg = 0xFFEBEBEB;
}

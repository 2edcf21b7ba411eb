package com.brivovia.payment.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the pay SDK's native library (libipsdk), which is not in the tree: a Robolectric
 * shadow of NativeApi's natives. Data passes through unchanged; the gateway's own HMAC signature
 * (RSASignature) is computed in Java, so requests still carry a real sign.
 */
@Implements(NativeApi.class)
public class ShadowNativeApi {

	@Implementation
	protected static int writeMessage(String f, String p, String msg) {
		return 0;
	}

	@Implementation
	protected static String getVersion() {
		return "stub";
	}

	@Implementation
	protected static int Initialize(Context p, Bundle b, AssetManager m, String f) {
		return 0;
	}

	@Implementation
	protected static byte[] encode(byte[] src) {
		return src;
	}

	@Implementation
	protected static byte[] decode(byte[] src) {
		return src;
	}

	@Implementation
	protected static byte[] signData(int len, byte[] src, int time) {
		return src;
	}

	@Implementation
	protected static byte[] vaildData(int len, byte[] src, int time) {
		return src;
	}

	@Implementation
	protected static byte[] m9encode(byte[] src) {
		return src;
	}

	@Implementation
	protected static byte[] m9decode(byte[] src) {
		return src;
	}
}

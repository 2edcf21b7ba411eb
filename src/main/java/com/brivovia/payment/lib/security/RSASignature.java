/*
 * Signs strings with HMAC-SHA256 under a key kept in static state, and checks signatures against
 * an RSA public key given as Base64 text. setSignPrivateKey must run before sign so that the
 * intended key is used. The version string is only stored and returned here. Failures in sign,
 * verify and the version getter reach callers as SDKError with code -258. All callers share the
 * static fields, with no synchronization.
 */
package com.brivovia.payment.lib.security;

import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.utils.Base64;
import com.brivovia.payment.sdk.SDKError;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密类
 */
public class RSASignature {
	private static final String TAG = "RSASignature";
	public static final String SIGN_ALGORITHMS = "HMAC_SHA256";
	private static String SIGN_ALGORITHMS_VERSION = "v1"; //默认值
	private static String globalPrivateKey = "";
	/**
	 * 设置签名私钥
	 * @param privateKey
	 * @throws SDKError
	 */
	public static void setSignPrivateKey(String privateKey) throws SDKError {
		globalPrivateKey = privateKey;
		Logs.d(TAG, "setPrivateKey");
	}

	/**
	 * 设置签名算法的版本号
	 * @param signAlgorithms
	 * @throws SDKError
	 */
	public static void setSignAlgorithmsVersion(String signAlgorithms) throws SDKError {
		SIGN_ALGORITHMS_VERSION = signAlgorithms;
		Logs.d(TAG, "setSignAlgorithmsVersion = "+signAlgorithms);
	}

	/**
	 * 获取签名算法的版本号
	 * @return
	 * @throws SDKError
	 */
	public static String getSignAlgorithmsVersion() throws SDKError {
		try {
			return SIGN_ALGORITHMS_VERSION;
		} catch (Exception e) {
			throw new SDKError("getSignAlgorithmsVersion occur error!", -258);
		}
	}

	/**
	 * 用私钥对传来的字符串做签名
	 * @param src
	 * @return
	 * @throws SDKError
	 */
	public static String sign(String src) throws SDKError {
		try {
			// The message is src with the key appended, and the same key keys the HMAC; e.g. src
			// "a=1" with key "k" hashes "a=1k" under "k".
			String transData = src + globalPrivateKey;
			String mac = hmacSHA256(globalPrivateKey, transData);
			return mac;
		} catch (Exception e) {
			throw new SDKError("Signature occur error!", -258);
		}
	}

	/**
	 * Each byte is masked to 0–255 and left-padded to two hex digits, so byte 0x0A becomes "0a"
	 * and n bytes give 2n characters; null input gives an empty result.
	 */
	public static String byteArrayToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; b != null && i < b.length; i++) {
			String temp = Integer.toHexString(b[i] & 0xFF);
			if (temp.length() == 1)
				sb.append('0');
			sb.append(temp);
		}
		return sb.toString().toLowerCase();
	}

	/**
	 * 签名
	 * @param secretKey
	 * @param message
	 * @return
	 * @throws Exception
	 */
	public static String hmacSHA256(String secretKey, String message)
			throws Exception {
		Mac hmacMD5;
		hmacMD5 = Mac.getInstance("HmacSHA256");
		SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(),
				"HmacSHA256");
		hmacMD5.init(secretKeySpec);
		// Key and message both use the platform default charset through getBytes(), so signer and
		// verifier must share it for non-ASCII text.
		byte[] bytes = hmacMD5.doFinal(message.getBytes());
		return byteArrayToHexString(bytes);
	}

	/**
	 * 公钥验证数据
	 * @param src
	 * @param sign
	 * @param publicKey
	 * @return
	 * @throws SDKError
	 */
	public static boolean verify(String src, String sign, String publicKey) throws SDKError {
		try {
			// The public key string is Base64 text of an X.509 key; any exception from decoding
			// through verifying turns into an SDKError.
			PublicKey pub = KeyReader.getPublicKeyFromX509("RSA", new ByteArrayInputStream(
					publicKey.getBytes()));
			byte[] bs = Base64.decode(sign);
			Signature sigEng = Signature.getInstance(SIGN_ALGORITHMS);
			sigEng.initVerify(pub);
			sigEng.update(src.getBytes("utf-8"));
			boolean isVerify = sigEng.verify(bs);
			return isVerify;
		} catch (Exception e) {
			throw new SDKError("Verify data occur error!", -258);
		}
	}
}

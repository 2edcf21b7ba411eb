/*
 * Builds X.509 certificates, public keys and private keys from input streams. The two key methods
 * read the whole stream as text, pass it through Base64.decode, and give the bytes to a KeyFactory
 * for the named algorithm. None of the methods close the stream.
 */
package com.brivovia.payment.lib.security;

import android.text.TextUtils;

import com.brivovia.payment.lib.utils.Base64;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * 用于读取密钥, 支持X509和PKCS8
 */
public class KeyReader {
	public static Certificate getCertificateFromX509(InputStream is) throws Exception {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return cf.generateCertificate(is);
	}
	
	public static PublicKey getPublicKeyFromX509(String algorithm, InputStream is) throws NoSuchAlgorithmException, Exception {
		KeyFactory factory = KeyFactory.getInstance(algorithm);
		StringWriter writer = new StringWriter();
		// Reads the stream to its end with the platform default charset, so the input must be the
		// Base64 text of an X.509-encoded key.
		StreamUtil.io(new InputStreamReader(is), writer);
		byte[] encodedKey = Base64.decode(writer.toString());
		return factory.generatePublic(new X509EncodedKeySpec(encodedKey));
	}	
			
	public static PrivateKey getPrivateKeyFromPKCS8(String algorithm, InputStream is) throws NoSuchAlgorithmException, Exception {
		// Returns null instead of throwing when the stream is null or the algorithm name is empty.
		if(null == is || TextUtils.isEmpty(algorithm)){
			return null;
		}
		KeyFactory factory = KeyFactory.getInstance(algorithm);
		byte[] encodedKey = Base64.decode(StreamUtil.readText(is));
		return factory.generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
	}	
}

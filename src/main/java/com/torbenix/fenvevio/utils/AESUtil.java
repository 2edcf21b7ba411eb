/*
 * Runs AES over raw byte arrays through the JCA Cipher API, using the password bytes directly as
 * the AES key. Encode and decode use the provider's default transformation for plain "AES" with no
 * IV, while the IV variant decrypts with CBC and PKCS5 padding. Each call builds a fresh Cipher,
 * so nothing is shared between calls.
 */
package com.torbenix.fenvevio.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    public final static String ENCODING = "UTF-8";

    /**
     * 加密
     *
     * @param password 加密密码
     * @param content  需要加密的内容
     */
    public static byte[] getAESEncode(byte[] password, byte[] content)
            throws Exception {
        // The key must be 16, 24 or 32 bytes long, or init throws InvalidKeyException, which
        // reaches the caller through the throws clause.
        SecretKeySpec key = new SecretKeySpec(password, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(content);
    }

    /**
     * 解密
     *
     * @param password 加密密码
     * @param content  加密的内容
     */
    public static byte[] getAESDecode(byte[] password, byte[] content)
            throws Exception {
        SecretKeySpec key = new SecretKeySpec(password, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(content);
    }

    /**
     * 解密
     *
     * @param password 加密密钥
     * @param iv 偏移量
     * @param content 加密的内容
     */
    public static byte[] getAESDecodeIV(byte[] password, byte[] iv, byte[] content) throws Exception {
        return getCipher(Cipher.DECRYPT_MODE, password, iv).doFinal(content);
    }

    private static Cipher getCipher(int mode, byte[] password, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV must be 16 bytes, the AES block size, and CBC decryption fails in doFinal when
        // the content length is not a multiple of 16.
        cipher.init(mode, new SecretKeySpec(password, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}

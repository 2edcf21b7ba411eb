package cn.melbenex.sdk.crypto;

import com.fenvevio.aclog.log.NGLog;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC/PKCS5 with the spec's key; the random IV goes in front of the cipher text. */
public class BodyEncryptor {
    private static final NGLog LOG = NGLog.createNGLog(BodyEncryptor.class.getName());
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public byte[] encrypt(byte[] plain, EncryptSpec spec) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(spec.getKey(), "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(plain);
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return out;
        } catch (Exception e) {
            LOG.w(e);
            return null;
        }
    }

    /** The plain text, or null when the data does not decrypt with the spec's key. */
    public byte[] decrypt(byte[] data, EncryptSpec spec) {
        if (data == null || data.length <= 16) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(spec.getKey(), "AES"), new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            LOG.w(e);
            return null;
        }
    }
}

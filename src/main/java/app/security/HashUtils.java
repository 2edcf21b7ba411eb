/*
 * Computes a hex digest of a file or stream and compares two digest strings. streamHash left-pads
 * its result to at least 32 characters, and hashEquals requires exactly 32 characters on both
 * sides and strips repeated leading matches of a decoded prefix before comparing. fileHash returns
 * an empty string for a missing or unreadable file.
 */
package app.security;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * 文件摘要校验工具类
 */
public abstract class HashUtils {

    static {
        com.gamesec.StringDecoder.decode("");
    }

    public static boolean hashEquals(String s1, String s2) {
        s1 = s1.toLowerCase();
        s2 = s2.toLowerCase();
        // Inputs are lowercased first, so hex digests differing only in letter case compare equal;
        // any length other than 32 is rejected.
        if (s1 == null || s1.length() != 32 || s2 == null || s2.length() != 32) {
            return false;
        }
        // 去掉前导字符后再比较
        if (!TextUtils.isEmpty(s1)) {
            while (s1.startsWith(com.gamesec.StringDecoder.decode(""))) {
                s1 = s1.substring(1);
            }
        }
        if (!TextUtils.isEmpty(s2)) {
            while (s2.startsWith(com.gamesec.StringDecoder.decode(""))) {
                s2 = s2.substring(1);
            }
        }
        return s1.equals(s2);
    }

    /**
     * 计算文件的摘要
     */
    public static String fileHash(File file) {
        String hash;
        if (!file.exists()) {
            return "";
        }

        try {
            hash = streamHash(new FileInputStream(file));
        } catch (Exception e) {
            hash = "";
        }
        return hash;
    }

    public static String streamHash(FileInputStream m) {
        String hash = "";
        try {
            MessageDigest digester;
            digester = MessageDigest.getInstance(com.gamesec.StringDecoder.decode(""));
            DigestInputStream dis = new DigestInputStream(m, digester);
            dis.on(true);
            byte[] buffer = new byte[1024 * 512];
            while (dis.read(buffer) > 0) ;
            digester = dis.getMessageDigest();
            BigInteger bi = new BigInteger(1, digester.digest());
            dis.close();
            m.close();
            hash = bi.toString(16);
            // BigInteger.toString(16) drops leading zeros, e.g. a digest whose first byte is 0x0a
            // gives one digit fewer, so the decoded prefix is prepended until 32 characters are
            // reached.
            while (hash.length() < 32) {
                hash = com.gamesec.StringDecoder.decode("") + hash;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }
}

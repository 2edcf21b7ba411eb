package com.torbenix.fenvevio.utils;

public class HashUtil {
    // lower-case hex, as the md5 checksums given by Lua are compared with it
    public static String toHexString(byte[] data) {
        return StringUtil.toHexString(data);
    }
}

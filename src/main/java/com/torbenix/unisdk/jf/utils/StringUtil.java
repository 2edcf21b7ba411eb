package com.torbenix.unisdk.jf.utils;

import com.torbenix.fenvevio.utils.ByteUtil;

/**
 * The hex and bit helpers the jf vendor uses, handed on to the fenvevio utils that hold them.
 */
public class StringUtil {
    public static byte[] fromHexString(String s) {
        return com.torbenix.fenvevio.utils.StringUtil.fromHexString(s);
    }

    public static byte[] reverseBit(byte[] data) {
        return ByteUtil.reverseBit(data);
    }
}

/*
 * Offers bitwise complement helpers for single bytes and byte arrays.
 */
package com.torbenix.fenvevio.utils;

public class ByteUtil {

    private ByteUtil() {
        throw new IllegalAccessError("Do not call this constructor.");
    }

    public static byte[] reverseBit(byte[] sourcedata) {
        // Returns a new array of the same length and leaves the input untouched.
        byte[] targetData = new byte[sourcedata.length];
        int i = 0;
        for (byte sourcedatum : sourcedata) {
            targetData[i++] = reverseBit(sourcedatum);
        }
        return targetData;
    }

    /**
     * Flips every bit rather than reversing bit order, so 0x01 becomes 0xFE, not 0x80.
     */
    public static byte reverseBit(byte data) {
        return (byte) ~data;
    }
}

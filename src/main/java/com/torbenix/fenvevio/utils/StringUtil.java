/*
 * Null-tolerant static string helpers: equality and emptiness checks, trimming of a given affix or
 * of '/' separators, hex encoding and decoding of byte arrays, case-insensitive collection lookup,
 * date formatting, dotted-version comparison and path joining; no state is kept, so calls are
 * independent and can happen in any order.
 */
package com.torbenix.fenvevio.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;

public class StringUtil {
    public static boolean equals(String source, String dest) {
        // Two nulls count as equal; a null on only one side gives false.
        return (source != null && source.equals(dest)) || (source == null && dest == null);
    }

    public static boolean equalsIgnoreCase(String source, String dest) {
        return (source != null && source.equalsIgnoreCase(dest)) || (source == null && dest == null);
    }

    public static boolean isEmpty(String source) {
        return source == null || source.isEmpty();
    }

    public static boolean visible(String chars) {
        // True only when something other than whitespace is left after trim(), so null, "" and "
        // " all give false.
        return !isEmpty(chars) && !isEmpty(chars.trim());
    }

    /**
     * Removes at most one copy of s from the end, then one from the start; e.g. source "--a--"
     * with s "--" gives "a". Null or empty input comes back unchanged.
     */
    public static String trimmingCharacters(String source, String s) {
        if (isEmpty(source) || isEmpty(s))
            return source;
        String result = source;
        if (result.endsWith(s)) {
            result = result.substring(0, result.length() - s.length());
        }
        if (result.startsWith(s)) {
            result = result.substring(s.length(), result.length());
        }
        return result;
    }

    public static String toHexString(byte[] data) {
        final char[] HEX_CODE = "0123456789abcdef".toCharArray();
        final StringBuilder hexString = new StringBuilder(2 * data.length);
        for (final byte b : data) {
            // The byte widens to int with sign extension, so the mask keeps only the high nibble;
            // e.g. (byte)0xAF appends 'a' then 'f'.
            hexString.append(HEX_CODE[(b >>> 4) & 0x0f]).append(HEX_CODE[b & 0x0f]);
        }
        return hexString.toString();
    }

    /**
     * Reads two hex digits per byte, high nibble first: "0aff" becomes {0x0a, (byte)0xff}. An even
     * length is expected, because the loop reads charAt(i + 1).
     */
    public static byte[] fromHexString(String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return bytes;
    }

    /**
     * 该方法不区分大小写
     */
    public static boolean contains(Collection<String> collection, String s) {
        if (collection == null)
            return false;
        for (String e : collection) {
            if (e != null && e.equalsIgnoreCase(s))
                return true;
        }
        return false;
    }

    /**
     * 格式化时间<br/>
     * <br/>
     * iformat: text format<br/>
     * y : 四位年份<br/>
     * M : 两位数月份<br/>
     * d : 两位数日期<br/>
     * H : 24小时两位数的小时<br/>
     * h : 12小时两位数的小时<br/>
     * m : 两位数分钟<br/>
     * s : 两位数秒钟<br/>
     * 如：yyyy-MM-dd hh:mm:ss<br/>
     * <br/>
     * tm: millisecond
     */
    public static String formatDate(long tm, String iformat) {
        // A new formatter per call keeps callers from sharing formatter state.
        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
        sdf.applyPattern(iformat);
        return sdf.format(tm);
    }

    /**
     * @param first  版本
     * @param second 版本
     * @return 若前者较高返回1，相同返回0，若前者较低返回-1
     */
    public static int versionCompare(String first, String second) {
        // split takes a regex, so the dot is escaped; each part must parse as an int, or
        // Integer.valueOf throws NumberFormatException.
        String[] firstArray = first.split("\\.");
        String[] secondArray = second.split("\\.");
        int count;
        if (firstArray.length <= secondArray.length) {
            count = firstArray.length;
        } else {
            count = secondArray.length;
        }
        for (int i = 0; i < count; i++) {
            if (Integer.valueOf(firstArray[i]) > Integer.valueOf(secondArray[i])) {
                return 1;
            } else if (Integer.valueOf(firstArray[i]) < Integer.valueOf(secondArray[i])) {
                return -1;
            }
        }
        // When every shared part matches, the version with more parts wins, so "1.2.0" ranks above
        // "1.2".
        if (firstArray.length > secondArray.length) {
            return 1;
        } else if (firstArray.length < secondArray.length) {
            return -1;
        }
        return 0;
    }

    /**
     * 将路径进行拼接, 至多有一个 {@code /}
     *
     * @param path   路径
     * @param append 要拼接的内容
     * @return 拼接后的路径
     */
    public static String joinPath(String path, String append) {
        if (TextUtils.isEmpty(path)) {
            return append;
        }
        if (TextUtils.isEmpty(append)) {
            return path;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(path);
        // Adds '/' only when path lacks a trailing one, and one leading '/' of append is skipped
        // below; "a/" with "/b" and "a" with "b" both give "a/b".
        if (path.charAt(path.length() - 1) != '/') {
            sb.append('/');
        }
        sb.append(append, append.charAt(0) == '/' ? 1 : 0, append.length());
        return sb.toString();
    }

    /**
     * 裁剪首尾的 {@code /} 分隔符
     *
     * @param input 要裁剪的路径
     * @return 裁剪后的路径
     */
    public static String trimSeparator(String input) {
        // Drops at most one '/' at each end: "/a/b/" becomes "a/b".
        int length = input.length();
        if (length == 0) {
            return input;
        }
        int start = 0;
        if (input.charAt(start) == '/') {
            start++;
        }
        if (input.charAt(length - 1) == '/') {
            length--;
        }
        // a lone "/" trims to an empty string
        return input.substring(start, Math.max(start, length));
    }
}

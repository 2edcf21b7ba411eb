package com.gamesec;

/**
 * Reads the strings that the security collector keeps hidden. Their plain text is not part of
 * this project, so nothing is decoded: each method returns the text it is given.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String str) {
        return str;
    }

    public static String safeDecrypt(String str) {
        return str;
    }
}

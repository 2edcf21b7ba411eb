/*
 * Stand-in for the security engine's native library (the .so that the collector loads and whose
 * natives give the device token, the signed data block and the "cn" queries). The library cannot
 * be had, so this engine has no token and no data: token/version/cn give "", gsdb gives null.
 */
package com.gamesec;

public final class SecurityEngine {

    private SecurityEngine() {
    }

    public static String token() {
        return "";
    }

    public static String version() {
        return "";
    }

    public static byte[] gsdb(String appKey, String token, String version) {
        return null;
    }

    public static Object cn(int op, Object... args) {
        return "";
    }
}

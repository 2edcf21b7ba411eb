/*
 * Declares three empty nested classes, Init, Pay and Login, with no members.
 */
package com.torbenix.fenvevio.export;

/**
 * SDK params builder
 *
 */
public class SDKParamsBuilder {

    public static class Init {
    }

    public static class Pay {
    }

    public static class Login {
    }

}

package com.brivovia.apmsdk.framework.common;

/**
 * The servers' addresses. LOG_SERVER is the one field of com.brivovia.payment.face.Prefs, inherited
 * here so that both names share it; API_SERVER is set by the payment init.
 */
public class Prefs extends com.brivovia.payment.face.Prefs {
    public static String API_SERVER = BuildConfig.API_SERVER;
}

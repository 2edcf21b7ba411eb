/*
 * Renamed copy of the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), as the security
 * collector imports it. Thin stand-in that hands on to the served com.aliyun.dpa:oss-android-sdk.
 */
package com.alibaba.sdk.android.lx.gamesec.oss;

public class ServiceException extends com.alibaba.sdk.android.oss.ServiceException {
    public ServiceException(int statusCode, String message, String errorCode, String requestId, String hostId, String rawMessage) {
        super(statusCode, message, errorCode, requestId, hostId, rawMessage);
    }
}

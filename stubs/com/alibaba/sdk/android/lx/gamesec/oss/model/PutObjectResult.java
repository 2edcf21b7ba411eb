/*
 * Renamed copy of the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), as the security
 * collector imports it. Thin stand-in that hands on to the served com.aliyun.dpa:oss-android-sdk.
 */
package com.alibaba.sdk.android.lx.gamesec.oss.model;

public class PutObjectResult extends com.alibaba.sdk.android.oss.model.PutObjectResult {
    public PutObjectResult(com.alibaba.sdk.android.oss.model.PutObjectResult result) {
        setStatusCode(result.getStatusCode());
        setRequestId(result.getRequestId());
        setResponseHeader(result.getResponseHeader());
        setETag(result.getETag());
        setServerCallbackReturnBody(result.getServerCallbackReturnBody());
    }
}

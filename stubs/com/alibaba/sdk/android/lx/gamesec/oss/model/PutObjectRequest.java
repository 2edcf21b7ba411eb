/*
 * Renamed copy of the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), as the security
 * collector imports it. Thin stand-in that hands on to the served com.aliyun.dpa:oss-android-sdk.
 */
package com.alibaba.sdk.android.lx.gamesec.oss.model;

public class PutObjectRequest extends com.alibaba.sdk.android.oss.model.PutObjectRequest {
    public PutObjectRequest(String bucketName, String objectKey, byte[] uploadData) {
        super(bucketName, objectKey, uploadData);
    }
}

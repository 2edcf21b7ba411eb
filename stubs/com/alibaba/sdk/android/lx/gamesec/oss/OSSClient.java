/*
 * Renamed copy of the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), as the security
 * collector imports it. Thin stand-in that hands on to the served com.aliyun.dpa:oss-android-sdk.
 */
package com.alibaba.sdk.android.lx.gamesec.oss;

import android.content.Context;

import com.alibaba.sdk.android.lx.gamesec.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.lx.gamesec.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;

public class OSSClient extends com.alibaba.sdk.android.oss.OSSClient {

    public OSSClient(Context context, String endpoint, OSSCredentialProvider provider, ClientConfiguration conf) {
        super(context, endpoint, provider, conf);
    }

    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        try {
            return new PutObjectResult(super.putObject(request));
        } catch (com.alibaba.sdk.android.oss.ClientException e) {
            throw new ClientException(e.getMessage(), e);
        } catch (com.alibaba.sdk.android.oss.ServiceException e) {
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e.getErrorCode(), e.getRequestId(), e.getHostId(), e.getRawMessage());
        }
    }
}

package cn.melbenex.sdk.request;

import cn.melbenex.sdk.crypto.EncryptSpec;

import com.fenvevio.okhttp3.RequestBody;

/**
 * Supplies the URL, body and encryption spec for one named request. RemoteObject calls buildUrl,
 * then buildBody, and reads getEncryptSpec afterwards to decode the response.
 */
public interface RequestProvider {

    /**
     * build url
     *
     * @param apiName 数据包名
     * @return url
     */
    String buildUrl(String apiName);

    /**
     * set listener for request
     *
     * @param callback listener for request
     */
    void setListener(RequestListener callback);

    /**
     * build request body
     *
     * @return request body
     */
    RequestBody buildBody();

    /**
     * get encrypt spec
     *
     * @return encrypt spec
     */
    EncryptSpec getEncryptSpec();
}

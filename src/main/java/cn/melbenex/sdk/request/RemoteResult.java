package cn.melbenex.sdk.request;

import cn.melbenex.sdk.crypto.EncryptSpec;

/**
 * Filled by parseResponse before any getter is read. RemoteObject also calls it with null content
 * when a request fails.
 */
public interface RemoteResult {

    /**
     * parse response from server.
     *
     * @param content     data response from server
     * @param encryptSpec spec that crypt tool need
     */
    void parseResponse(byte[] content, EncryptSpec encryptSpec);

    boolean isSuccess();

    int getCode();

    String getMessage();

    String getDescription();

}

/*
 * Callback interface that AsyncHttpClient.addCert passes on, with one method for success and one
 * for failure.
 */
package com.torbenix.fenvevio.http;

public interface AddCAHandler {
    void onSuccess();
    void onFailure();
}

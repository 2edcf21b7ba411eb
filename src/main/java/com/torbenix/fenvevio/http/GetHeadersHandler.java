package com.torbenix.fenvevio.http;

import java.util.List;
import java.util.Map;

/**
 * Result of a HEAD request made by HttpClient.getHeaders.
 */
public interface GetHeadersHandler {
    void onSuccess(int status, Map<String, List<String>> headers);

    void onFail(Throwable e);
}

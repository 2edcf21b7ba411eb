package com.torbenix.fenvevio.http;

/**
 * HTTP request methods; toString() is the verb given to the connection.
 */
public enum HttpRequestMethod {
    GET,
    POST,
    PUT
}

package com.torbenix.unisdk;

/**
 * Where vendors send their results: replies to async calls (by callback id) and events of their
 * own, each tagged with the vendor's channel name.
 */
public interface SDKDelegate {
    void onAsyncCallResult(String channel, int cbid, String json, byte[] buffer);

    void onEvent(String channel, String type, String json, byte[] buffer);
}

package com.torbenix.fenvevio;

/**
 * Receives the Lua adapter output (JSON text with _func_id and params).
 */
public interface JSHandler {
    void sendToJS(String message);
}

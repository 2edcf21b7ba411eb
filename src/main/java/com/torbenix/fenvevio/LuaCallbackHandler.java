package com.torbenix.fenvevio;

/**
 * Runs Lua work (callbacks, doString, doBuffer) on the thread that owns the Lua state.
 */
public interface LuaCallbackHandler {
    void post(Runnable runnable);
}

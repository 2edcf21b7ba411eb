package com.torbenix.fenvevio.lua.export;

/**
 * Calls a function of a Lua module with positional params.
 */
public interface ISDK {
    <T> T syncInvoke(String object, String method, Class<T> type, Object... params);

    boolean invoke(String object, String method, Object... params);
}

package com.torbenix.fenvevio.lua;

/**
 * A callback that JavaChannel sends to Lua as {"_func_id": id}. A retained callback stays cached
 * after a successful reply, so Lua can call it again.
 */
public interface ILuaCallback<T> {
    void onResp(T resp);

    boolean isRetained();
}

package com.torbenix.fenvevio.lua.channel.callback;

import com.torbenix.fenvevio.lua.ILuaCallback;

/**
 * A callback that is dropped from the channel's cache after its first successful reply.
 */
public abstract class InvokeCallback<V> implements ILuaCallback<V> {
    @Override
    public boolean isRetained() {
        return false;
    }
}

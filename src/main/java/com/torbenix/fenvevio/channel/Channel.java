/*
 * SDK interface whose nested InvokeCallback reuses the lua channel's generic callback base.
 */
package com.torbenix.fenvevio.channel;

/**
 * SDK接口
 */
public interface Channel {
    abstract class InvokeCallback<V> extends com.torbenix.fenvevio.lua.channel.callback.InvokeCallback<V> {}
}

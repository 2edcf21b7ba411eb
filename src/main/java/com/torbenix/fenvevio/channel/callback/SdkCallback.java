/*
 * Generic SdkCallback that re-exports the lua channel SdkCallback under this package.
 */
package com.torbenix.fenvevio.channel.callback;

public abstract class SdkCallback<V> extends com.torbenix.fenvevio.lua.channel.callback.SdkCallback<V> {}

package com.torbenix.fenvevio.channel.callback;

/**
 * 接口回调
 */
public abstract class InvokeCallback extends com.torbenix.fenvevio.lua.channel.callback.InvokeCallback {}

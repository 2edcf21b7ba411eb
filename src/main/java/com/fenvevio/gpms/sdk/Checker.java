package com.fenvevio.gpms.sdk;

/**
 * Tells whether a file has the layout of one channel scheme; sets isCheck on the result when it does.
 */
public interface Checker {
    Result check(String path, ChannelContext context);
}

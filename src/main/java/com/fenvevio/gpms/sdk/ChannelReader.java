package com.fenvevio.gpms.sdk;

/**
 * Reads the channel values of a file into the result's val map.
 */
public interface ChannelReader {
    Result doRead(String path, ChannelContext context);
}

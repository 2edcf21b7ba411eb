package com.fenvevio.gpms.sdk;

import java.util.Map;

/**
 * Writes channel data into a file.
 */
public interface ChannelWriter {
    Result doWrite(String path, byte[] data, Map<String, String> extraInfo, ChannelContext context);
}

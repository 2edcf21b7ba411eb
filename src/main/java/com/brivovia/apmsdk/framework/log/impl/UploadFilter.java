package com.brivovia.apmsdk.framework.log.impl;

/**
 * Decides, after each write, whether a log file is sent now.
 */
public interface UploadFilter {

    boolean filter(String filePath);
}

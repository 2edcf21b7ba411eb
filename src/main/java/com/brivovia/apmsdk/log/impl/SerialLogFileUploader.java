/*
 * Uploads a log file on LogContext.NETWORK_EXECUTOR so the caller does not block, with LogUtil
 * deleting it afterwards when the constructor flag asks for that. Any Throwable from the upload is
 * printed and swallowed, so it never reaches the executor's thread. Whether uploads run one after
 * another depends on that executor.
 */
package com.brivovia.apmsdk.log.impl;

import com.brivovia.apmsdk.framework.log.LogContext;
import com.brivovia.apmsdk.framework.log.LogFileUploader;
import com.brivovia.apmsdk.framework.log.utils.LogUtil;

/**
 * 顺序发送日志文件
 */
public class SerialLogFileUploader implements LogFileUploader {

    private final boolean mDeleteAfterUpload;


    public SerialLogFileUploader(boolean deleteAfterUpload) {
        mDeleteAfterUpload = deleteAfterUpload;
    }

    @Override
    public void upload(final String path) {
        LogContext.NETWORK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.uploadLogFile(path, mDeleteAfterUpload);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }
}

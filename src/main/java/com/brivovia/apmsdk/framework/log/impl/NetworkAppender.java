/*
 * Formats each event into a payload and posts it to Prefs.LOG_SERVER, either on a static executor
 * shared by all instances through append, or on the caller's thread through appendSync.
 */
package com.brivovia.apmsdk.framework.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.framework.common.Prefs;
import com.brivovia.apmsdk.framework.common.utils.LogUploadUtil;
import com.brivovia.apmsdk.framework.log.LogContext;
import com.brivovia.apmsdk.framework.log.LogEvent;

import java.util.concurrent.Executor;

public class NetworkAppender extends FormatterAppender {
    /**
     * Static; setExecutor replaces it for every NetworkAppender.
     */
    static Executor sNetworkExecutor = LogContext.NETWORK_EXECUTOR;

    static void setExecutor(Executor executor) {
        sNetworkExecutor = executor;
    }

    @Override
    protected String formatLog(LogContext context, LogEvent event) {
        // An empty result makes appendSync skip the post, so an appender without a formatter sends
        // nothing.
        if (mFormatter == null) {
            return "";
        }
        return mFormatter.format(context, event);
    }

    @Override
    public void append(final LogContext context, final LogEvent event) {
        sNetworkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                appendSync(context, event);
            }
        });
    }

    @Override
    public void appendSync(LogContext context, LogEvent event) {
        String content = formatLog(context, event);
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // Only Exception is caught; the failure is printed and the event is not retried.
        try {
            LogUploadUtil.postLogToRemoteServerByBatch(Prefs.LOG_SERVER, content);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

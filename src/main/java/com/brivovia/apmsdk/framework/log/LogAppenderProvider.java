package com.brivovia.apmsdk.framework.log;

import com.brivovia.apmsdk.framework.log.impl.FileAppender;
import com.brivovia.apmsdk.framework.log.impl.FormatterAppender;
import com.brivovia.apmsdk.framework.log.impl.LogcatAppender;
import com.brivovia.apmsdk.framework.log.impl.NetworkAppender;
import com.brivovia.apmsdk.framework.log.impl.UploadFilter;
import com.brivovia.apmsdk.framework.log.utils.LogUtil;
import com.brivovia.apmsdk.log.impl.SerialLogFileUploader;

/**
 * Chooses where an event goes. Every event is mirrored to logcat. Debug and info text stay there;
 * marks are posted to the log server at once; everything else is written to the log file of its
 * type (sys, stat, fatal, anr), posted directly only when there is no room for files.
 */
public class LogAppenderProvider {

    /** A file is uploaded once it holds this many records, or at once for an upload event. */
    static final int UPLOAD_RECORD_COUNT = 20;

    private static final UploadFilter UPLOAD_NOW = new UploadFilter() {
        @Override
        public boolean filter(String filePath) {
            return true;
        }
    };

    private static final UploadFilter UPLOAD_WHEN_FULL = new UploadFilter() {
        @Override
        public boolean filter(String filePath) {
            return LogUtil.getLogCount(filePath) >= UPLOAD_RECORD_COUNT;
        }
    };

    private final LogFormatterProvider mFormatters = new LogFormatterProvider();
    private final LogFileUploader mUploader = new SerialLogFileUploader(true);

    public LogAppender get(LogContext context, LogEvent event) {
        LogcatAppender logcat = new LogcatAppender();
        int type = event.getLogType();
        if (type == 1 && event.getLogLevel() < 3) {
            return logcat;
        }
        if (type == 3) {
            return new TeeAppender(logcat, new NetworkAppender());
        }
        NetworkAppender fallback = new NetworkAppender();
        fallback.setFormatter(mFormatters.get(type));
        FileAppender file = new FileAppender();
        file.setFileName(LogUtil.generateLogFileName(type));
        file.setFileUploader(mUploader);
        file.setNetworkAppender(fallback);
        file.setUploadFilter(event.isSync() ? UPLOAD_NOW : UPLOAD_WHEN_FULL);
        return new TeeAppender(logcat, file);
    }

    /**
     * Hands the formatter and each event to both appenders.
     */
    private static class TeeAppender extends FormatterAppender {
        private final LogAppender mFirst;
        private final LogAppender mSecond;

        TeeAppender(LogAppender first, LogAppender second) {
            mFirst = first;
            mSecond = second;
        }

        @Override
        public void setFormatter(LogFormatter formatter) {
            super.setFormatter(formatter);
            mFirst.setFormatter(formatter);
            mSecond.setFormatter(formatter);
        }

        @Override
        public void append(LogContext context, LogEvent event) {
            mFirst.append(context, event);
            mSecond.append(context, event);
        }

        @Override
        public void appendSync(LogContext context, LogEvent event) {
            mFirst.appendSync(context, event);
            mSecond.appendSync(context, event);
        }
    }
}

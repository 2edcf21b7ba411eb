package com.brivovia.apmsdk.framework.log.impl;

import com.brivovia.apmsdk.framework.log.LogAppender;
import com.brivovia.apmsdk.framework.log.LogContext;
import com.brivovia.apmsdk.framework.log.LogEvent;
import com.brivovia.apmsdk.framework.log.LogFormatter;

/**
 * An appender with a formatter and the record encoder.
 */
public abstract class FormatterAppender implements LogAppender {

    protected LogFormatter mFormatter;

    @Override
    public void setFormatter(LogFormatter formatter) {
        this.mFormatter = formatter;
    }

    protected String formatLog(LogContext context, LogEvent event) {
        return mFormatter.format(context, event);
    }

    protected String nativeEncodeLog(String log) {
        return LogContext.M9_LOG_ENCODER.nativeEncodeLog(log);
    }
}

package com.brivovia.apmsdk.framework.log;

/**
 * Writes events somewhere: logcat, a log file or the log server.
 */
public interface LogAppender {

    void setFormatter(LogFormatter formatter);

    /** May return before the event is written. */
    void append(LogContext context, LogEvent event);

    /** Writes the event on the caller's thread. */
    void appendSync(LogContext context, LogEvent event);
}

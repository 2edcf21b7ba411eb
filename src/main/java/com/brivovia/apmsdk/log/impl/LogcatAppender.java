/*
 * Writes each log event to Android logcat under a tag built from the event's tag and module,
 * picking the Log method from the event's level. Debug, info and action/status events print only
 * when the config's debug flag is on, while warn and error events print regardless. appendSync
 * just calls append, so both paths write on the caller's thread.
 */
package com.brivovia.apmsdk.log.impl;

import android.util.Log;

import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogEvent;

/**
 * 打印一些日志到logcat
 *
 */
public class LogcatAppender extends FormatterAppender {


    /**
     * 日志输出
     *
     * @param mContext
     * @param logEvent
     */
    @Override
    public void append(LogContext mContext, LogEvent logEvent) {
        boolean isDebug = mContext.getConfig().isDebug();

        // The tag joins tag and module with an underscore, so tag "pay" and module "net" give
        // "pay_net".
        String tag = logEvent.getTag() + "_" + logEvent.getModule();
        /**
         * 日志打印：1 debug, 2 info, 3 warn, 4 error, 5 action/status
         */
        switch (logEvent.getLogLevel()) {
            case 1:
                if (isDebug)
                    Log.d(tag, logEvent.getMsg() + ";gameID=" + logEvent.getGameId());
                break;
            // Warnings print only when the message is non-null.
            case 3:
                if (null != logEvent) {
                    if (null != logEvent.getMsg()) {
                        Log.w(tag, logEvent.getMsg());
                    }
                }
                break;
            case 4:
                // String.valueOf turns a null message into the text "null", so an error event
                // always produces a line.
                Log.e(tag, String.valueOf(logEvent.getMsg()));
                break;
            case 2:
                if (isDebug)
                    Log.i(tag, logEvent.getMsg());
                break;
            case 5:
                if (isDebug) {
                    // Level 5 prints only for log type 2 (action) or 3 (status); any other type
                    // prints nothing.
                    if (2 == logEvent.getLogType()) {
                        Log.d(tag, "action:" + logEvent.getMsg() + ";detail:"
                                + logEvent.getDetail() + ";gameID=" + logEvent.getGameId());
                    } else if (3 == logEvent.getLogType()) {
                        Log.d(tag, "status:" + logEvent.getStatus() + ";code:"
                                + logEvent.getCode() + ";msg:" + logEvent.getMsg() + ";duration:"
                                + logEvent.getDuration() + ";gameID=" + logEvent.getGameId());
                    }
                }
                break;

        }


    }

    @Override
    public void appendSync(LogContext context, LogEvent event) {
        append(context, event);
    }

}

/*
 * Prints log events to Android logcat under the event tag plus "_GPS", choosing the logcat
 * priority from the event's log level; most levels print only when the config is in debug mode.
 */
package com.brivovia.apmsdk.framework.log.impl;

import android.util.Log;

import com.brivovia.apmsdk.framework.log.LogContext;
import com.brivovia.apmsdk.framework.log.LogEvent;

public class LogcatAppender extends FormatterAppender {

    @Override
    public void append(LogContext context, LogEvent event) {
        boolean isDebug = context.getConfig().isDebug();

        String tag = event.getTag() + "_GPS";
        // Level 4 always prints and level 3 prints whenever the message is non-null; levels 1, 2
        // and 5 print only in debug mode, and any other level prints nothing.
        switch (event.getLogLevel()) {
            case 2:
                if (isDebug) {
                    Log.i(tag, event.getMsg());
                }
                break;
            case 3:
                if (event.getMsg() != null) {
                    Log.w(tag, event.getMsg());
                }
                break;
            case 4:
                // String.valueOf turns a null message into "null" instead of passing null to
                // Log.e.
                Log.e(tag, String.valueOf(event.getMsg()));
                break;
            case 5:
                if (isDebug) {
                    // Within level 5 only log types 3 and 2 print, each with its own field layout;
                    // other types print nothing.
                    if (3 == event.getLogType()) {
                        Log.d(tag, "status:" + event.getStatus() + ";code:" + event.getCode()
                                        + ";msg:" + event.getMsg() + ";duration:"
                                        + event.getDuration() + ";gameID=" + event.getGameId()
                        );
                    } else if (2 == event.getLogType()) {
                        Log.d(tag, "action:" + event.getMsg() + ";detail:" + event.getDetail() + ";gameID=" + event.getGameId());
                    }
                }
                break;
            case 1:
                if (isDebug) {
                    Log.d(tag, event.getMsg() + ";gameID=" + event.getGameId());
                }
                break;
        }
    }

    @Override
    public void appendSync(LogContext context, LogEvent event) {
        // append already runs on the caller's thread, so the synchronous variant just delegates.
        append(context, event);

    }
}

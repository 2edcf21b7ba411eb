package com.brivovia.apmsdk.framework.log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Turns one event, or the records of one log file, into the text posted to the log server.
 */
public interface LogFormatter {

    String format(LogContext context, LogEvent event);

    String format(LogContext context, JSONArray array) throws JSONException;
}

/*
 * Converts between epoch milliseconds and yyyy-MM-dd strings in the default time zone through one
 * shared SimpleDateFormat. Every method is synchronized because that formatter is not thread-safe.
 */
package com.torbenix.fenvevio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static synchronized long getCurrentTime() {
        long time = System.currentTimeMillis();
        try {
            // Formatting and then parsing drops the time of day, which gives the start of today; a
            // failure returns 0.
            return sDateFormat.parse(sDateFormat.format(new Date(time))).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static synchronized String getDateStr(long time) {
        return sDateFormat.format(new Date(time));
    }

    public static synchronized long getDateTime(String dateStr) {
        try {
            // Text after a matching date prefix is ignored, and unparseable text returns 0.
            return sDateFormat.parse(dateStr).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}

/*
 * Accepts files whose name-derived date is more than offsetDays before a reference date;
 * FileAppender uses it with the current date and 1 to pick logs for deletion when storage runs
 * low.
 */
package com.brivovia.apmsdk.framework.log.impl;

import com.brivovia.apmsdk.framework.log.utils.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

public class HistoryLogFileFilter implements FileFilter {
    private final static long SECOND_PER_DAY = 24 * 3600 * 1000;
    private final int mOffsetDays;
    private final Date mRelativeDate;

    public HistoryLogFileFilter(Date relativeDate, int offsetDays) {
        this.mRelativeDate = relativeDate;
        this.mOffsetDays = offsetDays;
    }

    @Override
    public boolean accept(File file) {
        return isHistoryLog(file.getName(), mRelativeDate, mOffsetDays);
    }

    static boolean isHistoryLog(String fileName, Date relativeDate, long offsetDays) {
        Date date = LogUtil.getDateFromFileName(fileName);
        if (date == null) {
            return false;
        }
        // Compares milliseconds, not whole days: with offset 1 a file 25 hours old passes while
        // one exactly 24 hours old does not; names without a parsable date never pass.
        return (relativeDate.getTime() - date.getTime()) > offsetDays * SECOND_PER_DAY;
    }
}

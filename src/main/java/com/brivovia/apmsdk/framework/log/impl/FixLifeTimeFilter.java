/*
 * Accepts files whose name carries a date more than a given number of whole days before a base
 * date.
 */
package com.brivovia.apmsdk.framework.log.impl;

import com.brivovia.apmsdk.framework.log.utils.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

public class FixLifeTimeFilter implements FileFilter {

    private int mMaxDays;
    private Date mBaseDate;

    public FixLifeTimeFilter(Date baseDate, int max) {
        this.mBaseDate = baseDate;
        this.mMaxDays = max;
    }

    @Override
    public boolean accept(File file) {
        return isFileValid(mBaseDate, file.getName(), mMaxDays);
    }

    static boolean isFileValid(Date baseTime, String fileName, int maxLifeDay) {
        Date date = LogUtil.getDateFromFileName(fileName);

        if (date == null) {
            return false;
        }

        // Integer division drops partial days: 2.9 days gives 2, so with maxLifeDay 2 a file is
        // accepted only once a full 3 days have passed; names without a parsable date are never
        // accepted.
        long diff = (baseTime.getTime() - date.getTime()) / 86400000L;
        return diff > maxLifeDay;
    }
}

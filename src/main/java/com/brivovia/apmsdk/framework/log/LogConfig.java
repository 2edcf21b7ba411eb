package com.brivovia.apmsdk.framework.log;

import android.content.Context;

import com.brivovia.apmsdk.framework.common.CommonVars;

public class LogConfig {

    /** Below this much free internal storage no log file is written. */
    private static final long INTERNAL_STORAGE_LIMIT = 5L * 1024 * 1024;
    /** Log files older than this many days are deleted at init. */
    private static final int MAX_STORAGE_DAYS = 7;

    private boolean mDebug;

    /**
     * Starts in the debug mode of the init Bundle (CommonVars.debugMode).
     */
    public LogConfig(Context context) {
        mDebug = CommonVars.debugMode;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public void setDebug(boolean debug) {
        this.mDebug = debug;
    }

    public long getInternalStorageLimit() {
        return INTERNAL_STORAGE_LIMIT;
    }

    public int getMaxStorageDays() {
        return MAX_STORAGE_DAYS;
    }
}

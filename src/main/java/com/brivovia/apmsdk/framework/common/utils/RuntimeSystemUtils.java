package com.brivovia.apmsdk.framework.common.utils;

import android.app.ActivityManager;
import android.content.Context;

public class RuntimeSystemUtils {

    /**
     * Free system memory, formatted like StorageUtil.formatSize, e.g. "1.50GB".
     */
    public static String getSysRamFreeMemSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return StorageUtil.formatSize(info.availMem);
    }
}

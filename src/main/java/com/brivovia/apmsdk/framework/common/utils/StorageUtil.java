package com.brivovia.apmsdk.framework.common.utils;

import android.content.Context;
import android.os.Environment;

import com.brivovia.apmsdk.framework.common.security.StreamUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

public class StorageUtil {

    /**
     * Bytes free for this app on the volume of its files folder (the data folder without a
     * context).
     */
    public static long getInternalStorageAvaliableSize(Context context) {
        File dir = context == null ? Environment.getDataDirectory() : context.getFilesDir();
        return dir.getUsableSpace();
    }

    /**
     * 512 gives "512B", 1536 gives "1.50KB", 5 * 1024 * 1024 gives "5.00MB".
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        if (size < 1024) {
            return size + units[0];
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * Total RAM from /proc/meminfo, formatted like formatSize, or "" when it cannot be read.
     */
    public static String getRamSize() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    String kb = line.replaceAll("[^0-9]", "");
                    return formatSize(Long.parseLong(kb) * 1024);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtil.close(reader);
        }
        return "";
    }
}

/*
 * Keeps service lifecycle markers in the "serviceMemory" SharedPreferences. setFirstTimeUsed
 * writes the current time and the app's first-install time only when no first-use value is stored,
 * so later calls leave both untouched. setServiceDestroyValue stores the given flag, compares it
 * with the previously stored one and mirrors it into GlobalVars.isServiceDestroy. Both methods
 * print exceptions instead of throwing them.
 */
package com.brivovia.payment.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivovia.apmsdk.framework.common.compat.SharedPreferencesCompat;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 对 Service 的生命周期进行记录的工具类
 */
public class ServiceRecorderUtil {
    private static String TAG = "ServiceRecorderUtil";

    /**
     * 设置改插件的第一次运行时间
     */
    public static void setFirstTimeUsed(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("serviceMemory", 0);
            String initF = sp.getString("firstTimeUsed", "");
            if (initF == null || "".equalsIgnoreCase(initF)) {
                // SimpleDateFormat uses the device's default locale and time zone, so the stored
                // text depends on them.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String firstInitTime = sdf.format(new Date());
                String firstInstallTime = AppInfoUtil.getFirstInstallTime(context);

                SharedPreferences.Editor et = sp.edit();
                et.putString("firstTimeUsed", firstInitTime);
                et.putString("firstInstallTime", firstInstallTime);
                SharedPreferencesCompat.commit(et);

                Logs.w(TAG, "firstInstallTime:" + firstInstallTime + " --> firstInitTime:" + firstInitTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized on the class, so two threads in this process cannot interleave the read,
     * compare and write of the stored flag.
     */
    public static synchronized void setServiceDestroyValue(Context context, boolean isServiceDestroy) {
        SharedPreferences sp = context.getSharedPreferences("serviceMemory", 0);
        try {
            // Defaults to true when nothing was ever written, so the very first call with false
            // does not trigger the error log.
            boolean lastFlag = sp.getBoolean("GlobalVars.isServiceDestroyNormal", true);
            SharedPreferences.Editor et = sp.edit();
            et.putBoolean("GlobalVars.isServiceDestroyNormal", isServiceDestroy);
            SharedPreferencesCompat.commit(et);
            Logs.d(TAG, "destroy flag:" + lastFlag);
            // Error code 6010 is logged only when false is stored on two calls in a row with no
            // true in between.
            if (isServiceDestroy == false && lastFlag == false) {
                Logs.e(TAG, "Service kill by others", 6010);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set outside the try, so the in-memory flag is updated even if reading or writing the
        // preferences threw.
        GlobalVars.isServiceDestroy = isServiceDestroy;
    }
}

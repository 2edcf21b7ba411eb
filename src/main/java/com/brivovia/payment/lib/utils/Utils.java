/*
 * Collects independent static helpers for network and SIM state, the host app's version code,
 * closing streams and deleting files, checks of running tasks for the SDK activity, a digit-string
 * decoder, and turning a Bundle into a JSON string for statistics. Several methods catch
 * exceptions and return a fallback; the task checks, the decoder and the storage check do not. The
 * only shared state is the constant decoding key and the filterLogKeys list read by
 * formatBundleForStat.
 */
package com.brivovia.payment.lib.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.Closeable;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static final String UTF_8 = "UTF-8";

    private static final String U1_LOCAL_KEY = "";

    private static final int SCREEN_WIDTH_480 = 480;

    private static final String TAG = "Utils";

    /**
     * Keys left out of the JSON built by formatBundleForStat, "public_key" and "private_key" among
     * them.
     */
    private static ArrayList<String> filterLogKeys = new ArrayList<String>() {
        {
            add("");
            add("");
            add("");
            add("");
            add("public_key");
            add("private_key");
        }
    };

    /**
     * Returns "unknown" when there is no ConnectivityManager, no active network, no extra info, or
     * an exception. For Wi-Fi it returns the type name, and otherwise the active network's extra
     * info, which for mobile data is the APN name.
     */
    public static String getApnName(Context mContext) {
        String strApnName = "unknown";
        try {
            ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return strApnName;
            } else {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info == null) {
                    return strApnName;
                }
                if (info.getTypeName().equalsIgnoreCase("Wifi")) {
                    return info.getTypeName();
                } else if (info.getTypeName().equalsIgnoreCase("")) {
                    return info.getTypeName();
                }
                strApnName = info.getExtraInfo();
                if (strApnName == null) {
                    strApnName = "unknown";
                }
            }
        } catch (Exception e) {
            return strApnName;
        }
        return strApnName;
    }

    public static boolean isSimWorking(Context context) {
        try {
            // 判断sim卡的状态
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int state = telManager.getSimState();
            // Only SIM_STATE_READY counts; absent, locked or unknown states, and any exception,
            // give false.
            if (state == TelephonyManager.SIM_STATE_READY) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getHostAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // 0 is returned when the package lookup fails.
            return 0;
        }
    }

    public static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first: children are removed before their directory because File.delete does
     * not remove a non-empty directory.
     */
    public static void delete(String fullFilename) {
        if (fullFilename != null) {
            File mFile = new File(fullFilename);
            if (mFile.exists()) {
                if (mFile.isDirectory()) {
                    File files[] = mFile.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        delete(files[i].toString());
                    }
                }
                mFile.delete();
            }
        }
    }

    /**
     * 根据分辨率调整的测量值
     * 
     * @param widthPixels
     *            int
     * @param heightPixels
     *            int
     * @return int
     */
    public static int countIntByScreen(int widthPixels, int heightPixels) {
        // Integer arithmetic, so the result is truncated: 720 x 1280 gives 921600 / 480 = 1920.
        return widthPixels * heightPixels / SCREEN_WIDTH_480;
    }

    /**
     * Expects a non-null string of decimal digits read in groups of four; each group is parsed to
     * an int and becomes one output character. Any trailing digits past the last full group are
     * ignored, so a 10-digit input yields 2 characters. A group that is not a number throws
     * NumberFormatException.
     */
    public static String U1Decrypt(String U1Str) {
        String retStr = "";
        char[] parseCharArray = new char[U1Str.length() / 4];
        // each 4-digit group is XORed with the cycling local key
        for (int i = 0, j = 0; i < U1Str.length() / 4; i++, j++) {
            // The key index restarts at 0 after 16 positions, so only key positions 0 to 15 are
            // ever read.
            if (j == 16) {
                j = 0;
            }
            char curCha = U1_LOCAL_KEY.charAt(j);
            int curInt = Integer.parseInt(U1Str.substring(i * 4, i * 4 + 4));
            parseCharArray[i] = (char) ((char) curInt ^ curCha);
        }
        for (int i = 0; i < U1Str.length() / 4; i++) {
            retStr += parseCharArray[i];
        }
        return retStr;
    }

    public static boolean isSDKActivity(Context mContext) {
        String mainActivity = "com.brivovia.payment.sdk.SDKActivity";
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the most recent task and compares its top activity's class name, ignoring
        // case, with the SDK activity. On newer platform versions getRunningTasks returns only the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        ComponentName cn = rti.get(0).topActivity;
        String temp = cn.getClassName();
        if (temp.equalsIgnoreCase(mainActivity)) {
            return true;
        }
        return false;
    }

    public static boolean isSDKActivityBackground(Context mContext) {
        String mainActivity = "com.brivovia.payment.sdk.SDKActivity";
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks up to 20 recent tasks and returns true if the SDK activity tops any of them,
        // including the one in front.
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(20);
        for (int i = 0; i < rti.size(); i++) {
            ComponentName cn = rti.get(i).topActivity;
            String temp = cn.getClassName();
            if (temp.equalsIgnoreCase(mainActivity)) {
                return true;
            }
        }
        return false;
    }

    public static boolean sdCardMounted() {
        String state = Environment.getExternalStorageState();
        // True only for MEDIA_MOUNTED; a read-only mount reports a different state and gives
        // false.
        if (state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return true;
        }
        return false;
    }

    /**
     * Returns "" for a null bundle and "{}" for an empty one. Each key not in filterLogKeys maps
     * to its value's toString, URL-encoded, so "a b&c" becomes "a+b%26c"; a null value is stored
     * as the text "null". If put throws, the keys added so far are kept and the rest are skipped.
     */
    public static String formatBundleForStat(Bundle b) {
        if (b == null) {
            return "";
        }
        Iterator<String> it = b.keySet().iterator();
        JSONObject jsObj = new JSONObject();
        try {
            while (it.hasNext()) {
                String key = it.next();
                Object value = b.get(key);
                if (!filterLogKeys.contains(key)) {
                    jsObj.put(key, value == null ? "null" : URLEncoder.encode(value.toString()));
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return jsObj.toString();

    }

}

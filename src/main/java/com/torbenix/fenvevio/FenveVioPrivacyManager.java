/*
 * Gates reads of device identifiers, network details, usage data and similar values behind the
 * user's agreement state and, for many of them, a runtime permission check, so callers go through
 * these static wrappers instead of calling the platform directly. Many getters follow one pattern:
 * return a filled static cache, otherwise check agreement, permission and a null source, then call
 * the platform inside try/finally and cache the result, turning null or a failure into an empty
 * sentinel. Other wrappers hand the receiver, the method name and the arguments to an
 * AOPPrivacyAPICallController, one instance per API signature. prepareBeforeAgreement turns off
 * upload in any UTDevice class it finds by reflection and registers a listener that reports
 * foreground and background changes to AOPPrivacyRulesChecker.
 */
package com.torbenix.fenvevio;

import android.Manifest;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torbenix.fenvevio.privacy.AOPPrivacyAPICallController;
import com.torbenix.fenvevio.privacy.AOPPrivacyRulesChecker;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.privacy.AgreementCheck;
import com.torbenix.ut.device.UTDevice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 隐私管理总入口
 */
public class FenveVioPrivacyManager {

    /**
     * Cached cell location; null means not yet read, and a read that fails or gives null stores
     * CellLocation.getEmpty(), so the platform call runs at most once while the class is loaded.
     */
    private static CellLocation cellLocation;
    /**
     * Cached result of UTDevice.getUtdid; a null or empty value counts as not cached, so getUtdid
     * asks again on the next call.
     */
    private static String sCachedUtdid;

    /**
     * Caches for the getters below: null means no platform read has happened yet, while an empty
     * string, 0 or an empty list means a read was tried and gave nothing; once filled, later calls
     * return the cached value before any agreement or permission check.
     */
    private static String deviceId;
    private static String imei;
    private static String meid;
    private static String androidId;
    private static String subscriberId;
    private static String ssid;
    private static String macAddress;
    /**
     * Boxed so that null can mark "not yet read"; a real address of 0 and a failed read both end
     * up cached as 0.
     */
    private static Integer ipAddress;
    /**
     * An empty array marks a finished read with no address; getHardwareAddress maps it back to
     * null for callers.
     */
    private static byte[] hardwareAddress;
    /**
     * Filled only on the agreed path of getSerial; the early Build.SERIAL returns leave it null,
     * so the next call checks again.
     */
    private static String sSerial;
    /**
     * Holds the first list that queryUsageStats got; later calls receive it whatever interval and
     * time range they pass.
     */
    private static List<UsageStats> usageStatsList;

    private static String TAG = "FenveVioPrivacyManager";
    //包名前缀，与".ut.device.UTDevice"拼接得到要关闭上传的类名
    private static final String[] UTDID_PACKAGES = new String[] {
            "com.torbenix",
            "cn.melbenex.sdk",
            "cn.gosdk",
            "com"
    };

    /**
     * Each prefix is tried on its own: a missing class or method only logs a warning and the loop
     * moves on, so any subset of the UTDevice classes may be present and the listener is
     * registered after the whole loop.
     */
    public static void prepareBeforeAgreement() {
        LogUtil.d(TAG, "prepareBeforeAgreement begin");
        for (String prefix : UTDID_PACKAGES) {

            // For example, the prefix "com.torbenix" gives "com.torbenix.ut.device.UTDevice".
            String className = prefix + ".ut.device.UTDevice";
            try {
                // Class.forName(String) also initializes the class, so its static initializers run
                // here if they have not run already.
                Class utDeviceCls = Class.forName(className);
                Method enableUpload = utDeviceCls.getDeclaredMethod("enableUpload", boolean.class);
                // enableUpload is called as a static method, hence the null receiver; false is
                // boxed to match the boolean parameter.
                enableUpload.invoke(null, false);
                LogUtil.d(TAG, "enableUpload false for class succ:" + className);
            } catch (ClassNotFoundException e) {
                LogUtil.w(TAG, "UTDevice enableUpload failed ClassNotFoundException:" + e.getMessage());
            } catch (NoSuchMethodException e) {
                LogUtil.w(TAG, "UTDevice enableUpload failed NoSuchMethodException:" + e.getMessage());
            } catch (IllegalAccessException e) {
                LogUtil.w(TAG, "UTDevice enableUpload failed IllegalAccessException:" + e.getMessage());
            } catch (InvocationTargetException e) {
                LogUtil.w(TAG, "UTDevice enableUpload failed InvocationTargetException:" + e.getMessage());
            }
        }
        // The listener field is set during static initialization of this class, which finishes
        // before any static method can run, so it is not null when registered here.
        CoverageChecker.registerCoverageListener(sAopOnAppCoverageListner);
    }

    /**
     * 获取deviceID
     *
     * @param telephonyManager
     * @return
     */
    public static String getDeviceId(TelephonyManager telephonyManager) {
        // A cached value, even an empty one, is returned before the agreement and permission
        // checks, so after the first full read those checks are skipped.
        if (deviceId != null) {
            return deviceId;
        }

        // The refusal paths return an empty string without caching it, so a call made after
        // agreement or a permission grant still reaches the platform.
        if (!AgreementCheck.hasAgreed(FenveVioApplicationHelper.appCtx)) {
            LogUtil.w(TAG, "getDeviceId return empty, NO agreement");
            return "";
        }

        if (!EjoyPermissionHelper.checkPermission(FenveVioApplicationHelper.appCtx, Manifest.permission.READ_PHONE_STATE)) {
            LogUtil.w(TAG, "getDeviceId return empty, NO android.permission.READ_PHONE_STATE");
            return "";
        }
        if (telephonyManager == null) {
            LogUtil.w(TAG, "getDeviceId return empty, telephonyManager is null");
            return "";
        }
        // An exception from the platform call is logged and swallowed; the finally then stores an
        // empty string, so a failed read is cached and never retried.
        try {
            deviceId = telephonyManager.getDeviceId();
            telephonyManager.getPhoneType();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            deviceId = deviceId == null ? "" : deviceId;
        }
        return deviceId;
    }

    /**
     * 获取IMEI
     *
     * @param telephonyManager
     * @return
     */
    public static String getImei(TelephonyManager telephonyManager) {
        if (imei != null) {
            return imei;
        }

        if (!AgreementCheck.hasAgreed(FenveVioApplicationHelper.appCtx)) {
            LogUtil.w(TAG, "getImei return empty, NO agreement");
            return "";
        }

        if (!EjoyPermissionHelper.checkPermission(FenveVioApplicationHelper.appCtx, Manifest.permission.READ_PHONE_STATE)) {
            LogUtil.w(TAG, "getImei return empty, NO android.permission.READ_PHONE_STATE");
            return "";
        }
        if (telephonyManager == null) {
            LogUtil.w(TAG, "getImei return empty, telephonyManager is null");
            return "";
        }
        // Example: if getImei throws, imei stays null, the finally turns it into an empty string,
        // and that string is returned now and on every later call.
        try {
            imei = telephonyManager.getImei();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (imei == null) {
                imei = "";
            }
        }
        return imei;
    }

    /**
     * 获取meid
     *
     * @param telephonyManager
     * @return
     */
    public static String getMeid(TelephonyManager telephonyManager) {
        if (meid != null) {
            return meid;
        }

        if (!AgreementCheck.hasAgreed(FenveVioApplicationHelper.appCtx)) {
            LogUtil.w(TAG, "getMeid return empty, NO agreement");
            return "";
        }

        if (!EjoyPermissionHelper.checkPermission(FenveVioApplicationHelper.appCtx, Manifest.permission.READ_PHONE_STATE)) {
            LogUtil.w(TAG, "getMeid return empty, NO android.permission.READ_PHONE_STATE");
            return "";
        }
        if (telephonyManager == null) {
            LogUtil.w(TAG, "getMeid return empty, telephonyManager is null");
            return "";
        }
        try {
            // A null result here is cached as an empty string by the finally, so callers of
            // getMeid get an empty string rather than null once a read has run.
            meid = telephonyManager.getMeid();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (meid == null) {
                meid = "";
            }
        }
        return meid;
    }

    /**
     * 获取subscriberId
     *
     * @param telephonyManager
     * @return
     */
    public static String getSubscriberId(TelephonyManager telephonyManager) {
        if (subscriberId != null) {
            return subscriberId;
        }

        if (!AgreementCheck.hasAgreed(FenveVioApplicationHelper.appCtx)) {
            LogUtil.w(TAG, "getSubscriberId return empty, NO agreement");
            return "";
        }

        if (!EjoyPermissionHelper.checkPermission(FenveVioApplicationHelper.appCtx, Manifest.permission.READ_PHONE_STATE)) {
            LogUtil.w(TAG, "getSubscriberId return empty, NO android.permission.READ_PHONE_STATE");
            return "";
        }
        if (telephonyManager == null) {
            LogUtil.w(TAG, "getSubscriberId return empty, telephonyManager is null");
            return "";
        }
        // The same READ_PHONE_STATE check gates getDeviceId, getImei and getMeid, so all four
        // telephony getters are refused or allowed together.
        try {
            subscriberId = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (subscriberId == null) {
                subscriberId = "";
            }
        }
        return subscriberId;
    }

    /**
     * 返回设备当前位置。
     * 需要 ACCESS_FINE_LOCATION 权限，获取失败时返回空的 CellLocation。
     * @param telephonyManager
     * @return
     */
    public static CellLocation getCellLocation(TelephonyManager telephonyManager) {
        // Unlike the string getters, the refusal paths return null, while a completed read that
        // fails or gives null caches CellLocation.getEmpty(); callers have to handle both null and
        // the empty object.
        if (cellLocation != null) {
            return cellLocation;
        }

        if (!AgreementCheck.hasAgreed(FenveVioApplicationHelper.appCtx)) {
            LogUtil.w(TAG, "getCellLocation return empty, NO agreement");
            return null;
        }

        if (!EjoyPermissionHelper.checkPermission(FenveVioApplicationHelper.appCtx, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LogUtil.w(TAG, "getCellLocation return empty, NO android.permission.ACCESS_FINE_LOCATION");
            return null;
        }
        if (telephonyManager == null) {
            LogUtil.w(TAG, "getCellLocation return empty, telephonyManager is null");
            return null;
        }
        try {
            cellLocation = telephonyManager.getCellLocation();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (cellLocation == null) {
                cellLocation = CellLocation.getEmpty(); //返回空对象
            }
        }
        return cellLocation;
    }

    /**
     * 返回当前连接的接入点名称。
     * @return
     */
    public static String getSSID(WifiInfo wifiInfo) {
        if (ssid != null) {
            return ssid;
        }

        if (!AgreementCheck.hasAgreed(FenveVioApplicationHelper.appCtx)) {
            LogUtil.w(TAG, "getSSID return empty, NO agreement");
            return "";
        }

        // getSSID, getMacAddress, getIpAddress and getHardwareAddress all gate on the INTERNET
        // permission in this class.
        if (!EjoyPermissionHelper.checkPermission(FenveVioApplicationHelper.appCtx, Manifest.permission.INTERNET)) {
            LogUtil.w(TAG, "getSSID return empty, NO android.permission.INTERNET");
            return "";
        }
        if (wifiInfo == null) {
            LogUtil.w(TAG, "getSSID return empty, wifiInfo is null");
            return "";
        }
        try {
            // The first SSID read is cached for the life of the class, so after the device joins
            // another network this getter still returns the earlier name.
            ssid = wifiInfo.getSSID();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (ssid == null) {
                ssid = "";
            }
        }
        return ssid;
    }

    /**
     * Follows the getSSID pattern: the first MAC read, or an empty string if it failed, is kept
     * and returned on every later call.
     */
    public static String getMacAddress(WifiInfo wifiInfo) {
        if (macAddress != null) {
            return macAddress;
        }

        if (!AgreementCheck.hasAgreed(FenveVioApplicationHelper.appCtx)) {
            LogUtil.w(TAG, "getMacAddress return empty, NO agreement");
            return "";
        }

        if (!EjoyPermissionHelper.checkPermission(FenveVioApplicationHelper.appCtx, Manifest.permission.INTERNET)) {
            LogUtil.w(TAG, "getMacAddress return empty, NO android.permission.INTERNET");
            return "";
        }
        if (wifiInfo == null) {
            LogUtil.w(TAG, "getMacAddress return empty, wifiInfo is null");
            return "";
        }
        try {
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (macAddress == null) {
                macAddress = "";
            }
        }
        return macAddress;
    }

    /**
     * The return type is int, so the refusal paths use 0 and the cached Integer is unboxed on
     * return.
     */
    public static int getIpAddress(WifiInfo wifiInfo) {
        if (ipAddress != null) {
            return ipAddress;
        }

        if (!AgreementCheck.hasAgreed(FenveVioApplicationHelper.appCtx)) {
            LogUtil.w(TAG, "getIpAddress return empty, NO agreement");
            return 0;
        }

        if (!EjoyPermissionHelper.checkPermission(FenveVioApplicationHelper.appCtx, Manifest.permission.INTERNET)) {
            LogUtil.w(TAG, "getIpAddress return empty, NO android.permission.INTERNET");
            return 0;
        }
        if (wifiInfo == null) {
            LogUtil.w(TAG, "getIpAddress return empty, wifiInfo is null");
            return 0;
        }
        try {
            ipAddress = wifiInfo.getIpAddress();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            // getIpAddress returns a primitive, so after autoboxing the field can only still be
            // null here if the call threw.
            if (ipAddress == null) {
                ipAddress = 0;
            }
        }
        return ipAddress;
    }

    /**
     * Uses an empty array as a sentinel so that an interface with no hardware address is not asked
     * again, while callers still receive null for "no address".
     */
    public static byte[] getHardwareAddress(NetworkInterface networkInterface) {
        if (hardwareAddress != null) {
            return hardwareAddress.length == 0 ? null : hardwareAddress;//空数组表示已获取过但无结果
        }

        if (!AgreementCheck.hasAgreed(FenveVioApplicationHelper.appCtx)) {
            LogUtil.w(TAG, "getHardwareAddress return empty, NO agreement");
            return null;
        }

        if (!EjoyPermissionHelper.checkPermission(FenveVioApplicationHelper.appCtx, Manifest.permission.INTERNET)) {
            LogUtil.w(TAG, "getHardwareAddress return empty, NO android.permission.INTERNET");
            return null;
        }
        if (networkInterface == null) {
            LogUtil.w(TAG, "getHardwareAddress return empty, wifiInfo is null");
            return null;
        }
        // Example: if the interface returns null, the field becomes a length-0 array, the check
        // below returns null, and the next call takes the length-0 branch at the top and returns
        // null without touching the interface.
        try {
            hardwareAddress = networkInterface.getHardwareAddress();
            if (hardwareAddress == null) {
                hardwareAddress = new byte[0];//缓存空数组，避免重复获取
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            hardwareAddress = new byte[0];//异常时也缓存空数组
        } finally {
            if (hardwareAddress == null) {
                hardwareAddress = new byte[0];
            }
        }

        if (hardwareAddress.length == 0) {
            return null;
        }

        return hardwareAddress;
    }

    /**
     * Refusal paths return null rather than an empty list, while a completed query that fails or
     * gives null is cached as an empty list.
     */
    public static List<UsageStats> queryUsageStats(UsageStatsManager usageStatsManager, int intervalType, long beginTime, long endTime) {
        if (usageStatsList != null) {
            return usageStatsList;
        }

        if (!AgreementCheck.hasAgreed(FenveVioApplicationHelper.appCtx)) {
            LogUtil.w(TAG, "queryUsageStats return empty, NO agreement");
            return null;
        }

        if (!EjoyPermissionHelper.checkPermission(FenveVioApplicationHelper.appCtx, Manifest.permission.PACKAGE_USAGE_STATS)) {
            LogUtil.w(TAG, "queryUsageStats return empty, NO android.permission.PACKAGE_USAGE_STATS");
            return null;
        }
        if (usageStatsManager == null) {
            LogUtil.w(TAG, "queryUsageStats return empty, wifiInfo is null");
            return null;
        }
        try {
            usageStatsList = usageStatsManager.queryUsageStats(intervalType, beginTime, endTime);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (usageStatsList == null) {
                // Collections.EMPTY_LIST is the shared immutable empty list, so adding to the
                // returned list throws UnsupportedOperationException after a failed or null query.
                usageStatsList = Collections.EMPTY_LIST;
            }
        }
        return usageStatsList;
    }

    /**
     * Checks agreement on every call and caches nothing, so each agreed call reads the clipboard
     * afresh.
     */
    public static ClipData getPrimaryClip(ClipboardManager clipboardManager) {
        if (!AgreementCheck.hasAgreed(FenveVioApplicationHelper.appCtx)) {
            LogUtil.w(TAG, "getPrimaryClip return empty, NO agreement");
            return null;
        }
        return clipboardManager.getPrimaryClip();
    }

    /**
     * Each wrapped API gets its own controller instance, typed to that API's return type.
     */
    private static AOPPrivacyAPICallController<List<ActivityManager.RunningAppProcessInfo>> sAOPgetRunningAppProcesses =
            new AOPPrivacyAPICallController<List<ActivityManager.RunningAppProcessInfo>>();

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager activityManager) {
        // getResult takes a first argument that differs per wrapper (null here, an empty list or
        // empty string elsewhere), then the receiver, the method name as a string and the call's
        // own arguments.
        return sAOPgetRunningAppProcesses.getResult(null, activityManager, "getRunningAppProcesses");
    }

    /**
     * Agreement is checked before the cache, unlike the getters above; before agreement, and from
     * Android O without READ_PHONE_STATE, Build.SERIAL is returned without caching, so a later
     * call can still take the getSerial path.
     */
    public static String getSerial() {
        if (!AgreementCheck.hasAgreed(FenveVioApplicationHelper.appCtx)) {
            LogUtil.w(TAG, "getResult return empty, NO agreement");
            return Build.SERIAL;
        }
        if (sSerial != null) {
            return sSerial;
        }
        // From Android O, Build.getSerial requires READ_PHONE_STATE; below O only the Build.SERIAL
        // field is read, and that value is cached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!EjoyPermissionHelper.checkPermission(FenveVioApplicationHelper.appCtx, Manifest.permission.READ_PHONE_STATE)) {
                return Build.SERIAL;
            } else {
                try {
                    sSerial = Build.getSerial();
                } catch (Throwable e) {
                    LogUtil.e(TAG, "getSerial failed:" + e.getMessage());
                    sSerial = Build.SERIAL;
                }
            }
        } else {
            sSerial = Build.SERIAL;
        }
        return sSerial;
    }

    /**
     * 返回与提供的Intent 匹配的Activity
     *
     * @param packageManager
     * @param intent
     * @param flags
     * @return
     */
    private static AOPPrivacyAPICallController<List<ResolveInfo>> sQueryIntentActivitiesProcesses =
            new AOPPrivacyAPICallController<List<ResolveInfo>>();

    /**
     * intent and flags are forwarded in the order of PackageManager.queryIntentActivities(Intent,
     * int), the method named by the string.
     */
    public static List<ResolveInfo> queryIntentActivities(PackageManager packageManager, Intent intent, int flags) {
        return sQueryIntentActivitiesProcesses.getResult(new ArrayList<ResolveInfo>(), packageManager, "queryIntentActivities", intent, flags);
    }

    /**
     * 返回启动用的Intent对象
     *
     * @param packageManager
     * @param packageName
     * @return
     */
    private static AOPPrivacyAPICallController<Intent> sGetLaunchIntentForPackageProcesses =
            new AOPPrivacyAPICallController<Intent>();

    public static Intent getLaunchIntentForPackage(PackageManager packageManager, String packageName) {
        return sGetLaunchIntentForPackageProcesses.getResult(
                null, packageManager, "getLaunchIntentForPackage", packageName);
    }

    /**
     * 返回系统上安装的所有应用程序包列表
     *
     * @param packageManager
     * @param flags
     * @return
     */
    private static AOPPrivacyAPICallController<List<ApplicationInfo>> sGetInstalledApplicationsProcesses =
            new AOPPrivacyAPICallController<List<ApplicationInfo>>();

    /**
     * flags are forwarded unchanged; as with queryIntentActivities, the first argument is a new
     * empty list.
     */
    public static List<ApplicationInfo> getInstalledApplications(PackageManager packageManager, int flags) {
        return sGetInstalledApplicationsProcesses.getResult(
                new ArrayList<ApplicationInfo>(), packageManager, "getInstalledApplications", flags);
    }

    /**
     * 获取当前已连接的 Wi-Fi 网络的相关信息
     *
     * @param wifiManager
     * @return
     */
    private static AOPPrivacyAPICallController<WifiInfo> sGetConnectionInfoProcesses =
            new AOPPrivacyAPICallController<WifiInfo>();

    /**
     * The WifiInfo returned here is what getSSID, getMacAddress and getIpAddress accept; those
     * getters return empty values when given null.
     */
    public static WifiInfo getConnectionInfo(WifiManager wifiManager) {
        return sGetConnectionInfoProcesses.getResult(null, wifiManager, "getConnectionInfo");
    }

    /**
     * 返回指定类型的默认传感器。
     *
     * @param sensorManager
     * @param type
     * @return Sensor
     */
    private static AOPPrivacyAPICallController<Sensor> sGetDefaultSensorProcesses =
            new AOPPrivacyAPICallController<Sensor>();

    public static Sensor getDefaultSensor(SensorManager sensorManager, int type) {
        return sGetDefaultSensorProcesses.getResult(null, sensorManager, "getDefaultSensor", type);
    }

    /**
     * 返回指定类型的默认传感器。
     *
     * @param sensorManager
     * @param type
     * @param wakeUp
     * @return
     */
    private static AOPPrivacyAPICallController<Sensor> sGetDefaultSensorProcesses2 =
            new AOPPrivacyAPICallController<Sensor>();

    /**
     * The two getDefaultSensor overloads use separate controller instances, so one- and
     * two-argument calls never go through the same one.
     */
    public static Sensor getDefaultSensor(SensorManager sensorManager, int type, boolean wakeUp) {
        return sGetDefaultSensorProcesses2.getResult(null, sensorManager, "getDefaultSensor", type, wakeUp);
    }

    /**
     * 返回此地址的文本表示形式。
     *
     * @param inetAddress
     * @return
     */
    private static AOPPrivacyAPICallController<String> sGetIpHostAddressProcesses =
            new AOPPrivacyAPICallController<String>();

    public static String getHostAddress(InetAddress inetAddress) {
        // The first argument is an empty string here, matching the String return type.
        return sGetIpHostAddressProcesses.getResult("", inetAddress, "getHostAddress");
    }

    /**
     * 返回正在运行的任务的相关信息
     *
     * @param activityManager
     * @param maxNum
     * @return
     */
    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager activityManager, int maxNum) {
        // No cache and no permission check: agreement is checked on each call, and the refusal and
        // exception paths each return a new empty list instead of null.
        if (!AgreementCheck.hasAgreed(FenveVioApplicationHelper.appCtx)) {
            LogUtil.w(TAG, "getRunningTasks return empty, NO agreement");
            return new ArrayList<ActivityManager.RunningTaskInfo>();
        }
        if (activityManager == null) {
            LogUtil.w(TAG, "getRunningTasks return empty, activityManager is null");
            return new ArrayList<ActivityManager.RunningTaskInfo>();
        }
        try {
            return activityManager.getRunningTasks(maxNum);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            return new ArrayList<ActivityManager.RunningTaskInfo>();
        }
    }

    /**
     * 返回与调用方相应的包的最近任务
     *
     * @param activityManager
     * @param maxNum
     * @param flags
     * @return
     */
    public static List<ActivityManager.RecentTaskInfo> getRecentTasks(ActivityManager activityManager, int maxNum, int flags) {
        // Same shape as getRunningTasks; maxNum and flags reach the platform unchanged.
        if (!AgreementCheck.hasAgreed(FenveVioApplicationHelper.appCtx)) {
            LogUtil.w(TAG, "getRecentTasks return empty, NO agreement");
            return new ArrayList<ActivityManager.RecentTaskInfo>();
        }
        if (activityManager == null) {
            LogUtil.w(TAG, "getRecentTasks return empty, activityManager is null");
            return new ArrayList<ActivityManager.RecentTaskInfo>();
        }
        try {
            return activityManager.getRecentTasks(maxNum, flags);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            return new ArrayList<ActivityManager.RecentTaskInfo>();
        }
    }

    /**
     * Only the "android_id" key goes through agreement and caching; any other Settings.Secure key
     * is read directly on every call with no agreement check.
     */
    public static String getAndroidId(ContentResolver resolver, String name) {
        if (!"android_id".equals(name)) {
            return Settings.Secure.getString(resolver, name);
        }

        // The cache check comes after the key test, so the cached id is never returned for a
        // different key.
        if (androidId != null) {
            return androidId;
        }

        if (!AgreementCheck.hasAgreed(FenveVioApplicationHelper.appCtx)) {
            LogUtil.w(TAG, "Settings getString return empty, NO agreement");
            return "";
        }
        try {
            // Example: with agreement and a null result, androidId becomes an empty string, and
            // later calls for "android_id" return it without reading settings again.
            androidId = Settings.Secure.getString(resolver, name);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (androidId == null) {
                androidId = "";
            }
        }
        return androidId;
    }

    /**
     * Passes straight through with no agreement check or caching, as do getBSSID, getDhcpInfo and
     * getRssi below.
     */
    public static String getAddress(BluetoothAdapter bluetoothAdapter) {
        return bluetoothAdapter.getAddress();
    }

    public static String getBSSID(WifiInfo wifiInfo) {
        return wifiInfo.getBSSID();
    }

    public static DhcpInfo getDhcpInfo(WifiManager wifiManager) {
        return wifiManager.getDhcpInfo();
    }

    public static int getRssi(WifiInfo wifiInfo) {
        return wifiInfo.getRssi();
    }

    public static String getUtdid(Context ctx) {
        // Uses AgreementCheck.getInstance() rather than the static hasAgreed(Context) used
        // elsewhere, and checks before the cache, so no utdid is returned before agreement even if
        // one was cached.
        if (!AgreementCheck.getInstance().hasAgreed()) {
            LogUtil.w(TAG, "get utdid empty, before AgreementCheck");
            return "";
        }
        // TextUtils.isEmpty treats null and "" alike, so an empty result from UTDevice is not kept
        // as a cache hit and is fetched again next time.
        if (!TextUtils.isEmpty(sCachedUtdid)) {
            return sCachedUtdid;
        }
        sCachedUtdid = UTDevice.getUtdid(ctx);
        return sCachedUtdid;
    }

    /**
     * Created once with the class and registered by prepareBeforeAgreement; AOPPrivacyRulesChecker
     * receives only the two strings "background" and "foreground".
     */
    private static CoverageChecker.CoverageListener sAopOnAppCoverageListner = new CoverageChecker.CoverageListener() {
        // 同步应用前后台状态给隐私规则检查
        @Override
        public void onEnterBackground() {
            LogUtil.d(TAG, "sAopOnAppCoverageListner onEnterBackground");
            AOPPrivacyRulesChecker.setAppRunStatus("background");
        }

        @Override
        public void onEnterForeground() {
            LogUtil.d(TAG, "sAopOnAppCoverageListner onEnterForeground");
            AOPPrivacyRulesChecker.setAppRunStatus("foreground");
        }
    };
}

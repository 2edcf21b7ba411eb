/*
 * Gathers device, app, battery, network, locale and environment facts through static methods, for
 * callers such as the Lua bridge. Most getters cache in a static field, and a null, zero or empty
 * value there means "not read yet", so a later call reuses the first successful read and a failed
 * read is retried. Battery, power-save and content-size queries go through the current activity
 * held by FenveVio and fall back to fixed values when there is none. Content size can also be
 * measured asynchronously, with the result sent back through LuaCall under a callback id.
 * Environment checks are plain probes of files, system settings, classes and network interfaces.
 */
package com.torbenix.fenvevio.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.torbenix.fenvevio.EjoyPermissionHelper;
import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.grant.GrantManager;
import com.torbenix.fenvevio.utils.zipcomment.ZipPackInfoHelper;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.privacy.AgreementCheck;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";

    /**
     * The two S_XP_ paths are appended to S_SDCARD_PATH by judgeXposedInstalledByFile, and
     * S_XP_CLASS is loaded by judgeXposedInstalledByClass.
     */
    private static final String S_XP_PATH1 = "/.system/xposeDevice.txt";
    private static final String S_XP_PATH2 = "/Android/data/de.robv.android.xposed.installer";
    private static final String S_XP_CLASS = "de.robv.android.xposed.XposedHelpers";
    private static final String S_SDCARD_PATH = "/sdcard";
    /**
     * S_ANJIAN and S_JIANBING are appended to S_SDCARD_PATH in checkParamMod, which returns true
     * if either resulting path exists.
     */
    private static final String S_ANJIAN = "/MobileAnJian";
    private static final String S_JIANBING = "/jianbing";
    /**
     * Both package names are read by getSysInstallTime, which takes the later lastUpdateTime of
     * the two.
     */
    private static final String S_PACKAGE_PHONE = "com.android.phone";
    private static final String S_PACKAGE_BROWSER = "com.android.browser";

    /**
     * isQemu reports true as soon as any one of these paths exists.
     */
    private static String[] QEMU_FILES = new String[]{"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props"};

    /**
     * Return codes of getNetworkType: no usable network, Wi-Fi, mobile, or any other connection
     * type.
     */
    public static final int NET_TYPE_NOT_AVAILABLE = 0;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_MOBILE = 2;
    public static final int NET_TYPE_UNKNOWN = 3;

    /**
     * The fields below are lazy caches. A null or zero value means the value has not been read
     * yet, so a value that is genuinely zero is read again on every call.
     */
    private static String mAndroidId = null;
    private static String mImei = null;
    private static long mTotalMemory = 0;
    private static int mScreenWidth = 0;
    private static int mScreenHeight = 0;
    /**
     * Filled on the first call to getBatteryExtInfo with a current activity and reused after that.
     */
    public static BatteryManager mbatteryManager = null;
    private static float mDensity = 0;
    private static String mAppName;
    private static int mAppVersionCode;
    private static String mAppVersionName;
    private static long mBootTime;
    private static CpuUtil.CpuInfo mCpuInfo;

    /**
     * Boxed Boolean so that null can mean "not checked yet", separate from a cached false.
     */
    private static Boolean mQemu;
    private static long mAppInstallTime;
    private static String mUA;
    private static Boolean mXposedCheckResult;

    private static long mSysInstallTime;


    /**
     * Holds one battery snapshot. The no-arg constructor leaves level 100, scale 100 and status
     * full, and getBatteryInfo keeps those defaults for any field it fails to overwrite.
     */
    public static class BatteryInfo {
        public int level = 100;
        public int scale = 100;
        public int status = STATUS_BATTER_FULL;     //状态 {0-未知,1-未充电,2-充电中,3-充满}

        public float temperature = 0.0f; // 电池温度
        public float voltage = 0.0f; // 电池电压
        public float capacity = 0.0f; // 电池容量
        /**
         * As filled by getBatteryExtInfo, this is a fraction from 0 to 1 (80 percent becomes 0.8),
         * not a percentage.
         */
        public float rest_rate = 0.0f; // 剩余电量
        public float electricity = 0.0f; // 电流

        public boolean saveMode = false;    //是否为省电模式

        public static final int STATUS_BATTERY_UNKNOWN = 0;    //未知
        public static final int STATUS_BATTERY_NO_CHARGE = 1;   //未充电
        public static final int STATUS_BATTER_CHARGING = 2;     //充电中
        public static final int STATUS_BATTER_FULL = 3;         //充满

        public BatteryInfo(int level, int scale, int status) {
            this.level = level;
            this.scale = scale;
            this.status = status;
        }

        public BatteryInfo(){

        }

        public void configBatteryExtInfo(float temperature,
                                         float voltage,
                                         float capacity,
                                         float rest_rate,
                                         float electricity) {
            this.temperature = temperature;
            this.voltage = voltage;
            this.capacity = capacity;
            this.rest_rate = rest_rate;
            this.electricity = electricity;
        }

        /**
         * Serializes only level, scale, status and save_mode. The extended readings go through
         * convertExtInfoJsonObj. A JSONException is printed, and the object is returned with
         * whatever keys were already put.
         */
        public JSONObject convertJsonObj() {
            JSONObject jsb = new JSONObject();
            try {
                jsb.put("level", this.level);
                jsb.put("scale", this.scale);
                jsb.put("status", this.status);
                jsb.put("save_mode",this.saveMode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsb;
        }

        public JSONObject convertExtInfoJsonObj() {
            JSONObject jsb = new JSONObject();
            try {
                jsb.put("temperature", this.temperature);
                jsb.put("voltage", this.voltage);
                jsb.put("capacity", this.capacity);
                jsb.put("rest_rate", this.rest_rate);
                jsb.put("electricity", this.electricity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsb;
        }
    }

    /**
     * An empty string is cached when the setting is null, so the lookup is done only once per
     * process.
     */
    public static String getAndroidId(Context ctx) {
        if (mAndroidId == null) {
            mAndroidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (null == mAndroidId) {
                mAndroidId = "";
            }
        }

        return mAndroidId;
    }

    /**
     * The permission and agreement checks run before the cache check, so even after a cached IMEI,
     * losing either one makes this return "" again.
     */
    public static String getDeviceId(Context ctx) {
        if (!EjoyPermissionHelper.checkPermission(ctx, Manifest.permission.READ_PHONE_STATE)) {
            LogUtil.w(TAG, "getDeviceId return empty, NO android.permission.READ_PHONE_STATE");
            return "";
        }

        if (!AgreementCheck.hasAgreed(ctx)) {
            LogUtil.w(TAG, "getDeviceId return empty, NO Agreement");
            return "";
        }

        // Any exception from TelephonyManager is logged, and the finally block stores "" instead
        // of null, so a failed read is cached and not retried.
        if (mImei == null) {
            try {
                mImei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            } finally {
                if (null == mImei) {
                    mImei = "";
                }
            }
        }
        return mImei;
    }

    /**
     * Only total RAM is kept from MemoryInfo. If the read throws, the cache stays 0 and the next
     * call tries again.
     */
    public static long getTotalMemory(Context ctx) {
        if (mTotalMemory == 0) {
            try {
                ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                mTotalMemory = mi.totalMem;
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return mTotalMemory;
    }

    /**
     * Total bytes of the data partition, found as block size times block count, both as long. For
     * example, 4096-byte blocks times 15,000,000 blocks gives about 61 GB.
     */
    public static long getInternalStorageSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return blockSize * totalBlocks;
    }


    /**
     * The state must be MEDIA_MOUNTED and /sdcard must be writable. The two external-size getters
     * return 0 when either check fails.
     */
    private static boolean isSDCardMouted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File fpath = new File(S_SDCARD_PATH);
            if (fpath.canWrite()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses available blocks, the blocks an app can use, not free blocks, times the block size.
     */
    public static long getAvailableInternalStorageSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    public static long getExternalStorageSize() {
        if(!isSDCardMouted()){
            return 0;
        }
        StatFs stat = new StatFs(S_SDCARD_PATH);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return blockSize * totalBlocks;
    }

    public static long getAvailableExternalStorageSize() {
        if(!isSDCardMouted()){
            return 0;
        }
        StatFs stat = new StatFs(S_SDCARD_PATH);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    /**
     * Only the width is checked here. getScreenWidthHeight fills width and height together, so one
     * call caches both.
     */
    public static int getScreenWidth(Context ctx) {
        if (mScreenWidth == 0) {
            getScreenWidthHeight(ctx);
        }
        return mScreenWidth;
    }

    public static int getScreenHeight(Context ctx) {
        if (mScreenHeight == 0) {
            getScreenWidthHeight(ctx);
        }
        return mScreenHeight;
    }

    /**
     * Returns 0 when there is no usable activity or content view, and also before layout, when the
     * view itself reports 0.
     */
    public static int getContentWidth() {
        Pair<Integer, Integer> pair = getContentWidthHeight();
        if (pair == null) {
            return 0;
        }
        return pair.first;
    }

    public static int getContentHeight() {
        Pair<Integer, Integer> pair = getContentWidthHeight();
        if (pair == null) {
            return 0;
        }
        return pair.second;
    }

    /**
     * getRealMetrics includes system decorations such as the navigation bar, so these pixels can
     * be larger than the size getDisplay().getSize reports.
     */
    public static DisplayMetrics getPhysicalResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getRealMetrics(outMetrics);
        return outMetrics;
    }

    /**
     * Cached after the first read, so a later density change in configuration is not picked up.
     */
    public static float getDensity(Context ctx){
        if(mDensity == 0){
            mDensity = ctx.getResources().getDisplayMetrics().density;
        }
        return mDensity;
    }

    /**
     * Passing a null receiver to registerReceiver returns the last sticky ACTION_BATTERY_CHANGED
     * intent without registering anything. Status is read with BATTERY_STATUS_NOT_CHARGING as its
     * default, so a missing extra maps to STATUS_BATTERY_NO_CHARGE.
     */
    public static BatteryInfo getBatteryInfo(){
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Activity activity = FenveVio.getInstance().getCtx();
        if (activity != null) {
            Intent intent = activity.registerReceiver(null, intentFilter);
            BatteryInfo info = new BatteryInfo();
            try{
                info.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                info.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_NOT_CHARGING)){
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        info.status = BatteryInfo.STATUS_BATTERY_UNKNOWN;
                        break;
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        info.status = BatteryInfo.STATUS_BATTER_CHARGING;
                        break;
                    // Both the discharging and not-charging platform states become
                    // STATUS_BATTERY_NO_CHARGE. Any status code not listed keeps the constructor
                    // default, full.
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        info.status = BatteryInfo.STATUS_BATTERY_NO_CHARGE;
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        info.status = BatteryInfo.STATUS_BATTER_FULL;
                    break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            info.saveMode = isPowerSaveMode();
            return info;
        }
        // With no activity, level and scale are 0 and status is unknown, so a caller can tell this
        // fallback apart from a real reading.
        BatteryInfo info = new BatteryInfo();
        info.level = 0;
        info.scale = 0;
        info.status = BatteryInfo.STATUS_BATTERY_UNKNOWN;
        info.saveMode = isPowerSaveMode();
        return info;
    }

    /**
     * Returns false whenever FenveVio has no current activity.
     */
    public static boolean isPowerSaveMode(){
        Activity activity = FenveVio.getInstance().getCtx();
        boolean isSaveMode = false;
        if (activity != null) {
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            isSaveMode = powerManager.isPowerSaveMode();
        }
        return isSaveMode;
    }

    /**
     * An empty config object requests every reading. Otherwise only keys set to true in config are
     * read, and the rest stay 0. Level, scale and status are not read here and keep the
     * constructor defaults.
     */
    public static BatteryInfo getBatteryExtInfo(JSONObject config){
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Activity activity = FenveVio.getInstance().getCtx();
        if (activity != null) {
            BatteryInfo info = new BatteryInfo();
            info.configBatteryExtInfo(0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
            try {
                Intent intent = activity.registerReceiver(null, intentFilter);
                if(mbatteryManager == null)
                    mbatteryManager = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);


                boolean isGetAll = config.length() > 0 ? false : true;
                boolean isGetTemperature = isGetAll || config.optBoolean("temperature", false);
                boolean iSGetVoltage = isGetAll || config.optBoolean("voltage", false);
                boolean iSGetCapacity = isGetAll || config.optBoolean("capacity", false);
                boolean iSGetElectricity = isGetAll || config.optBoolean("electricity", false);
                float velectricity;

                if(iSGetVoltage){
                    // EXTRA_VOLTAGE is in millivolts. 3850 becomes 3.85 V, and 0 or a missing
                    // extra stays 0.
                    info.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                    if(info.voltage > 0)
                        info.voltage = info.voltage * 1.0f / 1000;
                }
                if(isGetTemperature){
                    // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 becomes 31.2.
                    info.temperature = intent.getIntExtra( BatteryManager.EXTRA_TEMPERATURE,  0) / 10.0f;
                }
                if(iSGetCapacity){
                    // Long.MIN_VALUE is what getLongProperty returns when the property is
                    // unsupported, and it is mapped to 0. Otherwise the percentage becomes a
                    // fraction: 80 becomes 0.8.
                    info.rest_rate = mbatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    info.rest_rate = info.rest_rate == Long.MIN_VALUE ? 0 : info.rest_rate * 1.0f / 100;
                    // The charge counter goes through changeMaOrua, and then full capacity is
                    // estimated as remaining charge divided by the remaining fraction. For
                    // example, 3,200,000 becomes 3200, and 3200 divided by 0.8 gives 4000. When
                    // rest_rate is 0 the division is skipped and capacity stays 0.
                    float maxCapacity = mbatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                    maxCapacity = maxCapacity == Long.MIN_VALUE ? 0 : changeMaOrua(maxCapacity);
                    info.capacity = (info.rest_rate > 0 ? (maxCapacity / info.rest_rate) : 0);
                }
                if(iSGetElectricity){
                    // Instantaneous current, with the same unsupported-property check and unit
                    // scaling as the charge counter. Its sign follows whatever the platform
                    // reports.
                    velectricity = mbatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                    info.electricity = velectricity == Long.MIN_VALUE ? 0 : changeMaOrua(velectricity);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return info;
        }
        BatteryInfo info = new BatteryInfo();
        info.level = 0;
        info.scale = 0;
        info.status = BatteryInfo.STATUS_BATTERY_UNKNOWN;
        info.configBatteryExtInfo(0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        return info;
    }

    /**
     * Only an active network that reports isAvailable counts. For example, an active Ethernet
     * connection returns NET_TYPE_UNKNOWN, and no active network returns NET_TYPE_NOT_AVAILABLE.
     */
    public static int getNetworkType(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            int type = activeNetInfo.getType();
            switch (type) {
                case ConnectivityManager.TYPE_WIFI:
                    return NET_TYPE_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return NET_TYPE_MOBILE;
                default:
                    return NET_TYPE_UNKNOWN;
            }
        }
        return NET_TYPE_NOT_AVAILABLE;
    }

    public static String getNetworkTypeName(Context ctx) {
        return NetworkUtil.getNetworkType(ctx).getName();
    }

    /**
     * Returns null both when the telephony service is missing and when reading it throws. It is
     * not cached.
     */
    public static String getSimOperator(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getSimOperator();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Interfaces that are down or have no addresses are skipped. Each remaining interface
     * overwrites vpnUsed, but the loop breaks on the first match, so one tun0 or ppp0 interface
     * makes the result true. Any Throwable is logged and returns false.
     */
    public static boolean isVPNConnected() {
        boolean vpnUsed = false;

        try {
            Enumeration<NetworkInterface> intfs = NetworkInterface.getNetworkInterfaces();
            if (intfs != null) {
                List<NetworkInterface> networkInterfaces = Collections.list(intfs);
                for (NetworkInterface networkInterface : networkInterfaces) {
                    if (!networkInterface.isUp() || networkInterface.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    Log.d("-----", "isVpnUsed() NetworkInterface Name: " + networkInterface.getName());
                    vpnUsed = "tun0".equals(networkInterface.getName()) || "ppp0".equals(networkInterface.getName());
                    if (vpnUsed) {
                        break; // stop iterating since vpn is detected
                    }
                }
            }

            return vpnUsed;
        } catch (Throwable e) {
            LogUtil.e(TAG, "isVPNConnected e=" + e.getMessage());
        }

        return vpnUsed;
    }

    /**
     * getAppName, getAppVersionCode and getAppVersionName share getAppDetail, which fills all
     * three at once. A failed lookup leaves them empty or 0, so each getter tries again on its
     * next call.
     */
    public static String getAppName(Context ctx) {
        if (TextUtils.isEmpty(mAppName)) {
            getAppDetail(ctx);
        }
        return mAppName;
    }

    public static int getAppVersionCode(Context ctx) {
        if (mAppVersionCode == 0) {
            getAppDetail(ctx);
        }
        return mAppVersionCode;
    }

    public static String getAppVersionName(Context ctx) {
        if (TextUtils.isEmpty(mAppVersionName)) {
            getAppDetail(ctx);
        }
        return mAppVersionName;
    }

    /**
     * Wall-clock now minus time since boot gives the boot moment in epoch milliseconds. It is
     * computed once, so a later change to the wall clock does not move it.
     */
    public static long getBootTime() {
        if (mBootTime == 0) {
            mBootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        }
        return mBootTime;
    }

    /**
     * Every CPU getter calls this first, so mCpuInfo is non-null before any of its fields is read,
     * as long as CpuUtil.getFullCpuInfo returns an object.
     */
    private static void checkCpuInfo() {
        if (mCpuInfo == null) {
            mCpuInfo = CpuUtil.getFullCpuInfo();
        }
    }

    /**
     * The hardware line is appended only when it is non-empty. The result is either one or two
     * newline-terminated lines.
     */
    public static String getFullCpuInfo() {
        checkCpuInfo();
        StringBuilder sb = new StringBuilder();
        sb.append("abi: ").append(mCpuInfo.abi).append("\n");
        if (!TextUtils.isEmpty(mCpuInfo.hardware)) {
            sb.append(mCpuInfo.hardware).append("\n");
        }
        return sb.toString();
    }

    public static String getCpuModel() {
        checkCpuInfo();
        return mCpuInfo.model;
    }

    public static long getCPUMaxFreqKHz() {
        checkCpuInfo();
        return mCpuInfo.maxFreq;
    }

    /**
     * Reads ACCESSIBILITY_ENABLED as an int, with 0 as the default. Any positive value means
     * enabled, and a failed read counts as disabled.
     */
    public static boolean getAccessStatus(Context ctx) {
        int ok = 0;
        try {
            ok = Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        } catch (Exception e) {
            return false;
        }

        return (ok > 0) ? true : false;
    }

    public static boolean checkParamMod() {
        if (TextUtils.isEmpty(S_SDCARD_PATH)) {
            return false;
        }

        File file1 = new File(S_SDCARD_PATH + S_ANJIAN);
        File file2 = new File(S_SDCARD_PATH + S_JIANBING);

        if (file1.exists() || file2.exists()) {
            return true;
        }

        return false;
    }

    /**
     * The loop stores false after each missing path and true on the first existing one, so the
     * cache ends as true or false once every path has been checked.
     */
    public static boolean isQemu() {
        if (mQemu != null) {
            return mQemu.booleanValue();
        }

        for (String pipe : QEMU_FILES) {
            File f = new File(pipe);
            if (f.exists()) {
                mQemu = true;
                return true;
            } else {
                mQemu = false;
            }
        }
        return false;
    }

    /**
     * Same pattern as getAccessStatus, applied to ADB_ENABLED.
     */
    public static boolean getADBStatus(Context ctx) {
        int ok = 0;
        try {
            ok = Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        } catch (Exception e) {
            return false;
        }

        return (ok > 0) ? true : false;
    }

    /**
     * lastUpdateTime is stored, so after an update this reports the update time, not the first
     * install. On failure the value stays 0 and is retried.
     */
    public static long getCurrentAppInstallTime(Context ctx) {
        if (mAppInstallTime == 0) {
            try {
                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
                mAppInstallTime = packageInfo.lastUpdateTime;
            } catch (Exception e) {
                LogUtil.e(TAG, "get app install time failed:" + e.getMessage());
            }
        }
        return mAppInstallTime;
    }

    /**
     * On the main thread the user agent is computed and returned at once. On any other thread the
     * work is posted to the main looper and the method returns the current cache immediately. That
     * cache is null until some main-thread computation has finished.
     */
    public static String getUserAgent(final Context ctx){
        if(Thread.currentThread() == Looper.getMainLooper().getThread()){
            mUA = getUserAgentSync(ctx);
        }else{
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mUA = getUserAgentSync(ctx);
                }
            });
        }
        return mUA;
    }

    /**
     * Any Throwable from WebSettings gives back the fixed placeholder string, not null.
     */
    public static String getUserAgentSync(Context ctx){

        try{
            return WebSettings.getDefaultUserAgent(ctx);
        }catch(Throwable t){
            t.printStackTrace();
        }
        return "Android webview exception";
    }

    /**
     * The file check runs first, and the class check runs only if it finds nothing. The combined
     * result is cached for the life of the process.
     */
    public static boolean isXposedInstall() {
        if (mXposedCheckResult == null) {
            mXposedCheckResult = judgeXposedInstalledByFile() || judgeXposedInstalledByClass();
        }
        return mXposedCheckResult;
    }

    /**
     * If either package lookup throws, nothing is stored and the value stays 0, so the next call
     * tries both again.
     */
    public static long getSysInstallTime(Context ctx) {
        if (mSysInstallTime == 0) {
            try {
                PackageManager packageManager = ctx.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(S_PACKAGE_PHONE, PackageManager.GET_PERMISSIONS);
                long systemTime1 = packageInfo.lastUpdateTime;

                packageInfo = packageManager.getPackageInfo(S_PACKAGE_BROWSER, PackageManager.GET_PERMISSIONS);
                long systemTime2 = packageInfo.lastUpdateTime;

                mSysInstallTime = systemTime2 > systemTime1 ? systemTime2 : systemTime1;
            } catch (Exception e) {
            }
        }
        return mSysInstallTime;
    }

    /**
     * Runs only when GrantManager.hasDeclarePermission allows ACCESS_WIFI_STATE, and returns ""
     * otherwise or on any exception. WifiInfo.getSSID usually returns the name wrapped in double
     * quotes.
     */
    public static String getWifiSSID(Context ctx) {
        if (GrantManager.hasDeclarePermission(ctx, Manifest.permission.ACCESS_WIFI_STATE)) {
            try {
                WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return wifiInfo.getSSID();
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Returns the ro.hardware system property, or "0" if it cannot be read.
     */
    public static String getCpuID() {
        return getSystemProperty("ro.hardware", "0");
    }

    public static int getNumCores() {
        checkCpuInfo();
        return mCpuInfo.cores;
    }

    /**
     * Link speed as a decimal string, using the same permission gate as getWifiSSID. "-1" means no
     * permission or a failed read.
     */
    public static String getWifiSpeed(Context ctx) {
        if (GrantManager.hasDeclarePermission(ctx, Manifest.permission.ACCESS_WIFI_STATE)) {
            try {
                WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return Integer.toString(wifiInfo.getLinkSpeed());
            } catch (Exception e) {
                return "-1";
            }
        } else {
            return "-1";
        }
    }

    /**
     * Calls the static getChannelId(Context) on cn.gosdk.export.FTGameSdk by reflection, passing
     * null as the receiver. String.valueOf turns a null result into the text "null". Each
     * reflection failure is logged and gives "".
     */
    public static String getDSChannelId(Context ctx) {
        try {
            String ret = "";
            Class<?> clazz = Class.forName("cn.gosdk.export.FTGameSdk");
            Method mid = clazz.getMethod("getChannelId", Context.class);

            ret = String.valueOf(mid.invoke(null, ctx));
            return ret;
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, "getDSChannelId failed ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            LogUtil.e(TAG, "getDSChannelId failed NoSuchMethodException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtil.e(TAG, "getDSChannelId failed IllegalAccessException:" + e.getMessage());
        } catch (InvocationTargetException e) {
            LogUtil.e(TAG, "getDSChannelId failed InvocationTargetException:" + e.getMessage());
        }
        return "";
    }

    public static String getDSChannelBrand(Context ctx) {
        try {
            String ret = "";
            Class<?> clazz = Class.forName("cn.gosdk.export.FTGameSdk");
            Method mid = clazz.getMethod("getChannelBrand", Context.class);
            ret = String.valueOf(mid.invoke(null, ctx));
            return ret;

        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, "getDSChannelBrand failed ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            LogUtil.e(TAG, "getDSChannelBrand failed NoSuchMethodException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtil.e(TAG, "getDSChannelBrand failed IllegalAccessException:" + e.getMessage());
        } catch (InvocationTargetException e) {
            LogUtil.e(TAG, "getDSChannelBrand failed InvocationTargetException:" + e.getMessage());
        }
        return "";
    }

    /**
     * Unlike the two methods above, only ClassNotFoundException falls back to getEjoySubChannelId.
     * The other reflection failures return "", and the cost is logged only on success.
     */
    public static String getDSSubChannelId(Context ctx) {
        String ret = "";
        try {
            long begin = System.currentTimeMillis();
            Class<?> clazz = Class.forName("cn.gosdk.export.FTGameSdk");
            Method mid = clazz.getMethod("getSubChannelId", Context.class);

            ret = String.valueOf(mid.invoke(null, ctx));
            long end = System.currentTimeMillis();
            LogUtil.i(TAG, "getDSSubChannelId cost=" + (end - begin));
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, "getDSSubChannelId failed ClassNotFoundException:" + e.getMessage());
            LogUtil.i(TAG, "getDSSubChannelId failed ClassNotFound, try to getEjoySubChannelId");

            ret = getEjoySubChannelId(ctx);
        } catch (NoSuchMethodException e) {
            LogUtil.e(TAG, "getDSSubChannelId failed NoSuchMethodException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtil.e(TAG, "getDSSubChannelId failed IllegalAccessException:" + e.getMessage());
        } catch (InvocationTargetException e) {
            LogUtil.e(TAG, "getDSSubChannelId failed InvocationTargetException:" + e.getMessage());
        }
        return ret;
    }

    /**
     * Uses the config already loaded in SDKProxy, or loads it from the assets path if there is
     * none. The sub-channel id is read from the package only when enable_ejoy_sub_channel_id is
     * true, and "" is returned in every other case.
     */
    private static String getEjoySubChannelId(Context ctx) {
        JSONObject json = SDKProxy.getInstance().getConfig();
        if (null == json) {
            json = SDKProxy.getInstance().loadSDKConfig(ctx.getAssets(), SDKProxy.SdkConfigPath);
        }
        if (null != json && json.optBoolean("enable_ejoy_sub_channel_id", false)) {
            try {
                return ZipPackInfoHelper.getSubChannelId(ctx);
            } catch (Throwable t) {
                LogUtil.w(TAG, "get ejoy subChannelId throwable=" + t.getMessage());
            }

            return "";
        }

        return "";
    }

    /**
     * Calls the hidden SystemProperties.get(key, def) by reflection. The static call ignores the
     * clz argument, and defValue comes back on any failure.
     */
    private static String getSystemProperty(String key, String defValue) {
        String ret = defValue;
        try {
            try {
                Class<?> clz = Class.forName("android.os.SystemProperties");
                Method mid = clz.getMethod("get", String.class, String.class);

                ret = (String) mid.invoke(clz, key, defValue);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            //do nothing
        }

        return ret;
    }

    /**
     * Uses the system class loader, then tries newInstance. A missing class or a failed
     * instantiation throws and is treated as not found.
     */
    private static boolean judgeXposedInstalledByClass() {
        try {
            Class xposeClz = ClassLoader.getSystemClassLoader().loadClass(S_XP_CLASS);

            Object xp = xposeClz.newInstance();
            if (xp != null) {
                return true;
            }

        } catch (Exception e) {
            //do nothing
        }
        return false;
    }

    private static Boolean judgeXposedInstalledByFile() {
        try {
            if (!TextUtils.isEmpty(S_SDCARD_PATH)) {
                File exposedFile = new File(S_SDCARD_PATH + S_XP_PATH1);
                File exposedDataFile = new File(S_SDCARD_PATH + S_XP_PATH2);

                boolean f1 = exposedFile.exists();
                boolean f2 = exposedDataFile.exists();
                return f1 || f2;
            }
        } catch (Exception e) {
            //do nothing
        }
        return false;
    }

    /**
     * True if the build tags contain test-keys or a fixed APK path exists under /system/app. The
     * first check avoids any file access.
     */
    public static boolean isDeviceRooted() {
        return checkRootMethod1() || checkRootMethod2();
    }

    private static boolean checkRootMethod1() {
        String buildTags = android.os.Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2() {
        try {
            File file = new File("/system/app/Superuser.apk");
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean checkRootMethod3() {
        return new ExecShell().executeCommand(ExecShell.SHELL_CMD.check_su_binary) != null;
    }

    /**
     * The label, version code and version name come from one PackageInfo lookup. An exception is
     * only logged, so fields already set keep their values.
     */
    private static void getAppDetail(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            mAppName = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
            mAppVersionCode = packageInfo.versionCode;
            mAppVersionName = packageInfo.versionName;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

    }

    /**
     * get screen width and height, taking the larger of the display size and the real metrics
     */
    private static void getScreenWidthHeight(Context ctx) {
        // Takes, per axis, the larger of getSize (app area) and getRealMetrics (whole panel). For
        // example, 1080x2160 and 1080x2340 give 1080x2340. When getDisplay returns null, dw and dh
        // stay 0 and the real metrics win.
        int dw = 0;
        int dh = 0;
        Display defDisplay = getDisplay(ctx);
        Point point = new Point();
        if(null != defDisplay){
            defDisplay.getSize(point);
            dw = point.x;
            dh = point.y;
        }

        DisplayMetrics pDm = getPhysicalResolution(ctx);
        int ph = pDm.heightPixels;
        int pw = pDm.widthPixels;
        mScreenWidth = Math.max(dw, pw);
        mScreenHeight =Math.max(dh, ph);
        LogUtil.d(TAG, "getScreenWidthHeight dw:" + dw + ", dh:" + dh + ", pw:"+ pw+", ph:" + ph+", result, sw:"+ mScreenWidth + ", sh:" + mScreenHeight);
    }

    /**
     * Rejects a missing, finishing or destroyed activity, so later calls never touch a dead
     * window. The returned activity is the one currently held by FenveVio.
     */
    private static Activity checkCurrentAvailableActivity(){
        Activity activity = FenveVio.getInstance().getCtx();
        if (activity == null || activity.isFinishing()) {
            LogUtil.w(TAG, "getContentWidthHeight null, for activity null or isfinishing");
            return null;
        }

        if (activity.isDestroyed()) {
            LogUtil.w(TAG, "getContentWidthHeight null, for destroyed below JELLY_BEAN_MR1");
            return null;
        }

        return activity;
    }

    /**
     * get width and height of the current activity's content view
     */
    public static Pair<Integer, Integer> getContentWidthHeight(){
        // The view under android.R.id.content is the app's content area, without the status and
        // navigation bars. Before its first layout both sizes are 0.
        Activity activity = checkCurrentAvailableActivity();
        if(activity == null){
            return null;
        }
        View content = activity.findViewById(android.R.id.content);
        if(content == null){
            LogUtil.w(TAG, "getContentWidthHeight null, for content view is null");
            return null;
        }
        int cw = content.getWidth();
        int ch = content.getHeight();
        LogUtil.d(TAG, "getContentWidthHeight cw:" + cw + ", ch:" + ch );

        return new Pair<>(cw, ch);
    }

    // measured after the decor view has been laid out
    public static void doAsyncGetContentWidthHeight(final AsyncCallback<Pair<Integer, Integer>> callback) {
        // With no usable activity the callback fires at once, on the caller's thread, with null.
        // Otherwise the measurement runs later on the UI thread through the decor view's queue.
        Activity activity = checkCurrentAvailableActivity();
        if(activity == null){
            callback.onSuccess(null);
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                Pair<Integer, Integer> pair = getContentWidthHeight();
                callback.onSuccess(pair);
            }
        });
    }

    /**
     * Always answers cbid once through LuaCall. The JSON has content_width and content_height when
     * measured, and is an empty object when no size was available.
     */
    public static void asyncGetContentWidthHeight(final int cbid) {
        doAsyncGetContentWidthHeight(new AsyncCallback<Pair<Integer, Integer>>() {
            @Override
            public void onSuccess(Pair<Integer, Integer> wh) {
                JSONObject ret = new JSONObject();
                if(wh != null){
                    JsonUtil.putInt(ret, "content_width", wh.first);
                    JsonUtil.putInt(ret, "content_height", wh.second);
                    LogUtil.d(TAG,"asyncGetContentWidthHeight, ret:" + ret.toString());
                }else{
                    LogUtil.w(TAG,"asyncGetContentWidthHeight ret null");
                }

                LuaCall.onAsyncCallResponse(cbid, ret, null);
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtil.w(TAG,"asyncGetContentWidthHeight should not run here, code:"+String.valueOf(code)+", msg:" + msg);
            }
        });
    }

    private static Display getDisplay(Context ctx) {
        WindowManager wManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if (wManager == null) {
            return null;
        }
        return wManager.getDefaultDisplay();
    }

    /**
     * Uses the short standard-time name, ignoring daylight saving. A localized label in that name
     * is replaced with "GMT" so that callers see a consistent prefix.
     */
    public static String getTimeZone() {
        String timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);

        if(!TextUtils.isEmpty(timeZone)) {
            timeZone = timeZone.replace("格林尼治标准时间", "GMT");
        }

        Log.w("DeviceInfoUtil", "timeZone=" + timeZone);
        return timeZone;
    }

    public static String getCountry(Context ctx) {
        return getLocalLocaleInfo(ctx).country;
    }

    public static String getLanguage(Context ctx) {
        return getLocalLocaleInfo(ctx).language;
    }

    public static String getScript(Context ctx) {
        return getLocalLocaleInfo(ctx).script;
    }

    // get local locale info
    private static LocaleInfo getLocalLocaleInfo(Context ctx) {
        // Cached on first use. On API 24 and newer the first entry of the default LocaleList is
        // used, so a later locale change is not reflected until the process restarts.
        if (mLocaleInfo == null) {
            mLocaleInfo = new LocaleInfo();
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = ctx.getResources().getConfiguration().locale;
            }

            mLocaleInfo.country = locale.getCountry();
            mLocaleInfo.language = locale.getLanguage();
            mLocaleInfo.script = locale.getScript();
        }

        return mLocaleInfo;
    }

    private static LocaleInfo mLocaleInfo;

    private static class LocaleInfo{
    /**
     * Script subtag of the locale.
     *
     * @see java.util.Locale
     */
        String script = "";

    /**
     * ISO 3166 alpha-2 country code or UN M.49 numeric-3 area code.
     */
        String country = "";

    /**
     * ISO 639 language code.
     *
     * @see java.util.Locale
     */
        String language = "";
    }

    /**
     * 判断其包名的应用是否已安装并启用
     */
    public static boolean hasPkgInstalled(Context context, String packageName) {
        // getPackageInfo throws when the package is absent, which lands in the catch and returns
        // false. A package that is installed but disabled also returns false.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            ApplicationInfo applicationInfo = info.applicationInfo;

            return info != null && applicationInfo != null && applicationInfo.enabled == true;
        } catch (Exception e) {
            LogUtil.e(TAG, "hasPkgInstalled exception:" + e.getMessage());
        }
        return false;
    }


    /**
     * 获取指定包名应用的versionCode，失败返回-1
     */
    public static long getPkgVersionCode(Context context, String packageName) {
        // On API 28 and newer getLongVersionCode also carries the major version in its upper 32
        // bits. Older versions return the int versionCode. -1 means the package could not be read.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (info != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    return info.getLongVersionCode();
                } else {
                    return info.versionCode;
                }

            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getPkgVersionCode exception:" + e.getMessage());
        } return -1;
    }

    /**
     * 判断指定包名下的Activity是否可被解析
     */
    public static boolean canResolveActivity(Context context, String packageName,
                                             String activityName) {
        // Builds an explicit intent for the given component and asks the package manager, with
        // MATCH_DEFAULT_ONLY, whether any activity matches. An empty list or an exception gives
        // false.
        try {
            PackageManager manager = context.getPackageManager();
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setClassName(packageName, activityName);

            int matchFlags = PackageManager.MATCH_DEFAULT_ONLY;
            List<ResolveInfo> activities = manager.queryIntentActivities(intent, matchFlags);
            return activities != null && activities.size() > 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "canResolveActivity exception:" + e.getMessage());
        } return false;
    }

    /**
     * Reads the sticky battery intent through the application context, so it does not depend on a
     * current activity. The level defaults to 0 and the scale to 100.
     */
    public static Map<String, Number> getCurrentBatteryQuantity(Context ctx) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent intent = ctx.getApplicationContext().registerReceiver(null, intentFilter);
        int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer arithmetic runs first, so the percentage is truncated before it is scaled to a
        // fraction. With current 1 and total 3, 100 / 3 = 33, which gives 0.33.
        double rate = current * 100 / total / 100.0;

        Map<String, Number> data = new HashMap<>();
        data.put("current", current);
        data.put("total", total);
        data.put("rate", rate);

        return data;
    }

    // values of magnitude 10000 or more are taken as µA/µAh and converted to mA/mAh
    static float changeMaOrua(float value){
        // Values from -10000 to 10000, both ends excluded, are returned unchanged. 0 falls into
        // the else branch and is divided, which still gives 0. For example, 2,500,000 becomes 2500
        // and -15000 becomes -15.
        if(value > 0){
            if(value < 10000){
                return value;
            }
        }else{
            if(value > -10000){
                return value;
            }
        }
        return value / 1000;
    }
}

/*
 * Exposes device, app, display, network and identity facts as small JSONObjects, most with a
 * single "value" key. It also runs a few actions: opening URLs or apps, changing window brightness
 * and starting an APK install. Most methods get the current activity or application context from
 * FenveVio and hand the measuring to DeviceInfoUtil. They catch exceptions, so callers get an
 * empty or partly filled object instead of a throw. Asynchronous results go back through
 * LuaCall.onAsyncCallResponse, keyed by a callback id. init must run before the OAID and
 * advertising-id getters can return anything but null, because it starts the background lookups
 * that fill the static fields they read.
 */
package com.torbenix.fenvevio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Window;
import android.view.WindowManager;

import com.torbenix.fenvevio.androidcompact.FileProvider;
import com.torbenix.fenvevio.cutout.CutoutGetter;
import com.torbenix.fenvevio.cutout.CutoutInfo;
import com.torbenix.fenvevio.grant.GrantCallback;
import com.torbenix.fenvevio.grant.GrantManager;
import com.torbenix.fenvevio.img.crop.PermissionHelper;
import com.torbenix.fenvevio.scan.qrcode.core.utils.DisplayUtil;
import com.torbenix.fenvevio.utils.AsyncCallback;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.GoogleAdIdClient;
import com.torbenix.fenvevio.utils.JFUtil;
import com.torbenix.fenvevio.utils.JsonUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.OAIDUtil;
import com.torbenix.fenvevio.utils.SimulatorUtil;
import com.torbenix.fenvevio.utils.SystemProperties;
import com.torbenix.fenvevio.utils.UIHandler;
import com.torbenix.fenvevio.utils.tasks.TaskPool;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.privacy.AgreementCheck;
import com.torbenix.ut.device.UTDevice;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EjoySysinfo {

    /**
     * Preference key where getUuid stores the UUID it generates, so later calls read the stored
     * string instead of making a new one.
     */
    private static final String SP_KEY_UUID = "ejoy_uuid";

    private static final String TAG = "EjoySysinfo";

    /**
     * Filled by getUtdidWithContext. A null or empty value means no id has been obtained yet, and
     * the lookup runs again on the next call.
     */
    private static String sCachedUtdid = null;
    /**
     * Written only by the background task in preloadGoogleAdvertisingId. It stays null if init was
     * never called or the fetch failed.
     */
    private static String sGoogleAdvertisingId = null;
    /**
     * Set to true once, under the class lock, when either the fetch finishes or the three-second
     * timer fires. After that, getGoogleAdvertisingIdAysnc answers at once instead of parking its
     * callback.
     */
    private static boolean sHasCheckedGAID = false;
    /**
     * Written only by the task posted in prepareOAID, so it is null until that task completes. It
     * is also null on devices below API 26, where prepareOAID returns early.
     */
    private static String oaid = null;
    /**
     * Holds at most one waiting advertising-id request. A second request made before the check
     * completes replaces the first, and only the latest one is answered.
     */
    private static AsyncCallback sGoogleAdvertisingIdCallback;

    /**
     * The advertising-id and OAID lookups are posted to TaskPool and return at once. The user
     * agent call between them runs synchronously on the caller's thread.
     */
    public static void init(Context context) {
        preloadGoogleAdvertisingId(context);
        DeviceInfoUtil.getUserAgent(context);
        prepareOAID(context);
    }
  
    /**
     * The URL comes from the url key, and the VIEW intent is started from the current activity. A
     * missing key, a URL no app can handle, or any other failure is logged and swallowed, and
     * nothing is reported back.
     */
    public static void openUrl(JSONObject params, byte[] buf) {
        try {
            String url = params.getString("url");
            Uri uri = Uri.parse(url);
            if (uri != null && TextUtils.isEmpty(uri.getScheme())) {
                url = "http://" + url;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
            String packageName = params.optString("package_name");
            LogUtil.d("EjoySysinfo", "openUrl package_name:" + packageName);
            // When package_name is given, the intent is limited to that app, and it fails if that
            // app does not handle the URL.
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            FenveVio.getInstance().getCtx().startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(TAG, "open url error= " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns {"value": true} when at least one activity accepts a browsable VIEW intent for the
     * URL, optionally limited to package_name. If the url key is missing, the JSONException is
     * swallowed and the query runs on an intent with no data. The elapsed time is logged.
     */
    public static JSONObject canOpenUrl(JSONObject params) {
        long beginTime = System.currentTimeMillis();
        Context context = FenveVio.getInstance().getCtx();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String url = "";
        try {
            url = params.getString("url");
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);

            String packageName = params.optString("package_name");
            LogUtil.d("EjoySysinfo", "canOpenUrl package_name:" + packageName);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean canOpen = false;

        // Flags 0 applies no MATCH_DEFAULT_ONLY filtering. On Android 11 and later, the result
        // also depends on which packages the app is allowed to see.
        List<ResolveInfo> list =
            packageManager.queryIntentActivities(intent, 0);
        if(list.size() > 0)
        {
            canOpen = true;
        }
        JSONObject retJson = new JSONObject();
        try {
            retJson.put("value", canOpen);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.i("canOpenUrl cost time: " + (System.currentTimeMillis() - beginTime));
        return retJson;
    }




    /**
     * Wraps getDeviceID under "value". If MD5 is unavailable or the config lookup throws, the
     * object comes back empty.
     */
    public static JSONObject getDeviceWithAndroidId(JSONObject params, byte[] buf) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("value", getDeviceID(FenveVio.getInstance().getCtx()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Unlike getDeviceWithAndroidId, the identifier comes straight from DeviceInfoUtil.getDeviceId
     * without local hashing.
     */
    public static JSONObject deviceId() {
        JSONObject deviceid = new JSONObject();
        String s = DeviceInfoUtil.getDeviceId(FenveVio.getInstance().getCtx());
        try {
            deviceid.put("value", s);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deviceid;
    }

    // Upper-case hex MD5 of build fields, the configured CPU ABI and the Android ID
    private static String getDeviceID(Context context) throws NoSuchAlgorithmException {
        // A missing deviceid_compat_cpu key contributes an empty string. Changing this config
        // value, or any Build field below, gives a different id for the same device.
        String cpuABICompat = SDKProxy.getInstance().getConfig().optString("deviceid_compat_cpu");
        LogUtil.i("cpuABICompat: " + cpuABICompat);
        String follow = Build.BOARD
            + Build.BRAND
            + cpuABICompat
            + Build.DEVICE
            + Build.MANUFACTURER
            + Build.MODEL
            + Build.PRODUCT;
        // The Android ID is appended last, so two devices with identical build fields still differ
        // by it.
        follow += DeviceInfoUtil.getAndroidId(context);
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(follow.getBytes(), 0, follow.length());
        byte[] digestArray = messageDigest.digest();
        String desDigest = new String();
        // Each of the 16 digest bytes becomes two hex digits, so the result is always 32
        // characters. For example, 0x0A gets a leading "0" and then "a", giving "0a", which ends
        // up as "0A" after upper-casing.
        for (int i = 0; i < digestArray.length; i++) {
            // The mask turns a negative byte such as -1 into 255, so toHexString yields "ff"
            // instead of "ffffffff".
            int value = digestArray[i] & 0xFF;
            if (value <= 0x0F) {
                desDigest += "0";
            }
            desDigest += Integer.toHexString(value);
        }
        return desDigest.toUpperCase(Locale.ENGLISH);
    }

    /**
     * glGetString reads the GL context current on the calling thread. Without one it returns null,
     * and JSONObject.put with null drops the key, so the object can come back empty.
     */
    public static JSONObject getOpenGLInfo(JSONObject params, byte[] buf) {
        JSONObject opengl = new JSONObject();
        try {
            opengl.put("version", GLES20.glGetString(GLES20.GL_VERSION));
            opengl.put("vendor", GLES20.glGetString(GLES20.GL_VENDOR));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return opengl;
    }

    /**
     * Total memory from DeviceInfoUtil, under "Total". A failure leaves the object empty.
     */
    public static JSONObject getMemory(Context context) {
        JSONObject memory = new JSONObject();
        try {
            memory.put("Total", DeviceInfoUtil.getTotalMemory(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return memory;
    }

    /**
     * Reports only available internal storage. getStorageInfo adds the total and external figures.
     */
    public static JSONObject getStorage(Context context) {
        JSONObject storage = new JSONObject();
        try {
            storage.put("availableInternalStorage",
                DeviceInfoUtil.getAvailableInternalStorageSize());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return storage;
    }

    /**
     * Keys are added in order. If one DeviceInfoUtil call throws, the keys before it remain and
     * the later ones are missing.
     */
    public static JSONObject getStorageInfo(Context context) {
        JSONObject storage = new JSONObject();
        try {
            storage.put("internal_total_storage_size",
                DeviceInfoUtil.getInternalStorageSize());
            storage.put("internal_available_storage_size",
                DeviceInfoUtil.getAvailableInternalStorageSize());

            storage.put("external_total_storage_size",
                DeviceInfoUtil.getExternalStorageSize());
            storage.put("external_available_storage_size",
                DeviceInfoUtil.getAvailableExternalStorageSize());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return storage;
    }

    /**
     * Width and height come first, so a failure in the content size, scale or orientation calls
     * still leaves them in the object.
     */
    public static JSONObject getScreen(JSONObject params, byte[] buf) {
        JSONObject screen = new JSONObject();
        Activity activity = FenveVio.getInstance().getCtx();
        try {
            screen.put("width", DeviceInfoUtil.getScreenWidth(activity));
            screen.put("height", DeviceInfoUtil.getScreenHeight(activity));
            Pair<Integer, Integer> contentWH = DeviceInfoUtil.getContentWidthHeight();
            // content_width and content_height are added only when DeviceInfoUtil has a content
            // size. Otherwise both keys are absent.
            if (contentWH != null) {
                screen.put("content_width", contentWH.first);
                screen.put("content_height", contentWH.second);
            }
            screen.put("scale", DeviceInfoUtil.getDensity(activity));
            screen.put("is_portrait", DisplayUtil.isPortrait(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screen;
    }

    /**
     * Returns the battery fields synchronously. getBatteryV2 sends the same payload through the
     * Lua callback instead.
     */
    public static JSONObject getBattery() {
        JSONObject ret = new JSONObject();
        try {
            DeviceInfoUtil.BatteryInfo info = DeviceInfoUtil.getBatteryInfo();
            ret.put("level", info.level);
            ret.put("scale", info.scale);
            ret.put("status", info.status);
            ret.put("save_mode", info.saveMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The callback's onSuccess is called directly on the caller's thread while holding the class
     * lock. The reply therefore reaches LuaCall before this method returns, and onFail is never
     * reached from here.
     */
    public static void getBatteryV2(final int cbid) {
        AsyncCallback callback = new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                LogUtil.d(TAG, "getBatteryV2 start");
                JSONObject ret = new JSONObject();
                DeviceInfoUtil.BatteryInfo info = DeviceInfoUtil.getBatteryInfo();
                try {
                    ret.put("level", info.level);
                    ret.put("scale", info.scale);
                    ret.put("status", info.status);
                    ret.put("save_mode", info.saveMode);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                LogUtil.d(TAG, "getBatteryV2 end");
                LuaCall.onAsyncCallResponse(cbid, ret, null);
            }

            @Override
            public void onFail(int code, String msg) {
                JSONObject ret = new JSONObject();
                LuaCall.onAsyncCallResponse(cbid, ret, null);
            }
        };

        synchronized(EjoySysinfo.class) {
            callback.onSuccess(null);
        }
    }

    /**
     * params are passed to DeviceInfoUtil.getBatteryExtInfo. A null result sends an empty object.
     * Any exception also sends an empty object, so the cbid still gets a reply.
     */
    public static void getBatteryExt(final int cbid, JSONObject params) {
        try {
            JSONObject ret = new JSONObject();
            DeviceInfoUtil.BatteryInfo info = DeviceInfoUtil.getBatteryExtInfo(params);
            if (info != null) {
                ret = info.convertExtInfoJsonObj();
            }
            LuaCall.onAsyncCallResponse(cbid, ret, null);
        } catch (Exception e) {
            LogUtil.d(TAG,"getBatteryExt fail");
            LuaCall.onAsyncCallResponse(cbid, new JSONObject(), null);
        }
    }

    /**
     * type is DeviceInfoUtil's integer network code, passed through unchanged.
     */
    public static JSONObject getNetworkType() {
        JSONObject ret = new JSONObject();
        Context context = FenveVio.getInstance().getCtx();
        int type = DeviceInfoUtil.getNetworkType(context);
        try {
            ret.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The name may be null, in which case the "name" key is left out.
     */
    public static JSONObject getNetworkTypeName() {
        JSONObject ret = new JSONObject();
        Context context = FenveVio.getInstance().getCtx();
        String name = DeviceInfoUtil.getNetworkTypeName(context);
        try {
            ret.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads through the current activity. A failure leaves the object without "value".
     */
    public static JSONObject getAppName() {
        JSONObject appName = new JSONObject();
        Activity activity = FenveVio.getInstance().getCtx();
        try {
            appName.put("value", DeviceInfoUtil.getAppName(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * The version code comes from DeviceInfoUtil through the current activity, under "value".
     */
    public static JSONObject getAppVersionCode() {
        JSONObject appVersionCode = new JSONObject();
        Activity activity = FenveVio.getInstance().getCtx();
        try {
            appVersionCode.put("value", DeviceInfoUtil.getAppVersionCode(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionCode;
    }

    /**
     * The version name comes from DeviceInfoUtil through the current activity, under "value".
     */
    public static JSONObject getAppVersionName() {
        JSONObject appVersionName = new JSONObject();
        Activity activity = FenveVio.getInstance().getCtx();
        try {
            appVersionName.put("value", DeviceInfoUtil.getAppVersionName(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    /**
     * value is the numeric API level, for example 33. getDeviceStaticInfo reports the same number
     * as a string.
     */
    public static JSONObject getOSVersion() {
        JSONObject osVersion = new JSONObject();

        try {
            osVersion.put("value", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return osVersion;
    }

    /**
     * A null MODEL becomes "", so the "value" key is always present.
     */
    public static JSONObject getModel() {
        JSONObject model = new JSONObject();
        try {
            model.put("value", Build.MODEL != null ? Build.MODEL : "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * A null BRAND becomes "", so the "value" key is always present.
     */
    public static JSONObject getBrand() {
        JSONObject brand = new JSONObject();
        try {
            brand.put("value", Build.BRAND != null ? Build.BRAND : "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return brand;
    }

    public static JSONObject getPackageName() {
        JSONObject packageName = new JSONObject();
        Context context = FenveVio.getInstance().getCtx();
        try {
            packageName.put("value", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageName;
    }

    /**
     * Returns the cached id when it is non-empty. Otherwise it first calls a static getUtdid on a
     * class in another package through reflection. If that class is absent or the call throws, it
     * falls back to the bundled UTDevice. Whichever call succeeds is cached. A null from the
     * reflective call is also stored and returned, so the next call tries again.
     */
    private static String getUtdidWithContext(Context context) {
        if (!TextUtils.isEmpty(sCachedUtdid)) {
            return sCachedUtdid;
        }
        try {
            // Throwable is caught, so a missing class, a missing method and errors raised inside
            // the invoked method all lead to the fallback.
            Class<?> JFUTDeviceClass = Class.forName("cn.melbenex.sdk.ta.utdid2.device.UTDevice");
            java.lang.reflect.Method method = JFUTDeviceClass.getDeclaredMethod("getUtdid", Context.class);
            String jfUtdid = (String) method.invoke(null, context);
            LogUtil.i(TAG, "get utdid from JF:" + jfUtdid);
            sCachedUtdid = jfUtdid;
            return sCachedUtdid;
        } catch (Throwable e) {
            LogUtil.w(TAG, "Failed to get utdid from throwable= " + e.getMessage());
        }
        sCachedUtdid = UTDevice.getUtdid(context);
        LogUtil.i(TAG, "get utdid from fenvevio:" + sCachedUtdid);
        return sCachedUtdid;
    }

    /**
     * Returns "" until the privacy agreement is accepted, so no id lookup happens before consent.
     */
    public static String getUtdid() {
        if (!AgreementCheck.getInstance().hasAgreed()) {
            LogUtil.w(TAG, "get utdid empty, before AgreementCheck");
            return "";
        }

        return getUtdidWithContext(FenveVio.getInstance().getCtx());
    }

    /**
     * Skipped below API 26 and once oaid is set. A second call before the first task finishes
     * posts another lookup task.
     */
    private static void prepareOAID(final Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return;
        }

        if (null == oaid) {
            TaskPool.postNetworkTaskHigh(new Runnable() {
                @Override
                public void run() {
                    // Runs on a TaskPool network thread. Readers on other threads see the value
                    // only after this assignment.
                    oaid = OAIDUtil.getOAID(context);
                }
            });
        }
    }

    public static String getOAID() {
        return oaid;
    }

    /**
     * Generates a random UUID on the first call, or whenever the stored value is empty, and saves
     * it under SP_KEY_UUID. Later calls return the same string.
     */
    public static String getUuid() {
        String uuid = EjoyPreference.getString(SP_KEY_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            EjoyPreference.setString(SP_KEY_UUID, uuid);
        }
        return uuid;
    }

    /**
     * Returns only the cached value and never starts a fetch. It is null until the lookup started
     * by init succeeds.
     */
    public static String getGoogleAdvertisingId() {
        LogUtil.i(TAG, "google advertising id: " + sGoogleAdvertisingId);
        return sGoogleAdvertisingId;
    }

    /**
     * If the check is already done, replies at once with the cached id. A null id makes put drop
     * the key, so the reply is an empty object. Otherwise the callback is parked and later
     * answered by the completion runnable in preloadGoogleAdvertisingId.
     */
    public static void getGoogleAdvertisingIdAysnc(final int cbid) {
        AsyncCallback callback = new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                JSONObject jsonVal = new JSONObject();
                try {
                    jsonVal.put("value", sGoogleAdvertisingId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LuaCall.onAsyncCallResponse(cbid, jsonVal, null);
            }

            @Override
            public void onFail(int code, String msg) {
                // Sends "" instead of leaving the key out, so the caller can tell a
                // finished-but-empty lookup by an empty string.
                JSONObject jsonVal = new JSONObject();
                try {
                    jsonVal.put("value", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LuaCall.onAsyncCallResponse(cbid, jsonVal, null);
            }
        };

        // This lock pairs with the one in preloadGoogleAdvertisingId, so the flag check and the
        // parking cannot interleave with completion. Without it, a callback parked just after
        // completion would never be answered.
        synchronized(EjoySysinfo.class) {
            if (sHasCheckedGAID) {
                callback.onSuccess(sGoogleAdvertisingId);
            } else {
                sGoogleAdvertisingIdCallback = callback;
            }
        }
    }

    /**
     * Not wrapped in try, so an exception from CutoutGetter or CutoutInfo.toJson reaches the
     * caller, unlike most getters here.
     */
    public static JSONObject getCutoutInfo() {
        LogUtil.i(TAG, "getCutoutInfo");
        return CutoutInfo.toJson(CutoutGetter.getInstance().getCutoutInfo(FenveVio.getInstance().getCtx()));
    }

    /**
     * SSID is added before speed, so if the speed call throws, only ssid remains. The failure is
     * logged instead of printed.
     */
    public static JSONObject getWifiInfo() {
        JSONObject wifiInfo = new JSONObject();
        Activity activity = FenveVio.getInstance().getCtx();
        try {
            wifiInfo.put("ssid", DeviceInfoUtil.getWifiSSID(activity));
            wifiInfo.put("speed", DeviceInfoUtil.getWifiSpeed(activity));
        } catch (Exception e) {
            LogUtil.e(TAG, "getWifiInfo failed:" + e.getMessage());
        }
        return wifiInfo;
    }

    /**
     * Splits the SIM operator string into MCC (first three digits) and MNC (the rest). For
     * example, "310260" gives mcc "310" and mnc "260". An operator shorter than three characters
     * makes substring throw; this is logged and leaves the object empty.
     */
    public static JSONObject getMobileInfo() {
        JSONObject mobileInfo = new JSONObject();
        Activity activity = FenveVio.getInstance().getCtx();
        try {
            String operator = DeviceInfoUtil.getSimOperator(activity);
            if (!TextUtils.isEmpty(operator)) {
                String mcc = operator.substring(0, 3);
                String mnc = operator.substring(3);
                mobileInfo.put("mcc", mcc);
                mobileInfo.put("mnc", mnc);
                mobileInfo.put("operator", operator);
            } else {
                LogUtil.w(TAG, "getMobileInfo failed: operator is empty");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getMobileInfo failed:" + e.getMessage());
        }
        return mobileInfo;
    }

    /**
     * value is DeviceInfoUtil's boolean. If that call throws, the object comes back with no value
     * key.
     */
    public static JSONObject isVPNConnected() {
        JSONObject retJson = new JSONObject();
        try {
            boolean isVPNConnected = DeviceInfoUtil.isVPNConnected();
            retJson.put("value", isVPNConnected);
        } catch (Exception e) {
            LogUtil.e(TAG, "isVPNConnected failed:" + e.getMessage());
        }
        return retJson;
    }

    /**
     * Calls a static getOsBrand on a vendor class through reflection. The class passed as receiver
     * is ignored for a static method. Returns null when the class or method is missing, and
     * getDeviceStaticInfo then drops the key.
     */
    private static String huaweiOsBrand() {
        String brandValue = null;
        try {
            Class<?> cls = Class.forName("com.huawei.system.BuildEx");
            brandValue = cls.getMethod("getOsBrand").invoke(cls).toString();
        } catch (Throwable e) {
            LogUtil.w("huaweiOsBrand get failed:" + e.getMessage());
        }
        return brandValue;
    }

    /**
     * Calls a static getApiVersion on a system class through reflection and turns the result into
     * a string. Returns null when the class or method is missing.
     */
    private static String hmApiVersion() {
        String hmVer = null;
        try {
            Class<?> cls = Class.forName("ohos.system.version.SystemVersion");
            hmVer = cls.getMethod("getApiVersion").invoke(cls).toString();
        } catch (Throwable e) {
            LogUtil.w("hmApiVersion get failed:" + e.getMessage());
        }
        return hmVer;
    }

    /**
     * Builds one snapshot of device, app, locale and environment facts, evaluated in the order
     * listed. The first exception stops the fill and leaves only the keys before it. Null values,
     * such as oaid before its lookup or a missing vendor brand, remove their key instead of
     * storing null. The total elapsed time is logged.
     */
    public static JSONObject getDeviceStaticInfo() {
        long beginTime = System.currentTimeMillis();
        LogUtil.i(TAG, "getDeviceStaticInfo begin");
        JSONObject docker = new JSONObject();
        Context ctx = FenveVio.getInstance().getCtx();

        try {
            // Stored as a string here, while getOSVersion stores the same API level as a number.
            docker.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
            docker.put("width", DeviceInfoUtil.getScreenWidth(ctx));
            docker.put("height", DeviceInfoUtil.getScreenHeight(ctx));
            docker.put("brand", Build.BRAND);
            docker.put("model", Build.MODEL);
            docker.put("simulatorjaq",SimulatorUtil.isSimulator());
            docker.put("dp", DeviceInfoUtil.getDensity(ctx));
            // A fixed SDK version string, not read from the build.
            docker.put("sdkver", "2.10.95");
            docker.put("boot", DeviceInfoUtil.getBootTime());
            // "" until the privacy agreement is accepted, because getUtdid checks consent first.
            docker.put("ut", getUtdid());
            // Read from the static field without waiting, so it is absent if the OAID task has not
            // finished.
            docker.put("oaid", getOAID());
            docker.put("cpu", DeviceInfoUtil.getFullCpuInfo());
            docker.put("cpu_model", DeviceInfoUtil.getCpuModel());
            docker.put("cpu_max_freq", DeviceInfoUtil.getCPUMaxFreqKHz());
            docker.put("acc", DeviceInfoUtil.getAccessStatus(ctx));
            docker.put("mod", DeviceInfoUtil.checkParamMod());
            docker.put("qe", DeviceInfoUtil.isQemu());
            docker.put("adb", DeviceInfoUtil.getADBStatus(ctx));
            docker.put("appins", DeviceInfoUtil.getCurrentAppInstallTime(ctx));
            docker.put("useragent", DeviceInfoUtil.getUserAgent(ctx));
            docker.put("xp", DeviceInfoUtil.isXposedInstall());
            docker.put("sysins", DeviceInfoUtil.getSysInstallTime(ctx));
            docker.put("cores", DeviceInfoUtil.getNumCores());
            docker.put("mt", Build.MANUFACTURER);
            docker.put("app_version", DeviceInfoUtil.getAppVersionName(ctx));
            docker.put("app_version_code", DeviceInfoUtil.getAppVersionCode(ctx));
            docker.put("pkg_name", ctx.getPackageName());
            docker.put("app_name", DeviceInfoUtil.getAppName(ctx));
            docker.put("cid", DeviceInfoUtil.getCpuID());
            docker.put("rt", DeviceInfoUtil.isDeviceRooted());
            docker.put("android_id", DeviceInfoUtil.getAndroidId(ctx));
            docker.put("ds_ch_id", DeviceInfoUtil.getDSChannelId(ctx));
            docker.put("ds_sub_ch_id", DeviceInfoUtil.getDSSubChannelId(ctx));
            docker.put("country", DeviceInfoUtil.getCountry(ctx));
            docker.put("language", DeviceInfoUtil.getLanguage(ctx));
            docker.put("language_script", DeviceInfoUtil.getScript(ctx));
            docker.put("time_zone", DeviceInfoUtil.getTimeZone());
            // Referer and passive mode are read from the FenveVio instance rather than
            // DeviceInfoUtil.
            docker.put("ejoy_referer", FenveVio.getInstance().getReferer());

            docker.put("is_passive_mode", FenveVio.getInstance().isPassiveMode());

            docker.put("hw_os_brand", huaweiOsBrand());
            docker.put("hm_api_version", hmApiVersion());

            // Read through the application context. It is 0 if the package lookup fails.
            docker.put("target_sdk_ver", getTargetSdkVersion());

        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "getDeviceStaticInfo end cost=" + (System.currentTimeMillis() - beginTime));
        return docker;
    }

    /**
     * Posts a network task that starts a three-second one-shot timer and then fetches the
     * advertising id. Whichever finishes first, the timer or the fetch, runs callbackRunnable,
     * which marks the check done and answers any parked request. An id that arrives after the
     * timer still updates sGoogleAdvertisingId for getGoogleAdvertisingId, but it no longer
     * reaches a request the timer already answered.
     */
    private static void preloadGoogleAdvertisingId(Context context) {
        final WeakReference<Context> activityWeakReference = new WeakReference<>(context);
        TaskPool.postNetworkTaskHigh(new Runnable() {
            @Override
            public void run() {
                // The outer check skips the lock on the common second run. The inner check under
                // the lock makes the completion happen exactly once when the timer and the fetch
                // race.
                final Runnable callbackRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!sHasCheckedGAID) {
                            synchronized(EjoySysinfo.class) {
                                if (!sHasCheckedGAID) {
                                    sHasCheckedGAID = true;
                                    if (null != sGoogleAdvertisingIdCallback) {
                                        // A null or empty id is reported through onFail(-1), which
                                        // sends "" to the Lua side.
                                        if(TextUtils.isEmpty(sGoogleAdvertisingId)) {
                                            sGoogleAdvertisingIdCallback.onFail(-1, null);
                                        } else {
                                            sGoogleAdvertisingIdCallback.onSuccess(sGoogleAdvertisingId);
                                        }
                                        // Cleared so the same request cannot be answered twice and
                                        // the callback is not held after use.
                                        sGoogleAdvertisingIdCallback = null;
                                    }
                                }
                            }
                        }
                    }
                };

                //超时处理
                EjoyTimer.timer_once(3000, new EjoyTimer.TimerCallback() {
                    @Override
                    public void run() {
                        callbackRunnable.run();
                    }
                });

                // The weak reference only decides whether the fetch is tried. If the context has
                // been collected, the fetch is skipped and callbackRunnable reports failure at
                // once.
                final Context innerContext = activityWeakReference.get();
                if (null != innerContext) {
                    try {
                        sGoogleAdvertisingId =
                            GoogleAdIdClient.getAdvertisingIdInfo(context).getId();
                    } catch (Exception e) {
                        LogUtil.e(TAG, "getAdvertisingIdInfo Exception=" + e.getMessage());
                    }
                }
                // Runs after the fetch, whether it succeeded or not, so a parked request is
                // answered without waiting for the timer.
                callbackRunnable.run();
            }
        });
    }
	
	/**
	 * value is the string "true" or "false", not a JSON boolean. openApp and canResolveActivity
	 * use the same format.
	 */
	public static JSONObject hasPkgInstalled(Context context, String pkg) {
		boolean hasPkgInstalled = DeviceInfoUtil.hasPkgInstalled(context, pkg);
        JSONObject docker = new JSONObject();
        try {
			docker.put("value", String.valueOf(hasPkgInstalled));
		} catch (Exception e) {
			e.printStackTrace();
		}
        return docker;
	}
    /**
     * Uses the package's launch intent. A null intent gives "false" without trying. Exceptions
     * from startActivity are caught and also give "false".
     */
    public static JSONObject openApp(Context context, String pkg) {
        boolean succ = false;
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launchIntent == null) {
            LogUtil.w(TAG, "open app failed, get intent return null:" + pkg);
        } else {
            try{
                context.startActivity(launchIntent);
                succ = true;
                LogUtil.d(TAG, "open app succ:" + pkg);
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.w(TAG, "open app failed:" + e.getMessage());
            }
        }
        JSONObject docker = new JSONObject();
        try{
            docker.put("value", String.valueOf(succ));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return docker;
    }

    /**
     * Missing keys default to "" before being passed to DeviceInfoUtil.canResolveActivity.
     */
    public static JSONObject canResolveActivity(Context context, JSONObject params) {
        String pkg = params.optString("package_name", "");
        String activity = params.optString("package_activity_name", "");
        JSONObject docker = new JSONObject();
        try {
            docker.put("value", String.valueOf(
                DeviceInfoUtil.canResolveActivity(context, pkg, activity)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return docker;
    }

    /**
     * A null params or a missing cutout_info object leaves CutoutGetter unchanged. Exceptions from
     * setManualCutoutInfo are printed and swallowed.
     */
    public static void setManualCutoutInfo(JSONObject params) {
        if (params != null) {
            try {
                JSONObject cutoutInfoData = params.optJSONObject("cutout_info");
                if (cutoutInfoData != null) {
                    CutoutGetter.getInstance().setManualCutoutInfo(cutoutInfoData);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * screenBrightness is the window's override in the range 0 to 1, or -1 when the system
     * brightness applies.
     */
    public static JSONObject getAppBrightness(final Activity activity) {
        JSONObject jsonBrightness = new JSONObject();
        try {
            jsonBrightness.put("value", activity.getWindow().getAttributes()
                .screenBrightness);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return jsonBrightness;
    }

    /**
     * Values outside 0 to 1 are ignored, including the -1 default used for a missing or
     * non-numeric value. Valid values are applied on the UI thread, because window attributes must
     * be changed there.
     */
    public static void setAppBrightness(final Activity activity, JSONObject params) {
        final float brightness = (float) params.optDouble("value", -1);
        LogUtil.i(TAG, "设置亮度: " + brightness);
        if (brightness >= 0 && brightness <= 1) {
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.screenBrightness = brightness;
                    window.setAttributes(layoutParams);
                }
            });
        }
    }

    /**
     * Posts to the UI thread and clears any override set by setAppBrightness, so the system
     * brightness applies again.
     */
    public static void resetBrightness(final Activity activity) {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                Window window = activity.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = -1f; //恢复默认亮度
                window.setAttributes(layoutParams);
            }
        });
    }

    /**
     * A missing key or default_value becomes "". The result is whatever SystemProperties.get
     * returns for that pair.
     */
    public static JSONObject getSystemProperties(JSONObject params) {
        JSONObject value = new JSONObject();
        try {
            value.put("value", SystemProperties.get(params.optString("key", ""), params.optString("default_value", "")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Uses the application context. It returns 0 if the app's own package cannot be found, which
     * sends launchInstallation down its target-below-26 path.
     */
    public static int getTargetSdkVersion() {
        int targetVersion = 0;
        Context ctx = FenveVio.getInstance().getAppCtx();
        try {
            PackageInfo info  = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            targetVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TAG, "getTargetSdkVersion failed:" + e.getMessage());
            e.printStackTrace();
        }
        LogUtil.d(TAG, "getTargetSdkVersion:" + targetVersion);
        return targetVersion;
    }

    private static void doLaunchInstallation(String path) {
        LogUtil.d(TAG, "doLaunchInstallation begin path:" + path);
        Intent install = new Intent(Intent.ACTION_VIEW);
        File apkfile = new File(path);
        Context ctx = FenveVio.getInstance().getAppCtx();
        Uri apkUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(ctx, EjoyFileProvider.getFileProviderAuthorities(ctx), apkfile);
        }
        else{
            apkUri = Uri.fromFile(new File(path));
        }
        LogUtil.d(TAG, "doLaunchInstallation apkUri:" + apkUri);
        // The analytics event is sent before the installer starts, so it records the attempt, not
        // the result.
        commitEventSucc(FIREBASE_LAUNCH_INSTALL_APP, "launch_install_activity", apkUri.toString(), path, null);
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the installer read the content URI. NEW_TASK is required because the activity is
        // started from the application context.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ctx.startActivity(install);
    }

    /**
     * Opens the system settings page where the user can allow this app to install unknown apps.
     * The package: URI selects this app's entry.
     */
    private static void gotoInstallAuthPage() {
        LogUtil.d(TAG, "gotoInstallAuthPage begin");
        Context ctx = FenveVio.getInstance().getAppCtx();
        Uri uri = Uri.parse("package:" + ctx.getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
        commitEventSucc(FIREBASE_LAUNCH_INSTALL_APP, "launch_auth_activity", ctx.getPackageName(), null, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Failure envelope for install replies. luaOnAsyncCallResponseSucc sends succ true with a data
     * object instead, so callers check succ first.
     */
    private static void luaOnAsyncCallResponseFailed(int cbid, int code, String msg) {
        JSONObject ret = new JSONObject();
        JsonUtil.pubObject(ret, "succ", false); //是否成功
        JsonUtil.putInt(ret, "code", code); //成功/失败提示码
        JsonUtil.putString(ret, "msg", msg); //提示文案（主要用于调试）
        LuaCall.onAsyncCallResponse(cbid, ret, null);
    }

    private static void luaOnAsyncCallResponseSucc(int cbid, JSONObject data) {
        JSONObject ret = new JSONObject();
        JsonUtil.pubObject(ret, "succ", true);
        JsonUtil.pubObject(ret, "data", data);
        LuaCall.onAsyncCallResponse(cbid, ret, null);
    }

    /**
     * The event name shared by every analytics event that launchInstallation sends.
     */
    private static final String FIREBASE_LAUNCH_INSTALL_APP = "launch_install_app";

    /**
     * Adds a fixed result "true" and priorityEnum "2". Null p-values are stored as null map
     * entries and passed on unchanged.
     */
    private static void commitEventSucc(String eventName, String type, String p1, String p2, String p3) {
        Map<String, String> ext = new HashMap<>();
        ext.put("type", type);
        ext.put("result", "true");
        ext.put("p1", p1);
        ext.put("p2", p2);
        ext.put("p3", p3);
        ext.put("priorityEnum", "2");
        JFUtil.commitEvent(eventName, ext);
    }

    /**
     * Same layout as commitEventSucc, with result "false" plus a code and a message.
     */
    private static void commitEventFailed(String eventName, String type, int code, String errorMsg, String p1, String p2, String p3) {
        Map<String, String> ext = new HashMap<>();
        ext.put("type", type);
        ext.put("result", "false");
        ext.put("code", String.valueOf(code));
        ext.put("message", errorMsg);
        ext.put("p1", p1);
        ext.put("p2", p2);
        ext.put("p3", p3);
        ext.put("priorityEnum", "2");
        JFUtil.commitEvent(eventName, ext);
    }

    /**
     * An empty path fails with ERROR_INSTALL_PATH_INVALID. If targetSdkVersion is below 26 (for
     * example 25, or 0 when unknown), or the device runs below API 26, the installer starts
     * directly. Otherwise the manifest must declare REQUEST_INSTALL_PACKAGES, and
     * canRequestPackageInstalls decides: true starts the installer, false asks through
     * PermissionHelper. A denial opens the settings page and replies
     * ERROR_INSTALL_PERMISSION_NOT_GRANTED. Each branch that completes sends one reply to cbid,
     * with an empty data object on success.
     */
    public static void launchInstallation(JSONObject params, final int cbid) {
        final String path = params.optString("path");
        if (TextUtils.isEmpty(path)) {
            LogUtil.w(TAG, "launchInstallation failed, path is nil");
            int code = EjoyConst.FenvevioErrorCodes.ERROR_INSTALL_PATH_INVALID;
            String errorMsg = "install path is nil";
            commitEventFailed(FIREBASE_LAUNCH_INSTALL_APP, "parameter_valid_check", code, errorMsg, null, null, null);
            luaOnAsyncCallResponseFailed(cbid, code, errorMsg);
            return;
        }
        LogUtil.d(TAG, "launchInstallation begin path:" + path);

        int targetSDKVer = getTargetSdkVersion();
        Context ctx = FenveVio.getInstance().getAppCtx();
        final JSONObject retJson = new JSONObject();

        // Apps targeting API 26 or higher need the per-app unknown-sources permission when they
        // run on API 26 or higher devices.
        if (targetSDKVer >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                //targetSDKVer>=26, 在小于26的sdk上，未做任何限制，直安装
                LogUtil.d(TAG, "launchInstallation sdk version below 8.0, now begin doLaunchInstallation");
                commitEventSucc(FIREBASE_LAUNCH_INSTALL_APP, "target_larger_26_os_lower_26", path, null, null);
                doLaunchInstallation(path);
                luaOnAsyncCallResponseSucc(cbid, retJson);
                return;
            }

            if (GrantManager.hasDeclarePermission(FenveVio.getInstance().getAppCtx(), Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                LogUtil.d(TAG, "launchInstallation has declared permission, now begin check permission");
            } else {
                LogUtil.e(TAG, "launchInstallation not has declared permission");

                int code = EjoyConst.FenvevioErrorCodes.ERROR_INSTALL_PERMISSION_NOT_DECLARED;
                String errorMsg = "permission not declared";
                // The analytics event records -2, while the Lua reply carries
                // ERROR_INSTALL_PERMISSION_NOT_DECLARED.
                commitEventFailed(FIREBASE_LAUNCH_INSTALL_APP, "target_larger_26_os_larger_26", -2, errorMsg, "permission_not_declared", path, null);
                luaOnAsyncCallResponseFailed(cbid, code, errorMsg);
                return;
            }

            // The platform reports true here only after the user has allowed this app to install
            // packages.
            if (ctx.getPackageManager().canRequestPackageInstalls()) {
                LogUtil.d(TAG, "launchInstallation canRequestPackageInstalls, now begin doLaunchInstallation");
                commitEventSucc(FIREBASE_LAUNCH_INSTALL_APP, "target_larger_26_os_larger_26", "can_request_true", path, null);
                doLaunchInstallation(path);
                luaOnAsyncCallResponseSucc(cbid, retJson);
                return;
            }
            commitEventSucc(FIREBASE_LAUNCH_INSTALL_APP, "target_larger_26_os_larger_26", "can_request_false_before", path, null);
            LogUtil.w(TAG, "launchInstallation canRequestPackageInstalls false, now check REQUEST_INSTALL_PACKAGES permission");
            // The permission request goes through the current activity. Granting starts the
            // installer, while both denial outcomes open the settings page so the user can allow
            // installs there.
            PermissionHelper.checkPermission(FenveVio.getInstance().getCtx(),
                new String[] {Manifest.permission.REQUEST_INSTALL_PACKAGES},
                new GrantCallback() {
                    @Override
                    public void onGranted(String permission) {
                        commitEventSucc(FIREBASE_LAUNCH_INSTALL_APP, "target_larger_26_os_larger_26", "can_request_false_granted", permission, path);
                        LogUtil.d(TAG, "launchInstallation REQUEST_INSTALL_PACKAGES granted, now doLaunchInstallation");
                        doLaunchInstallation(path);
                        luaOnAsyncCallResponseSucc(cbid, retJson);
                    }

                    @Override
                    public void onDeny(String permission) {
                        commitEventFailed(FIREBASE_LAUNCH_INSTALL_APP, "target_larger_26_os_larger_26", -1, "permission onDeny", "can_request_false_denied", permission, path);
                        LogUtil.d(TAG, "launchInstallation REQUEST_INSTALL_PACKAGES onDeny, now gotoInstallAuthPage");
                        gotoInstallAuthPage();
                        luaOnAsyncCallResponseFailed(cbid, EjoyConst.FenvevioErrorCodes.ERROR_INSTALL_PERMISSION_NOT_GRANTED, "not has install permission");

                    }

                    @Override
                    public void onDenyNeverAsk(String permission) {
                        LogUtil.d(TAG, "launchInstallation REQUEST_INSTALL_PACKAGES onDenyNeverAsk, now gotoInstallAuthPage");
                        commitEventFailed(FIREBASE_LAUNCH_INSTALL_APP, "target_larger_26_os_larger_26", -1, "permission onDenyNeverAsk", "can_request_false_denied", permission, path);
                        gotoInstallAuthPage();
                        luaOnAsyncCallResponseFailed(cbid, EjoyConst.FenvevioErrorCodes.ERROR_INSTALL_PERMISSION_NOT_GRANTED, "not has install permission");
                    }
                });
            // Returns at once. The reply to cbid comes later from whichever GrantCallback method
            // runs.
            return;
        }

        // Reached only when targetSdkVersion is below 26, where no per-app install permission is
        // checked.
        commitEventSucc(FIREBASE_LAUNCH_INSTALL_APP, "target_lower_26", path, null, null);
        doLaunchInstallation(path);
        luaOnAsyncCallResponseSucc(cbid, retJson);
    }
}

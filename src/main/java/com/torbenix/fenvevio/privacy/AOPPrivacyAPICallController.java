/*
 * Invokes a named public method on an object, or a static method on a class, through reflection,
 * and caches results per call signature. getResult builds a key from the class name, method name
 * and argument text. It returns the cached value, or the caller's default, when
 * AOPPrivacyRulesChecker says the last real call was too recent, when AgreementCheck reports no
 * agreement, or when any required permission is missing. Otherwise it records the call time,
 * invokes the method, and stores a non-null result. getResult is synchronized per instance, so
 * each controller runs its gated calls one at a time.
 */
package com.torbenix.fenvevio.privacy;

import com.torbenix.fenvevio.EjoyPermissionHelper;
import com.torbenix.fenvevio.FenveVioApplicationHelper;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.privacy.AgreementCheck;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 统一的隐私 api 敏感 api调用接口
 *
 * 敏感 api 并包装返回值类型作为：ReturnType
 */
public class AOPPrivacyAPICallController<ReturnType> {
    private final static String TAG = "AOPPrivacyAPICallController";

    /**
     * Maps wrapper classes to primitive classes, because varargs box primitive arguments; an int
     * argument arrives as Integer, and getMethod needs int.class to find foo(int).
     */
    private final static Map<Class<?>, Class<?>> WRAPPER_TYPE_MAP;
    private ConcurrentHashMap<String, ReturnType> mCacheResult; // cache last result
    private ConcurrentHashMap<String, Long> mApiLastCallTime; // api call time, ms
    private long mApiCallLimitTimeoutMills;
    private String[] mRequirePermissions; // each api has its permissions


    static {
        WRAPPER_TYPE_MAP = new HashMap<Class<?>, Class<?>>(16);
        WRAPPER_TYPE_MAP.put(Integer.class, Integer.TYPE);
        WRAPPER_TYPE_MAP.put(Integer[].class, int[].class);
        WRAPPER_TYPE_MAP.put(Byte.class, Byte.TYPE);
        WRAPPER_TYPE_MAP.put(Byte[].class, byte[].class);
        WRAPPER_TYPE_MAP.put(Character.class, Character.TYPE);
        WRAPPER_TYPE_MAP.put(Character[].class, char[].class);
        WRAPPER_TYPE_MAP.put(Boolean.class, Boolean.TYPE);
        WRAPPER_TYPE_MAP.put(Boolean[].class, boolean[].class);
        WRAPPER_TYPE_MAP.put(Double.class, Double.TYPE);
        WRAPPER_TYPE_MAP.put(Double[].class, double[].class);
        WRAPPER_TYPE_MAP.put(Float.class, Float.TYPE);
        WRAPPER_TYPE_MAP.put(Float[].class, float[].class);
        WRAPPER_TYPE_MAP.put(Long.class, Long.TYPE);
        WRAPPER_TYPE_MAP.put(Long[].class, long[].class);
        WRAPPER_TYPE_MAP.put(Short.class, Short.TYPE);
        WRAPPER_TYPE_MAP.put(Short[].class, short[].class);
        WRAPPER_TYPE_MAP.put(Void.class, Void.TYPE);
    }

    /**
     * A timeout of 0 makes AOPPrivacyRulesChecker use its foreground or background default.
     */
    public AOPPrivacyAPICallController() { // 0: use the default limit of the app run mode
        this(0L);
    }

    public AOPPrivacyAPICallController(long apiCallLimitTimeout) {
        this.mCacheResult = new ConcurrentHashMap<>();
        this.mApiLastCallTime = new ConcurrentHashMap<>();
        this.mApiCallLimitTimeoutMills = 0;
        this.mRequirePermissions = null;

        this.mApiCallLimitTimeoutMills = apiCallLimitTimeout;
    }

    public AOPPrivacyAPICallController(long apiCallLimitTimeout, String[] requirePermissions) {
        this(apiCallLimitTimeout);
        this.mRequirePermissions = requirePermissions;
    }


    /**
     * Builds the argument part of the cache key. Any non-String value whose text contains "@", such
     * as the default Object.toString form, is replaced by its class name so the key does not change
     * from instance to instance. Null arguments print as "null".
     */
    private static String params2String(Object[] args) {
        int len = (args != null) ? args.length : 0;
        if(len == 0) return "";
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < len; i++) {
            // For example, the arguments {"a", 5, null} give "a,5,null".
            String paramObj = String.valueOf(args[i]);
            if(!(args[i] instanceof String) && paramObj.contains("@")) {
                paramObj = args[i].getClass().getName();
            }
            sb.append(paramObj);
            if(i != (len - 1)) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private static String getClassName(Object target) {
        // A Class target contributes its own name, so static calls on that class get keys such as
        // "java.lang.Math.abs(5)".
        Class<?> tCls = target instanceof Class ? ((Class<?>) target) : (target.getClass());
        return tCls.getName();
    }

    private String getApiKey(Object target, String apiName, Object[] args) {
        String apiKey = getClassName(target) + "." + apiName + "(" + params2String(args) + ")";
        LogUtil.d(TAG, "api key:" + apiKey);
        return apiKey;
    }

    public synchronized ReturnType getResult(ReturnType defaultVal,
                                             Object target,
                                             String apiName,
                                             Object... args) {
        if (target == null) {
            LogUtil.w(TAG, "target is invalid, return cache");
            return defaultVal;
        }

        ReturnType returnVal = defaultVal;
        String apiKey = getApiKey(target, apiName, args);
        ReturnType cachedVal = mCacheResult.get(apiKey);
        // A cached non-null value always takes precedence over the caller's default.
        if (cachedVal != null) {
            returnVal = cachedVal;
        }

        Long lastCallTime = mApiLastCallTime.get(apiKey);
        // With no recorded time, 0 is passed, so the gap is the whole current epoch time and the
        // first call for a key always goes through.
        if (AOPPrivacyRulesChecker.shouldApiUseCache(lastCallTime != null ? lastCallTime : 0L, mApiCallLimitTimeoutMills)) {
            LogUtil.d(TAG, "AOPPrivacyAPICallController#getResult cacheResult, tag=" + apiName);
            return returnVal;
        }

        if (!AgreementCheck.hasAgreed(FenveVioApplicationHelper.appCtx)) {
            LogUtil.w(TAG, "getResult return empty, NO agreement");
            return returnVal;
        }

        // check permission
        boolean isPermissionGranted = true;
        int permissionNum = mRequirePermissions != null ? mRequirePermissions.length : 0;
        if (permissionNum > 0) {
            for (String permission : mRequirePermissions) {
                // The loop stops at the first permission that is not granted, and the cached or
                // default value is returned.
                isPermissionGranted = EjoyPermissionHelper.checkPermission(FenveVioApplicationHelper.appCtx, permission);
                if (!isPermissionGranted) {
                    LogUtil.w(TAG, "getResult return cache, NO all permission granted:" + permission);
                    break;
                }
            }
        }
        if (!isPermissionGranted)
            return returnVal;

        // The time is recorded before invoking, so a call that throws still starts the throttle
        // window, and repeat calls within it get the older value.
        mApiLastCallTime.put(apiKey, System.currentTimeMillis());
        try {
            LogUtil.d(TAG, "AOPPrivacyAPICallController#getResult privacyAPICallImpl, tag=" + apiName);

            // a Class target means a static api of that class
            Class<?> targetCls = target instanceof Class ? (Class<?>) target : target.getClass();
            int paramsNum = args != null ? args.length : 0;
            Class<?>[] paramsCls = null;
            if (paramsNum > 0) {
                paramsCls = new Class<?>[paramsNum];
                for (int i = 0; i < paramsNum; i++) {
                    // A null argument has no class, so this line throws and the catch below
                    // returns the cached or default value.
                    Class<?> cls = args[i].getClass();
                    Class newCls = WRAPPER_TYPE_MAP.get(cls);
                    if (newCls != null) {
                        cls = newCls;
                    }
                    paramsCls[i] = cls;
                }
            }
            Method method = targetCls.getMethod(apiName, paramsCls);
            // A null receiver is what Method.invoke expects for a static method.
            Object object = (target instanceof Class) ? null : target;
            returnVal = (ReturnType) method.invoke(object, args);
            // A null result clears the cache entry, so later throttled calls fall back to the
            // caller's default.
            if (returnVal != null) {
                mCacheResult.put(apiKey, returnVal);
            } else {
                mCacheResult.remove(apiKey);
            }
        } catch (Throwable e) {
            // Any reflection or invocation failure is only logged, and the cached or default value
            // chosen earlier is returned.
            LogUtil.e(TAG, "getResult failed:" + e.getMessage());
        }

        return returnVal;
    }
}

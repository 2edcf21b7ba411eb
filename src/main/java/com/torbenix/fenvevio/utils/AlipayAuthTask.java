/*
 * Calls the Alipay SDK's AuthTask through reflection, so this code compiles and loads without the
 * SDK on the classpath. Each call looks up the class, builds an AuthTask for the given Activity
 * and invokes auth or authV2 with the string and boolean arguments. Failures are caught, and auth
 * then returns an empty string while authV2 returns null.
 */
package com.torbenix.fenvevio.utils;

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

public class AlipayAuthTask {

    private static final String TAG = "AlipayAuthTask";

    /**
     * Probes for the SDK class; a ClassNotFoundException is logged and read as no support.
     */
    private static boolean supportAlipayAuth() {
        try {
            Class.forName("com.alipay.sdk.app.AuthTask");
            return true;
        } catch (ClassNotFoundException e) {
            LogUtil.w(TAG, e.getMessage());
            return false;
        }

    }

    // 支付宝v1 授权
    public static String auth(Activity act, String s, boolean b) {
        try {
            Class<?> cls = Class.forName("com.alipay.sdk.app.AuthTask");
            Constructor cons = cls.getConstructor(Activity.class);
            Object authTask = cons.newInstance(act);
            Method method = cls.getMethod("auth",new Class[]{String.class, boolean.class});
           // Any reflection failure, including an exception thrown inside the SDK call itself,
           // falls to the catch below.
           return (String) method.invoke(authTask,new Object[]{s,b });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    // 支付宝v2 授权
    public static Map<String, String> authV2(Activity act, String authInfo, boolean flag) {
        LogUtil.d(TAG, "authV2, authInfo >>" + authInfo);
        Object result = null;
        try {
            Class<?> cls = Class.forName("com.alipay.sdk.app.AuthTask");
            Constructor<?> cons = cls.getConstructor(Activity.class);
            Object authTask = cons.newInstance(act);
            Method method = cls.getMethod("authV2", new Class[]{String.class, boolean.class});
            result = (Object) method.invoke(authTask, new Object[]{authInfo, flag});
        } catch (Exception e) {
            LogUtil.e(TAG, "authV2 failed:" + e.getMessage());
            e.printStackTrace();
        }
        // This is an unchecked cast of the SDK's return value; result stays null when the
        // reflective call failed, so callers must handle a null map.
        Map<String, String> authResult = (Map<String, String>) result;
        LogUtil.d(TAG, "authV2 result:" + (authResult != null ? authResult.toString() : null));
        return authResult;
    }

}

/*
 * Resolves a device OAID string once and caches it in a static field for all later calls. getOAID
 * tries three sources in order. First it reflectively calls an optional OpenDeviceId class. Next
 * it uses the com.bun.miitmdid library through getOAIDByMSI, whose callback it waits on with a
 * latch for up to 10 seconds. Last it reflectively calls a VendorSDK class. If every source yields
 * nothing usable, the cache holds OAID_DEFAULT. getOAIDByMSI checks with Class.forName which
 * package layout of that library is present, then registers a dynamic proxy as its identifier
 * listener.
 */
package com.torbenix.fenvevio.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class OAIDUtil {
    private static String TAG = "OAIDUtil";

    public static String OAID_DEFAULT = "-1";
    /**
     * Null means the lookup has not run yet. Every path through getOAID leaves a non-null value
     * here, so later calls return at once, even when the cached value is "-1".
     */
    private static String oaid = null;

    /**
     * 获取渠道oaid
     */
    public static synchronized String getOAID(Context context) {
        if (oaid != null) {
            return oaid;
        }
        try {
            // Set to empty before the reflective call, so a thrown lookup still falls through to
            // the next source. A null returned by invoke is also treated as empty below.
            oaid = "";
            Class<?> mClasses = Class.forName("com.alibaba.openid.OpenDeviceId");
            if (mClasses != null) {
                Method mGetOAID = mClasses.getMethod("getOAID", Context.class);
                oaid = (String) mGetOAID.invoke(null, context);
            }
        } catch (Throwable t) {
            Log.w(TAG, "e=" + t.getMessage());
        }

        if (TextUtils.isEmpty(oaid)) {
            // The library may answer on another thread. A one-count latch and a one-element array
            // carry the value back to this waiting thread.
            final CountDownLatch prepareOAIDLatch = new CountDownLatch(1);
            final String[] msiOaid = new String[1];
            getOAIDByMSI(context, new OnOaidListener() {
                @Override
                public void onSuccess(String _oaid) {
                    // Empty answers are dropped, but the latch is still counted down so the wait
                    // ends early. OAID_DEFAULT is not empty, so "-1" does reach msiOaid and is
                    // then handled by the vendor step.
                    if (TextUtils.isEmpty(_oaid) == false) {
                        msiOaid[0] = _oaid;
                    }
                    prepareOAIDLatch.countDown();
                }
            });

            // 等待oaid回调结束
            try {
                // await returns false once 10,000 ms pass without a callback, and oaid then stays
                // empty.
                if (prepareOAIDLatch.await(10000, TimeUnit.MILLISECONDS) && msiOaid[0] != null) {
                    oaid = msiOaid[0];
                }
            } catch (Exception e) {
                Log.w(TAG, "prepareOAIDLatch.await Exception=" + e.getMessage());
            }
        }

        // 通过渠道包提供的VendorSDK获取Oaid
        if (TextUtils.isEmpty(oaid) || oaid.equals(OAID_DEFAULT)) {
            try {
                Class _Class = Class.forName("com.torbenix.unisdk.openid.VendorSDK");
                Method _getOAID = _Class.getMethod("getOAID", Context.class);
                oaid =  (String)_getOAID.invoke(null, context);
                Log.d(TAG, "oaid from vendor =" + oaid);
            } catch (Exception e) {
                Log.w(TAG, "com.torbenix.unisdk.openid.VendorSDK#getOAID Exception=" + e.getMessage());
            }
        }

        // Also covers a null or empty return from the vendor call.
        if (TextUtils.isEmpty(oaid)) {
            oaid = OAID_DEFAULT;
        }

        Log.d(TAG, "oaid=" + oaid);

        return oaid;
    }

    public interface OnOaidListener {
        void onSuccess(String oaid);
    }

    /**
     * 获取内置oaid，回调 OAID_DEFAULT 表示不支持
     */
    public static synchronized void getOAIDByMSI(Context context, OnOaidListener listener) {
        // The 1.0.13 layout, detected by the JLibrary class, is checked before the 1.0.23 one.
        // When neither layout is found, the listener is answered synchronously on the caller's
        // thread.
        if (isSupportOAID1_0_13()) {
            getOAIDByMSIFromPkgName("com.bun.supplier", context, listener);
        } else if (isSupportOAID1_0_23()) {
            getOAIDByMSIFromPkgName("com.bun.miitmdid.interfaces", context, listener);
        } else {
            listener.onSuccess(OAID_DEFAULT);
        }
    }

    /**
     * 按包名获取不同版本的通信院oaid库的oaid
     */
    private static synchronized void getOAIDByMSIFromPkgName(final String pkgName, final Context context, final OnOaidListener onOaidListener) {
        try {
            // pkgName selects which IIdentifierListener and IdSupplier types are loaded. InitSdk
            // is looked up with that listener type as its third parameter, so the package must
            // match the library that is present.
            Class<?> cts = Class.forName(pkgName + ".IIdentifierListener");
            Class<?> jlibrary = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Method getDeviceIds = jlibrary.getMethod("InitSdk", Context.class, boolean.class, cts);
            // The proxy is built with the context's class loader. Every method called on it goes
            // through the same handler, which reads the second argument as an IdSupplier.
            getDeviceIds.invoke(null, context, true, Proxy.newProxyInstance(context.getClassLoader(), new Class[]{cts}, new InvocationHandler() {
                @Override
                public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                    try {
                        // A call with fewer than two arguments carries no supplier and is answered
                        // with OAID_DEFAULT.
                        if(objects.length > 1) {
                            Object object = objects[1];
                            Class<?> claz = Class.forName(pkgName + ".IdSupplier");
                            Method m = claz.getMethod("getOAID");
                            String oaid = (String) m.invoke(object);
                            if (TextUtils.isEmpty(oaid)) {
                                oaid = OAID_DEFAULT;
                            }
                            Log.w(TAG, "通信院oaid库获取的oaid = " + oaid);
                            onOaidListener.onSuccess(oaid);
                        } else {
                            onOaidListener.onSuccess(OAID_DEFAULT);
                        }
                    }catch (Throwable t) {
                        // Any failure while reading the supplier still calls the listener, so a
                        // waiting latch in getOAID is released rather than timing out.
                        onOaidListener.onSuccess(OAID_DEFAULT);
                    }
                    return null;
                }
            }));
        }catch (Throwable t) {
            Log.w(TAG, "getOAIDByMSIFromPkgName Throwable= " + t.getMessage());
            // Failures in loading the classes or in InitSdk also answer the listener, so the
            // caller is never left waiting for a callback.
            onOaidListener.onSuccess(OAID_DEFAULT);
        }
    }

    /**
     * Returns true only when the JLibrary class can be loaded. A ClassNotFoundException is logged
     * and gives false.
     */
    private static boolean isSupportOAID1_0_13() {
        boolean isSupport = false;
        try {
            Class jLibraryClass = Class.forName("com.bun.miitmdid.core.JLibrary");
            if (jLibraryClass != null) {
                isSupport = true;
            }
        } catch (Exception e) {
            Log.w(TAG, "isSupportOAID1_0_13 Exception= " + e.getMessage());
        }

        return isSupport;
    }

    /**
     * Returns true when the 1.0.23 listener interface can be loaded. getOAIDByMSI consults it only
     * after the 1.0.13 check fails.
     */
    private static boolean isSupportOAID1_0_23() {
        boolean isSupport = false;
        try {
            Class myIIdentifierListener = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            if (myIIdentifierListener != null) {
                isSupport = true;
            }
        } catch (Exception e) {
            Log.w(TAG, "isSupportOAID1_0_23 Exception= " + e.getMessage());
        }
        return isSupport;
    }
}

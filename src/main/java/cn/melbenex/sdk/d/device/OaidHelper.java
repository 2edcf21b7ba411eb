/*
 * Resolves the device OAID once per process and caches it in a static field. getOaid first tries a
 * static getOAID(Context) on an optional class loaded by reflection. If that gives nothing, it
 * calls requestOaid and blocks for up to 10 seconds on a latch waiting for the asynchronous
 * callback. requestOaid picks a package prefix by probing which listener classes exist.
 * requestOaidFromMsa builds a dynamic proxy for that listener, hands it to MdidSdkHelper.InitSdk
 * and reads getOAID from the supplier it receives. Failures end in UNKNOWN_OAID, which is cached
 * like any other value.
 */
package cn.melbenex.sdk.d.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class OaidHelper {

    private static String logTag = "OAIDUtil";
    private static String oaid;
    /**
     * Sentinel passed to callbacks and cached on failure; it is public and not final.
     */
    public static String UNKNOWN_OAID = "-1";

    public synchronized static String getOaid(Context context) {
        // Any non-null value is kept for the life of the process, including "-1", so a failed
        // lookup is not retried.
        if (oaid != null) {
            return oaid;
        }

        try {
            // Set to "" first so that an exception leaves an empty value rather than null, and the
            // empty checks below treat it as missing.
            oaid = "";
            Class clazz = Class.forName("com.alibaba.openid.OpenDeviceId");
            if (clazz != null) {
                Method method = clazz.getMethod("getOAID", new Class[]{Context.class});
                // The null receiver means getOAID must be static; a null result falls through to
                // the callback path.
                oaid = (String) method.invoke(null, context);
            }
        } catch (Throwable e) {
            Log.w(logTag, "e=" + e.getMessage());
        }

        if (TextUtils.isEmpty(oaid)) {
            // A count of one: the first onResult call releases the wait.
            final CountDownLatch latch = new CountDownLatch(1);
            requestOaid(context, new OaidCallback() {
                @Override
                public void onResult(String _oaid) {
                    // An empty result keeps the current value, while "-1" is non-empty and is
                    // stored as is.
                    if (!TextUtils.isEmpty(_oaid)) {
                        oaid = _oaid;
                    }
                    latch.countDown();
                }
            });

            try {
                // The timeout result is ignored, so after 10 s the method continues with whatever
                // oaid holds. A callback arriving later still writes the static field. If no
                // library is found, the callback has already run synchronously and this returns at
                // once.
                latch.await(10000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                Log.w(logTag, "prepareOAIDLatch.await Exception=" + e.getMessage());
            }
        }

        if (TextUtils.isEmpty(oaid)) {
            oaid = UNKNOWN_OAID;
        }

        Log.d(logTag, "oaid=" + oaid);
        return oaid;
    }

    public synchronized static void requestOaid(Context context, final OaidCallback callback) {

        String libName = "";
        // The JLibrary probe runs first, so when both classes are present the "com.bun.supplier"
        // prefix is used.
        if (isOaid1013Supported()) {
            //1.0.13
            libName = "com.bun.supplier";
        } else if (isOaid1023Supported()) {
            //1.0.23
            libName = "com.bun.miitmdid.interfaces";
        } else {
            callback.onResult(UNKNOWN_OAID);
            return;
        }

        requestOaidFromMsa(libName, context, callback);
    }

    private synchronized static void requestOaidFromMsa(final String libName, final Context context, final OaidCallback callback) {

        try {
            // The same prefix selects this listener interface and the IdSupplier class read inside
            // the proxy, so both must come from one package.
            Class identifierListenerClazz = Class.forName(libName + ".IIdentifierListener");
            Class mdidSdkHelperClazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Method method = mdidSdkHelperClazz.getMethod("InitSdk", Context.class, boolean.class, identifierListenerClazz);
            method.invoke(null, context, true, Proxy.newProxyInstance(context.getClassLoader(), new Class[]{identifierListenerClazz},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            try {
                                // Any call with two or more arguments is treated as the result and
                                // args[1] as the supplier. A no-argument call has null args,
                                // throws, and is caught below as UNKNOWN_OAID.
                                if (args.length > 1) {
                                    Object obj = args[1];
                                    Class libClass = Class.forName(libName + ".IdSupplier");
                                    Method getOAIDMethod = libClass.getMethod("getOAID");
                                    String value = (String) getOAIDMethod.invoke(obj);
                                    if (TextUtils.isEmpty(value)) {
                                        value = UNKNOWN_OAID;
                                    }
                                    Log.w(logTag, "通信院oaid库获取的oaid = " + value);
                                    callback.onResult(value);
                                } else {
                                    callback.onResult(UNKNOWN_OAID);
                                }
                            } catch (Throwable e) {
                                callback.onResult(UNKNOWN_OAID);
                            }
                            return null;
                        }
                    }
            ));
        } catch (Throwable e) {
            Log.w(logTag, "getOAIDByMSIFromPkgName Throwable= " + e.getMessage());
            // Missing classes or a failed InitSdk report UNKNOWN_OAID synchronously, which
            // releases getOaid's latch at once.
            callback.onResult(UNKNOWN_OAID);
        }

    }

    //1.0.13
    private static boolean isOaid1013Supported() {
        try {
            // Class.forName throws instead of returning null when the class is absent, so the
            // caught exception is what yields false.
            Class<?> idSupplierClazz = Class.forName("com.bun.miitmdid.core.JLibrary");
            if (null != idSupplierClazz) {
                return true;
            }
        } catch (Exception e) {
            Log.w(logTag, "isSupportOAID1_0_13 Exception= " + e.getMessage());
        }
        return false;
    }

    //1.0.23
    private static boolean isOaid1023Supported() {
        try {
            // Probes the same listener interface that requestOaidFromMsa loads later with this
            // prefix.
            Class<?> idSupplierClazz = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            if (null != idSupplierClazz) {
                return true;
            }
        } catch (Exception e) {
            Log.w(logTag, "isSupportOAID1_0_23 Exception= " + e.getMessage());
        }
        return false;
    }

    /**
     * Receives either an OAID string or UNKNOWN_OAID.
     */
    public interface OaidCallback {
        void onResult(String oaid);
    }

}

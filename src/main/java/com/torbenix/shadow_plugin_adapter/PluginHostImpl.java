/*
 * Bridges the host application to the manager class named in EJOY_PLUGIN_MANAGER, using reflection
 * only. The lifecycle forwarders skip null arguments or an absent class without a word, and they
 * log reflection failures without rethrowing. init runs a small state machine guarded by LOCK:
 * idle to running, then either to succeeded, which is permanent, or back to idle on failure. The
 * reflective init itself runs on the host scheduler, and its outcomes are posted to the main
 * thread through sMainHandler. isInitSucceeded lets PluginCallImpl hold back dispatch until that
 * state is reached.
 */
package com.torbenix.shadow_plugin_adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.torbenix.shadow.lib.ReflectUtil;

/**
 * 经反射桥接 {@code EjoyPluginManager}：生命周期转发与 {@link #init}。
 */
final class PluginHostImpl {

    static final String EJOY_PLUGIN_MANAGER = "com.torbenix.shadow.host.EjoyPluginManager";
    /**
     * The callback type the manager's init expects; it is loaded by name and wrapped by
     * ReflectUtil.newAsyncCallbackProxy.
     */
    static final String EJOY_HOST_ASYNC_CALLBACK = "com.torbenix.shadow.host.utils.AsyncCallback";

    /**
     * Guards sInitRunning and sInitSucceeded; both are read and written only inside it.
     */
    private static final Object LOCK = new Object();
    /**
     * True from the time an init is accepted until it succeeds, fails or cannot be scheduled;
     * while true it blocks overlapping init calls.
     */
    private static boolean sInitRunning;
    private static boolean sInitSucceeded;
    /**
     * Main-looper handler created lazily by ensureMainHandler; init success and asynchronous
     * failures are posted through it.
     */
    private static Handler sMainHandler;

    private PluginHostImpl() {
    }

    /** EjoyPluginManager 的 {@link #init} 是否已回调成功。 */
    static boolean isInitSucceeded() {
        synchronized (LOCK) {
            return sInitSucceeded;
        }
    }

    static void onAttachBaseContext(Context base) {
        if (base == null) {
            return;
        }
        // Static bridge: onAttachBaseContext is invoked on the class itself, whereas
        // onActivityResult goes through getInstance.
        Class<?> mgr = ReflectUtil.loadClassOrNull(EJOY_PLUGIN_MANAGER);
        if (mgr == null) {
            return;
        }
        try {
            ReflectUtil.invokeStatic(mgr, "onAttachBaseContext", new Class<?>[]{Context.class}, base);
        } catch (Throwable t) {
            ShadowAdapterLog.w("host", "onAttachBaseContext bridge failed", t);
        }
    }

    static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }
        Class<?> mgr = ReflectUtil.loadClassOrNull(EJOY_PLUGIN_MANAGER);
        if (mgr == null) {
            return;
        }
        try {
            // Instance bridge: the object from getInstance receives the result arguments
            // unchanged.
            Object inst = ReflectUtil.invokeStatic(mgr, "getInstance", new Class<?>[0]);
            ReflectUtil.invokeInstance(inst, "onActivityResult",
                    new Class<?>[]{Activity.class, int.class, int.class, Intent.class}, activity, requestCode, resultCode, data);
        } catch (Throwable t) {
            ShadowAdapterLog.w("host", "onActivityResult bridge failed", t);
        }
    }

    static void onApplicationCreate(Application application) {
        if (application == null) {
            return;
        }
        Class<?> mgr = ReflectUtil.loadClassOrNull(EJOY_PLUGIN_MANAGER);
        if (mgr == null) {
            // Unlike the other bridges, this one logs an absent manager.
            ShadowAdapterLog.i("host", "onApplicationCreate skip (EjoyPluginManager not on classpath)");
            return;
        }
        try {
            ShadowAdapterLog.i("host", "onApplicationCreate → EjoyPluginManager");
            ReflectUtil.invokeStatic(mgr, "onApplicationCreate", new Class<?>[]{Application.class}, application);
        } catch (Throwable t) {
            ShadowAdapterLog.w("host", "onApplicationCreate bridge failed", t);
        }
    }

    static void init(Context context, final PluginAdapter.HostInitCallback callback) {
        final Context app;
        Context c = context;
        if (c == null) {
            if (callback != null) {
                callback.onFail(305, "init context == null");
            }
            return;
        }
        // The handler must exist before any post below; it is created only after the null-context
        // check.
        ensureMainHandler();
        // The application context is preferred so the manager is initialized with a long-lived
        // context; the given one is used only when that returns null.
        app = c.getApplicationContext() != null ? c.getApplicationContext() : c;

        // This failure, like the null-context one, is reported synchronously on the caller's
        // thread and leaves the state unchanged.
        if (!ReflectUtil.isClassAvailable(EJOY_PLUGIN_MANAGER)) {
            if (callback != null) {
                callback.onFail(305, "EjoyPluginManager not on classpath");
            }
            return;
        }

        synchronized (LOCK) {
            // Success is permanent: repeat calls get onSuccess posted to the main thread without
            // running init again.
            if (sInitSucceeded) {
                if (callback != null) {
                    ShadowAdapterLog.i("host", "init skip already succeeded → callback onSuccess");
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
                return;
            }
            // An init already in flight rejects the new caller synchronously with 305; the new
            // callback does not receive the running init's result.
            if (sInitRunning) {
                if (callback != null) {
                    ShadowAdapterLog.w("host", "init reject already running");
                    callback.onFail(305, "init already running");
                }
                return;
            }
            // Set under the lock so only one caller gets past this point until the running flag is
            // cleared.
            sInitRunning = true;
        }

        ShadowAdapterLog.i("host", "init schedule runInitReflect on HostScheduler");
        final Context initContext = app;
        // scheduleWithHostScheduler returning false means no scheduler was set; the running flag
        // is reset so a later init can retry, and the failure is posted.
        if (!PluginPreloaderImpl.scheduleWithHostScheduler(new Runnable() {
            @Override
            public void run() {
                runInitReflect(initContext, callback);
            }
        })) {
            ShadowAdapterLog.w("host", "init schedule failed HostScheduler not set");
            synchronized (LOCK) {
                sInitRunning = false;
            }
            if (callback != null) {
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(305, "HostScheduler not set");
                    }
                });
            }
        }
    }

    /**
     * Runs on whatever thread the host scheduler uses; it returns once init has been invoked, and
     * the outcome arrives later through the bridged callback.
     */
    private static void runInitReflect(Context app, final PluginAdapter.HostInitCallback callback) {
        ShadowAdapterLog.i("host", "runInitReflect begin → EjoyPluginManager.init");
        try {
            Class<?> mgr = ReflectUtil.loadClassOrNull(EJOY_PLUGIN_MANAGER);
            Class<?> acb = ReflectUtil.loadClassOrNull(EJOY_HOST_ASYNC_CALLBACK);
            // Missing classes are turned into an exception so they take the catch path below and
            // report 310.
            if (mgr == null || acb == null) {
                throw new IllegalStateException("manager or async callback class missing");
            }
            Object manager = ReflectUtil.invokeStatic(mgr, "getInstance", new Class<?>[0]);
            // The success Runnable marks init as succeeded and clears running before it posts
            // onSuccess, so isInitSucceeded is already true when the callback runs.
            Object bridged = ReflectUtil.newAsyncCallbackProxy(acb, new Runnable() {
                @Override
                public void run() {
                    synchronized (LOCK) {
                        sInitSucceeded = true;
                        sInitRunning = false;
                    }
                    ShadowAdapterLog.i("host", "EjoyPluginManager.init onSuccess (DynamicPluginManager ready)");
                    if (callback != null) {
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    }
                }
            }, new ReflectUtil.AsyncFailListener() {
                @Override
                public void onFail(final int code, final String msg) {
                    // Failure clears only the running flag, returning to idle so init can be
                    // called again; code and msg are forwarded unchanged.
                    synchronized (LOCK) {
                        sInitRunning = false;
                    }
                    ShadowAdapterLog.w("host", "EjoyPluginManager.init onFail code=" + code + " msg=" + msg);
                    if (callback != null) {
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(code, msg);
                            }
                        });
                    }
                }
            });
            ReflectUtil.invokeInstance(manager, "init", new Class<?>[]{Context.class, acb}, app, bridged);
            ShadowAdapterLog.i("host", "EjoyPluginManager.init() invoked (async callback pending)");
        } catch (Throwable t) {
            ShadowAdapterLog.e("host", "runInitReflect exception", t);
            synchronized (LOCK) {
                sInitRunning = false;
            }
            final String msg = ReflectUtil.throwableSummary(t);
            if (callback != null) {
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(310, msg);
                    }
                });
            }
        }
    }

    private static void ensureMainHandler() {
        // Double-checked creation under the class monitor, which is separate from LOCK; later
        // calls reuse the first handler.
        if (sMainHandler == null) {
            synchronized (PluginHostImpl.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
    }
}

/*
 * Routes plugin calls to the plugin runtime. call validates its arguments and encodes params into
 * a Bundle. It then hands non-Activity calls straight to PluginCall. Activity calls are dispatched
 * at once when the plugin is ready, the manager class is absent or the zip preload has already
 * succeeded, fail if the preload failed, and otherwise wait in a shared FIFO until
 * onDispatchPendingCall reports the preload outcome. Dispatch tries the manager's luaCall through
 * reflection with a proxied callback, and falls back to PluginCall only when the manager or
 * callback class cannot be loaded.
 */
package com.torbenix.shadow_plugin_adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbenix.shadow.lib.AsyncCallback;
import com.torbenix.shadow.lib.PluginCall;
import com.torbenix.shadow.lib.PluginReadiness;
import com.torbenix.shadow.lib.ReflectUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * 插件调用实现：参数打包为 {@link Bundle}，按插件/zip 预加载状态立即分发或排队。
 */
final class PluginCallImpl {

    /**
     * Shares the class name with PluginHostImpl so both classes probe and load the same manager
     * class.
     */
    private static final String EJOY_PLUGIN_MANAGER = PluginHostImpl.EJOY_PLUGIN_MANAGER;

    /**
     * Loaded by name only; when it cannot be loaded, tryLuaCallViaEjoyPluginManager falls back to
     * PluginCall.
     */
    private static final String EJOY_ENTER_CALLBACK = "com.torbenix.shadow.lib.EjoyEnterCallback";

    /** zip 预加载阻塞期内，按调用顺序等待 SUCCESS/FAIL 再执行。 */
    private static final ConcurrentLinkedQueue<PendingCall> sPendingWhileZipLoading = new ConcurrentLinkedQueue<>();

    /** 当前等待执行的 {@link #call} 队列长度。 */
    static int pendingZipCallQueueSize() {
        // A concurrent queue's size is counted by traversal, so this is a point-in-time figure for
        // logging or checks, not a value guarded by a lock.
        return sPendingWhileZipLoading.size();
    }

    private PluginCallImpl() {
    }

    /**
     * Holds one deferred Activity call; params is the already-encoded Bundle, so later edits to
     * the caller's JSONObject do not change what is sent.
     */
    private static final class PendingCall {
        final Activity activity;
        final String pluginName;
        final String action;
        final Bundle params;
        final AsyncCallback<JSONObject> callback;

        PendingCall(Activity activity, String pluginName, String action, Bundle params, AsyncCallback<JSONObject> callback) {
            this.activity = activity;
            this.pluginName = pluginName;
            this.action = action;
            this.params = params;
            this.callback = callback;
        }
    }

    /**
     * Stores the JSON text under pluginActionParamsJson: null or empty params become "{}", and
     * otherwise the result of toString is used, e.g. {"id":3} is sent as that text.
     */
    private static Bundle paramsToWireBundle(JSONObject params) {
        Bundle b = new Bundle();
        String json = (params == null || params.length() == 0) ? "{}" : params.toString();
        b.putString("pluginActionParamsJson", json);
        return b;
    }

    static void call(
            Context context,
            String pluginName,
            String action,
            JSONObject params,
            AsyncCallback<JSONObject> callback) {
        // Without a callback there is nowhere to report a result, so the call is dropped after a
        // warning.
        if (callback == null) {
            ShadowAdapterLog.w("call", "ignored callback=null");
            return;
        }
        // The argument checks run in this order, and each reports code 305 with a message naming
        // the first missing item.
        if (context == null) {
            callback.onFail(305, "call missing context");
            return;
        }
        if (TextUtils.isEmpty(pluginName)) {
            callback.onFail(305, "call missing pluginName");
            return;
        }
        if (TextUtils.isEmpty(action)) {
            callback.onFail(305, "call missing action");
            return;
        }
        // Encoded once here, so every path below, whether immediate or queued, sends the same
        // Bundle.
        final Bundle wire = paramsToWireBundle(params);

        // Non-Activity contexts skip the readiness checks and the preload queue entirely.
        if (!(context instanceof Activity)) {
            ShadowAdapterLog.i("call", "non-Activity context → plugin_lib.PluginCall plugin=" + pluginName
                    + " action=" + action);
            PluginCall.call(context, pluginName, action, wire, callback);
            return;
        }

        Activity act = (Activity) context;
        // A ready plugin is dispatched whatever the preload phase is; the phase is only logged.
        if (PluginReadiness.isPluginReady(pluginName)) {
            ShadowAdapterLog.i("call", "dispatch immediate (plugin ready) plugin=" + pluginName
                    + " action=" + action + " zipPhase="
                    + ShadowAdapterLog.phaseLabel(PluginPreloaderImpl.currentPhase()));
            dispatchCall2Plugin(act, pluginName, action, wire, callback);
            return;
        }

        // Without the manager class there is no zip gating, so the call goes out at once.
        if (!isEjoyPluginManagerOnClasspath()) {
            ShadowAdapterLog.i("call", "EjoyPluginManager absent → direct plugin_lib plugin=" + pluginName
                    + " action=" + action);
            dispatchCall2Plugin(act, pluginName, action, wire, callback);
            return;
        }

        // A preload failure that has already happened fails new calls immediately with 310 instead
        // of queuing them.
        if (PluginPreloaderImpl.isFailed()) {
            ShadowAdapterLog.w("call", "onFail zip preload already FAILED plugin=" + pluginName
                    + " action=" + action);
            callback.onFail(310, "plugin zip preload failed earlier");
            return;
        }
        if (PluginPreloaderImpl.isSuccess()) {
            ShadowAdapterLog.i("call", "dispatch immediate (zip SUCCESS) plugin=" + pluginName
                    + " action=" + action);
            dispatchCall2Plugin(act, pluginName, action, wire, callback);
            return;
        }

        // Reached only while the preload has neither failed nor succeeded. The call is queued
        // before ensureRunning, so a flush through onDispatchPendingCall at the end of the preload
        // finds it.
        sPendingWhileZipLoading.add(new PendingCall(act, pluginName, action, wire, callback));
        ShadowAdapterLog.i("call", "ENQUEUE wait zip preload plugin=" + pluginName + " action=" + action
                + " queueSize=" + sPendingWhileZipLoading.size() + " zipPhase="
                + ShadowAdapterLog.phaseLabel(PluginPreloaderImpl.currentPhase()));
        // Prefers the application context so the preloader does not receive the Activity; falls
        // back to the given context when that is null.
        Context ensureCtx = act.getApplicationContext() != null ? act.getApplicationContext() : context;
        PluginPreloaderImpl.ensureRunning(ensureCtx);
    }

    /**
     * zip 预加载结束后处理排队的调用：失败时全部回调失败，成功时按顺序分发。
     */
    static void onDispatchPendingCall(boolean success, int resultCode, String resultMessage) {
        // This size is taken only for the log line; the loops below drain until poll returns null,
        // so calls added during the drain are handled too.
        int depth = sPendingWhileZipLoading.size();
        if (!success) {
            ShadowAdapterLog.w("call", "FLUSH queue on zip FAIL pending=" + depth
                    + " code=" + resultCode + " msg=" + resultMessage);
            PendingCall p;
            while ((p = sPendingWhileZipLoading.poll()) != null) {
                // A zero code and a null message are replaced, e.g. (0, null) becomes (310,
                // "plugin zip preload failed"), while (412, "x") passes through unchanged.
                p.callback.onFail(
                        resultCode != 0 ? resultCode : 310,
                        resultMessage != null ? resultMessage : "plugin zip preload failed");
            }
            return;
        }
        ShadowAdapterLog.i("call", "FLUSH queue on zip SUCCESS pending=" + depth + " → dispatch in order");
        PendingCall p;
        // The queue's FIFO order means calls are dispatched in the order they were made.
        while ((p = sPendingWhileZipLoading.poll()) != null) {
            PendingCall pc = p;
            tryDispatchPendingCall(pc);
        }
    }

    private static void tryDispatchPendingCall(PendingCall pc) {
        Activity act = pc.activity;
        // An Activity that finished while waiting gets a 305 failure instead of a dispatch against
        // a closing screen.
        if (act == null || act.isFinishing()) {
            ShadowAdapterLog.w("call", "DEQUEUE skip activity finished plugin=" + pc.pluginName
                    + " action=" + pc.action);
            pc.callback.onFail(305,
                    "activity finished while waiting for zip preload");
            return;
        }
        ShadowAdapterLog.i("call", "DEQUEUE execute plugin=" + pc.pluginName + " action=" + pc.action
                + " remaining≈" + sPendingWhileZipLoading.size());
        dispatchCall2Plugin(act, pc.pluginName, pc.action, pc.params, pc.callback);
    }

    /**
     * zip 已成功且存在 EjoyPluginManager 时，须其 {@link PluginHostImpl#isInitSucceeded init} 完成后才分发。
     */
    private static void dispatchCall2Plugin(
            Activity activity,
            String pluginName,
            String action,
            Bundle wire,
            AsyncCallback<JSONObject> callback) {
        // The gate applies only when the manager exists and the zip preload succeeded: then the
        // manager's init must also have succeeded, or the call fails with 305 and is not retried.
        // A ready-plugin dispatch while the preload is still running is not gated here.
        if (isEjoyPluginManagerOnClasspath() && PluginPreloaderImpl.isSuccess()) {
            if (!PluginHostImpl.isInitSucceeded()) {
                ShadowAdapterLog.w("call", "block dispatch init not done plugin=" + pluginName
                        + " action=" + action);
                callback.onFail(305,
                        "call before EjoyPluginManager init completed");
                return;
            }
        }
        // A true result means the manager path has taken charge of the callback, so PluginCall is
        // used only on false.
        if (!tryLuaCallViaEjoyPluginManager(activity, pluginName, action, wire, callback)) {
            ShadowAdapterLog.i("call", "plugin_lib.PluginCall plugin=" + pluginName + " action=" + action);
            PluginCall.call(activity, pluginName, action, wire, callback);
        }
    }

    private static boolean isEjoyPluginManagerOnClasspath() {
        return ReflectUtil.isClassAvailable(EJOY_PLUGIN_MANAGER);
    }

    /**
     * 若存在 {@code com.torbenix.shadow.host.EjoyPluginManager} 与 {@code EjoyEnterCallback}，则经反射调用
     * {@code luaCall(Activity, String, String, Bundle, EjoyEnterCallback)}；返回 false 表示应回退 {@code plugin_lib}。
     */
    private static boolean tryLuaCallViaEjoyPluginManager(Activity activity, String pluginName, String action,
                                                          Bundle wire,
                                                          AsyncCallback<JSONObject> callback) {
        // Returns false only when one of the two classes cannot be loaded; every later outcome,
        // including a proxy or invocation failure, answers the callback and returns true, so no
        // second dispatch happens.
        Class<?> mgrClass = ReflectUtil.loadClassOrNull(EJOY_PLUGIN_MANAGER);
        if (mgrClass == null) {
            return false;
        }
        Class<?> cbClass = ReflectUtil.loadClassOrNull(EJOY_ENTER_CALLBACK);
        if (cbClass == null) {
            ShadowAdapterLog.w("call", "com.torbenix.shadow.lib.EjoyEnterCallback missing → plugin_lib fallback");
            return false;
        }
        Object proxy = newEjoyEnterCallbackProxy(cbClass, callback);
        // A null proxy means proxy creation threw; the call fails with 309 instead of falling
        // back.
        if (proxy == null) {
            callback.onFail(309, "cannot build EjoyEnterCallback proxy");
            return true;
        }
        try {
            // getInstance is resolved and invoked by reflection on each call; any throwable from
            // it or from luaCall is reported as 309 with a summary.
            Object mgr = ReflectUtil.invokeStatic(mgrClass, "getInstance", new Class<?>[0]);
            ShadowAdapterLog.i("call", "EjoyPluginManager.luaCall plugin=" + pluginName + " action=" + action);
            ReflectUtil.invokeInstance(mgr, "luaCall",
                    new Class<?>[]{Activity.class, String.class, String.class, Bundle.class, cbClass}, activity, pluginName, action, wire,
                    proxy);
        } catch (Throwable t) {
            ShadowAdapterLog.e("call", "luaCall invoke failed plugin=" + pluginName, t);
            callback.onFail(309, "luaCall failed: "
                    + ReflectUtil.throwableSummary(t));
        }
        return true;
    }

    /**
     * {@code EjoyEnterCallback} 代理：结果经 {@code onPluginAsyncResult} 转发给 {@code outer}。
     */
    private static Object newEjoyEnterCallbackProxy(
            final Class<?> enterCallbackType,
            final AsyncCallback<JSONObject> outer) {
        try {
            // The proxy implements only the interface loaded by name and is created in that
            // interface's class loader.
            return Proxy.newProxyInstance(
                    enterCallbackType.getClassLoader(),
                    new Class<?>[]{enterCallbackType},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            final String name = method.getName();
                            // Only onPluginAsyncResult reaches outer: a JSONObject first argument
                            // becomes onSuccess, and anything else (no args, null or another type)
                            // becomes onFail 306.
                            if ("onPluginAsyncResult".equals(name)) {
                                if (args != null && args.length > 0 && args[0] instanceof JSONObject) {
                                    outer.onSuccess((JSONObject) args[0]);
                                } else {
                                    outer.onFail(306,
                                            "onPluginAsyncResult missing JSONObject");
                                }
                                return null;
                            }
                            // Loading-view and enter-complete notifications are accepted and
                            // ignored.
                            if ("onShowLoadingView".equals(name) || "onCloseLoadingView".equals(name)
                                    || "onEnterComplete".equals(name)) {
                                return null;
                            }
                            // Object methods are answered here with identity semantics, since the
                            // handler has no target object to forward them to.
                            if ("equals".equals(name) && args != null && args.length == 1) {
                                return proxy == args[0];
                            }
                            if ("hashCode".equals(name)) {
                                return System.identityHashCode(proxy);
                            }
                            if ("toString".equals(name)) {
                                return "EjoyEnterCallbackProxy";
                            }
                            // Any other interface method returns whatever
                            // ReflectUtil.proxyMethodDefaultValue gives for its declared return
                            // type.
                            return ReflectUtil.proxyMethodDefaultValue(method.getReturnType());
                        }
                    });
        } catch (Throwable t) {
            // The failure is logged and signalled by null, which the caller turns into a 309
            // failure.
            ShadowAdapterLog.e("call", "EjoyEnterCallback proxy failed", t);
            return null;
        }
    }

}

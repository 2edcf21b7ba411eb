package com.torbenix.shadow_plugin_adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.torbenix.shadow.lib.AsyncCallback;

import org.json.JSONObject;

/**
 * 对外 SDK 层包装：插件调用、zip 预加载与 {@code EjoyPluginManager} 的反射转发。
 */
public final class PluginAdapter {

    /** Logcat tag。 */
    public static final String LOG_TAG = "ShadowPluginAdapter";

    /**
     * Static facade only; never instantiated.
     */
    private PluginAdapter() {
    }

    /**
     * {@code EjoyPluginManager.onAttachBaseContext} 的反射转发。
     */
    public static void onAttachBaseContext(Context base) {
        // Pure forwarding. A null base or an absent manager class makes this a silent no-op.
        PluginHostImpl.onAttachBaseContext(base);
    }

    /**
     * {@code EjoyPluginManager.onApplicationCreate} 的反射转发。
     */
    public static void onApplicationCreate(Application application) {
        PluginHostImpl.onApplicationCreate(application);
    }

    /**
     * {@code EjoyPluginManager.onActivityResult} 的反射转发。
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PluginHostImpl.onActivityResult(activity, requestCode, resultCode, data);
    }

    /** 设置宿主注入的任务调度器。 */
    public static void setHostScheduler(HostScheduler scheduler) {
        PluginPreloaderImpl.setHostScheduler(scheduler);
    }

    /** 设置宿主注入的结果监听。 */
    public static void setHostListener(HostListener listener) {
        PluginPreloaderImpl.setHostListener(listener);
    }

    /** 由宿主注入：执行任务的调度器。 */
    public interface HostScheduler {
        /**
         * PluginHostImpl.init runs its reflective init through this. If no scheduler is set, init
         * fails with "HostScheduler not set".
         */
        void schedule(Runnable task);
    }

    /**
     * 由宿主注入：预加载结果与插件加载结果回调。
     */
    public interface HostListener {
        void onHostPreloadResult(boolean success, int resultCode, String resultMessage);

        void onPluginLoadResult(String pluginName, boolean success, int resultCode, String resultMessage);
    }

    /** {@link PluginHostImpl#init} 的结果回调。 */
    interface HostInitCallback {
        /**
         * onSuccess always arrives on the main looper. Early failures (null context, missing
         * manager class, init already running) are reported synchronously on the caller's thread.
         */
        void onFail(int code, String msg);

        void onSuccess();
    }

    /**
     * 登记需要预加载的插件。
     */
    public static void preload(Context anyContext, String plugin) {
        PluginPreloaderImpl.preload(anyContext, plugin);
    }

    /** 确保 zip 预加载已触发（异步）。 */
    public static void ensureZipPreloadRunning(Context context) {
        PluginPreloaderImpl.ensureRunning(context);
    }

    /** 宿主 zip 预加载结束时调用。 */
    public static void onZipPreloadFinishedFromHost(boolean success, int resultCode, String resultMessage) {
        PluginPreloaderImpl.onZipPreloadFinishedFromHost(success, resultCode, resultMessage);
    }

    /** 尚未触发 zip 预加载。 */
    public static boolean isZipPreloadIdle() {
        return PluginPreloaderImpl.isIdle();
    }

    /** zip 预加载进行中。 */
    public static boolean isZipPreloadRunning() {
        return PluginPreloaderImpl.isRunning();
    }

    /** zip 预加载已成功。 */
    public static boolean isZipPreloadSuccess() {
        return PluginPreloaderImpl.isSuccess();
    }

    /** zip 预加载已失败。 */
    public static boolean isZipPreloadFailed() {
        return PluginPreloaderImpl.isFailed();
    }

    /**
     * 插件调用转发（无业务 params）。
     * <p>
     * {@code context} 为 {@link android.app.Activity} 且插件未就绪时，若 zip 预加载尚未结束，调用会排队等待其结果；
     * 非 Activity 的 {@code context} 直接走 {@link com.torbenix.shadow.lib.PluginCall#call}。
     * </p>
     */
    public static void call(Context context, String pluginName, String action,
                            AsyncCallback<JSONObject> callback) {
        // The cast selects the JSONObject overload. Null params are sent as "{}".
        PluginCallImpl.call(context, pluginName, action, (JSONObject) null, callback);
    }

    /**
     * {@link #call(Context, String, String, AsyncCallback)} 的带参版本。
     * <p>
     * 入参 {@link JSONObject} 通过 {@link JSONObject#toString()} 放入 {@link android.os.Bundle} 传输。
     * </p>
     */
    public static void call(Context context, String pluginName, String action, JSONObject params,
                            AsyncCallback<JSONObject> callback) {
        // Null and empty params both become the string "{}" in the Bundle.
        PluginCallImpl.call(context, pluginName, action, params, callback);
    }
}

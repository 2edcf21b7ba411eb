/*
 * Runs one plugin call through a handler class found by name via reflection. It checks the inputs,
 * builds the handler with its no-arg constructor, asks couldHandle, decodes params from the
 * Bundle's JSON string, then invokes onHandleAction with the caller's callback. Each early failure
 * is reported through callback.onFail with a code from Constants and ends the call. Success is
 * reported only by the handler itself. Nothing is cached: each call loads the class and creates a
 * new handler instance.
 */
package com.torbenix.shadow.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 插件业务调用统一入口。
 *
 * <p>把调用抽象为 (pluginName, action, params, callback)：
 * <ul>
 *   <li>params 以 Bundle 透传（内部存为 {@code pluginActionParamsJson}）；</li>
 *   <li>结果通过 {@link AsyncCallback} 回传（callback 直接传给插件 handler）。</li>
 * </ul>
 */
public final class PluginCall {

    private static final String TAG = "PluginCall";

    /**
     * The handler name is prefix + pluginName + suffix; for example, pluginName "pay" gives
     * com.torbenix.shadow_plugin.pay.PluginHandler.
     */
    private static final String HANDLER_PACKAGE_PREFIX = "com.torbenix.shadow_plugin.";
    private static final String HANDLER_CLASS_SUFFIX = ".PluginHandler";

    private PluginCall() {
    }

    /**
     * 调用插件业务（无参）。
     */
    public static void call(Context context,
                            String pluginName,
                            String action,
                            AsyncCallback<JSONObject> callback) {
        // Null params are decoded as an empty JSONObject by parseActionParamsJsonFromWireBundle.
        call(context, pluginName, action, null, callback);
    }

    /**
     * 调用插件业务。
     *
     * @param params 入参；内部以 JSON 透传给插件 handler
     */
    public static void call(Context context,
                            String pluginName,
                            String action,
                            Bundle params,
                            AsyncCallback<JSONObject> callback) {
        // Without a callback there is nowhere to report a result, so the call is only logged and
        // dropped.
        if (callback == null) {
            Log.w(TAG, "call ignored: callback == null, plugin=" + pluginName + " action=" + action);
            return;
        }

        // The checks run in the order context, pluginName, action; only the first missing one is
        // reported, always with code 305.
        if (context == null) {
            callback.onFail(Constants.CODE_PLUGIN_RESULT_GENERIC_FAILED, "call missing context");
            return;
        }
        if (TextUtils.isEmpty(pluginName)) {
            callback.onFail(Constants.CODE_PLUGIN_RESULT_GENERIC_FAILED, "call missing pluginName");
            return;
        }
        if (TextUtils.isEmpty(action)) {
            callback.onFail(Constants.CODE_PLUGIN_RESULT_GENERIC_FAILED, "call missing action");
            return;
        }

        // 直接反射调用插件侧 `com.torbenix.shadow_plugin.<pluginName>.PluginHandler`。
        String handlerClassName = HANDLER_PACKAGE_PREFIX + pluginName + HANDLER_CLASS_SUFFIX;
        // Class.forName here resolves through the class loader that loaded ReflectUtil, so the
        // handler class must be visible from that loader.
        Class<?> handlerClass = ReflectUtil.loadClassOrNull(handlerClassName);
        if (handlerClass == null) {
            callback.onFail(Constants.CODE_PLUGIN_HANDLER_INVOKE_FAILED, "PluginHandler not found: " + handlerClassName);
            return;
        }

        Object handler;
        try {
            // A public or accessible no-arg constructor is required; a missing one, an
            // inaccessible one, or one that throws all end in the catch with code 309.
            Constructor<?> ctor = handlerClass.getDeclaredConstructor();
            handler = ctor.newInstance();
        } catch (Throwable t) {
            Log.e(TAG, "new PluginHandler failed: " + handlerClassName, t);
            callback.onFail(Constants.CODE_PLUGIN_HANDLER_INVOKE_FAILED, "PluginHandler ctor failed: " + safeMessage(t));
            return;
        }

        // couldHandle(Context, String)
        boolean supported = invokeCouldHandle(handler, context, action);
        // False covers both an explicit false from couldHandle and any failure while calling it;
        // both are reported as 308.
        if (!supported) {
            callback.onFail(Constants.CODE_PLUGIN_ACTION_UNSUPPORTED, "unsupported action: " + action);
            return;
        }

        JSONObject actionParamsJson;
        try {
            // Params are decoded only after couldHandle passes, so an unsupported action is
            // reported as 308 even when the params JSON is malformed.
            actionParamsJson = parseActionParamsJsonFromWireBundle(params);
        } catch (JSONException e) {
            Log.e(TAG, "invalid pluginActionParamsJson", e);
            callback.onFail(Constants.CODE_PLUGIN_RESULT_INVALID_JSON, "invalid plugin action params json");
            return;
        }

        try {
            // getDeclaredMethod finds only a method declared on the handler class itself with
            // exactly these parameter types; an inherited onHandleAction is not found.
            // couldHandle, by contrast, is looked up with getMethod.
            Method m = handlerClass.getDeclaredMethod(
                    "onHandleAction",
                    Activity.class, String.class, JSONObject.class, AsyncCallback.class);
            // The Activity argument is null when context is not an Activity. An exception thrown
            // inside onHandleAction arrives wrapped in InvocationTargetException, and safeMessage
            // summarizes that wrapper rather than its cause.
            m.invoke(handler, (context instanceof Activity) ? (Activity) context : null, action, actionParamsJson, callback);
        } catch (Throwable t) {
            Log.e(TAG, "invoke onHandleAction failed: " + handlerClassName, t);
            callback.onFail(Constants.CODE_PLUGIN_HANDLER_INVOKE_FAILED, "onHandleAction failed: " + safeMessage(t));
        }
    }

    /**
     * Only the pluginActionParamsJson entry is read and other Bundle entries are ignored. A null
     * bundle, or a missing or empty entry, gives {}; malformed text throws and becomes code 306.
     */
    private static JSONObject parseActionParamsJsonFromWireBundle(Bundle bundle) throws JSONException {
        if (bundle == null) {
            return new JSONObject();
        }
        String jsonStr = bundle.getString(Constants.KEY_PLUGIN_ACTION_PARAMS_JSON);
        if (jsonStr == null || jsonStr.isEmpty()) {
            return new JSONObject();
        }
        // Text whose top-level value is an array also throws here.
        return new JSONObject(jsonStr);
    }

    private static boolean invokeCouldHandle(Object handler, Context context, String action) {
        try {
            // getMethod finds public methods only, including inherited ones.
            Method m = handler.getClass().getMethod("couldHandle", Context.class, String.class);
            Object out = m.invoke(handler, context, action);
            // A null or non-Boolean return counts as unsupported.
            return out instanceof Boolean && (boolean) out;
        } catch (Throwable t) {
            Log.w(TAG, "couldHandle failed for " + handler.getClass().getName() + " action=" + action, t);
            return false;
        }
    }

    /**
     * For example, an IllegalStateException with message "x" gives "IllegalStateException:x"; a
     * null message gives "IllegalStateException:".
     */
    private static String safeMessage(Throwable t) {
        if (t == null) return "unknown";
        String m = t.getMessage();
        return t.getClass().getSimpleName() + ":" + (m == null ? "" : m);
    }
}

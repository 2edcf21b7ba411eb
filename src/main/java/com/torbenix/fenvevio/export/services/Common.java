/*
 * Forwards system, app and webview operations to Lua functions through the handler inherited from
 * Service, mostly in the fenvevio module. Methods with a return value call syncInvoke with the
 * expected class and return its result directly. The rest call invoke and, where an answer is
 * expected, deliver it through one of the nested callback classes. Each callback reads its answer
 * from position 0 of the JSONArray it receives, catches and logs any Exception thrown inside
 * onResult, and turns a failure into a plain onFailure call that drops the code and message.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import org.json.JSONArray;
import org.json.JSONObject;

public class Common extends Service {

    public Common(ISDK handler) {
        super(handler);
    }

    /**
     * 判断系统是否能够打开链接
     */
    public boolean canOpenUrl(String url) {
        return handler.syncInvoke("fenvevio", "Sysinfo.can_open_url", Boolean.class, url);
    }

    /**
     * 同步获取时间戳，以秒为单位
     *
     * @return 时间戳
     */
    public long getTime() {
        // Seconds come from the Lua function time and milliseconds from time_ms; the two are
        // separate calls, not one value scaled by 1000.
        return handler.syncInvoke("fenvevio", "time", Long.class);
    }

    /**
     * 同步获取时间戳，毫秒为单位
     *
     * @return 时间戳
     */
    public long getTimeMs() {
        return handler.syncInvoke("fenvevio", "time_ms", Long.class);
    }

    /**
     * 在浏览器中打开一个链接
     *
     * @param url 需要打开的连接地址
     */
    public void openBrowser(String url) {
        handler.invoke("fenvevio", "Sysinfo.open_url", url);
    }

    /**
     * 保存图片到系统相册
     *
     * @param imagePath       保存图片的路径
     * @param imagePathType   图片路径的类型
     * @param saveToAlbumAsyncCallback 保存结果回调
     */
    public void saveToAlbum(String imagePath, boolean imagePathType, SaveToAlbumAsyncCallback saveToAlbumAsyncCallback) {
        // imagePathType is forwarded as is and nothing here interprets it. The result arrives as
        // the JSONObject at position 0 of the reply.
        handler.invoke("fenvevio", "save_to_album", imagePath, imagePathType, saveToAlbumAsyncCallback);
    }

    /**
     * 是否支持保存图片到系统相册
     */
    public boolean supportSaveToAlbum() {
        return handler.syncInvoke("fenvevio", "support_save_to_album", Boolean.class);
    }

    /**
     * 获取安装包的信息
     */
    public JSONObject getPkgInfo() {
        // Synchronous form of asyncGetPkgInfo; both ask the fenvevio module for the package info
        // as a JSONObject.
        return handler.syncInvoke("fenvevio", "get_pkg_info", JSONObject.class);
    }

    /**
     * 获取安装包信息
     */
    public void asyncGetPkgInfo(AsyncGetPkgInfoCallback callback) {
        handler.invoke("fenvevio", "async_get_pkg_info", callback);
    }

    /**
     * 异步判断系统是否能够打开链接
     */
    public void asyncCanOpenUrl(String url, AsyncCanOpenUrlCallback callback) {
        handler.invoke("fenvevio", "Sysinfo.async_can_open_url", url, callback);
    }

    /**
     * 同步获取cutout信息
     */
    public JSONObject cutout() {
        return handler.syncInvoke("fenvevio", "Sysinfo.cutout", JSONObject.class);
    }

    /**
     * 异步获取cutout信息
     */
    public void cutoutAsync(CutoutAsyncCallback callback) {
        handler.invoke("fenvevio", "Sysinfo.cutout_async", callback);
    }

    /**
     * 获取后台配置
     */
    public void getConfig(String configKey, GetConfigCallback callback) {
        // Calls get_config in the config module, not the get_config_orig_type used by Config's
        // typed getters. GetConfigCallback delivers the value as a string.
        handler.invoke("native.modules.fenvevio_config", "get_config", configKey, callback);
    }

    /**
     * 判断游戏UI是否处于隐藏状态
     */
    public void asyncIsGameUiInvisible(AsyncIsGameUiInvisibleCallback callback) {
        handler.invoke("fenvevio", "async_is_game_ui_invisible", callback);
    }

    /**
     * 打开游戏内webview
     *
     * @param options       options
     * @param closeCallback close callback
     */
    public void openWebview(String url, JSONObject params, JSONObject options, JsCallback callback, CloseCallback closeCallback) {
        // The two callbacks differ in lifetime: JsCallback returns true from isRetained, like
        // CloudGame's repeated-event listener, whereas CloseCallback returns false.
        handler.invoke("fenvevio", "WebView.open", url, params, options, callback, closeCallback);
    }

    /**
     * Close webView.
     */
    public void closeWebview() {
        handler.invoke("fenvevio", "WebView.close");
    }

    /**
     * onSuccess, onFail and isRetained are final, so a subclass supplies only onResult and, if it
     * wants, onFailure. optJSONObject(0) gives null when the array is empty or its first element
     * is not an object, so onResult must accept null.
     */
    public static abstract class JsCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                // The catch covers exceptions thrown from the subclass's onResult and logs a
                // warning instead of letting them propagate to the caller of onSuccess.
                onResult(data.optJSONObject(0));
            } catch (Exception e) {
                Log.w("Common", "JsCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int code, String msg) {
            // The failure code and message are dropped. onFailure does nothing unless overridden.
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return true;
        }

        public void onFailure() {
        }

        public abstract void onResult(JSONObject message);
    }

    /**
     * Unwraps messages the same way as JsCallback, but returns false from isRetained.
     */
    public static abstract class CloseCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                onResult(data.optJSONObject(0));
            } catch (Exception e) {
                Log.w("Common", "CloseCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int code, String msg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure() {
        }

        public abstract void onResult(JSONObject message);
    }

    /**
     * Same pattern as CloseCallback; the cutout data arrives as the first element, or as null when
     * that element is not an object.
     */
    public static abstract class CutoutAsyncCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                onResult(data.optJSONObject(0));
            } catch (Exception e) {
                Log.w("Common", "CutoutAsyncCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int code, String msg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure() {
        }

        public abstract void onResult(JSONObject message);
    }

    /**
     * Same pattern as CloseCallback; a failed save reaches only onFailure, without its code or
     * message.
     */
    public static abstract class SaveToAlbumAsyncCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                onResult(data.optJSONObject(0));
            } catch (Exception e) {
                Log.w("Common", "SaveToAlbumAsyncCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int code, String msg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure() {
        }

        public abstract void onResult(JSONObject message);
    }

    public static abstract class GetConfigCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                // optString(0) turns a missing first element into the empty string and a number or
                // boolean into its text form, so onResult never receives null.
                onResult(data.optString(0));
            } catch (Exception e) {
                Log.w("Common", "GetConfigCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int code, String msg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure() {
        }

        public abstract void onResult(String value);
    }

    public static abstract class AsyncCanOpenUrlCallback extends SdkCallback<JSONArray> {

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                // optBoolean(0) accepts a Boolean or the string "true" or "false" in any letter
                // case. Anything else, including an empty array, gives false, so false also stands
                // for an unreadable reply.
                onResult(data.optBoolean(0));
            } catch (Exception e) {
                Log.w("Common", "AsyncCanOpenUrlCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int code, String msg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure() {
        }

        public abstract void onResult(boolean opened);
    }

    /**
     * Asynchronous counterpart of getPkgInfo; onResult receives null when the first element is not
     * a JSONObject.
     */
    public static abstract class AsyncGetPkgInfoCallback extends SdkCallback<JSONArray> {

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                onResult(data.optJSONObject(0));
            } catch (Exception e) {
                Log.w("Common", "AsyncGetPkgInfoCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int code, String msg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure() {
        }

        public abstract void onResult(JSONObject info);
    }

    public static abstract class AsyncIsGameUiInvisibleCallback extends SdkCallback<JSONArray> {

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                // Reads the first element the same way as AsyncCanOpenUrlCallback, so an
                // unreadable reply reports the UI as visible (false).
                onResult(data.optBoolean(0));
            } catch (Exception e) {
                Log.w("Common", "AsyncIsGameUiInvisibleCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int code, String msg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure() {

        }

        public abstract void onResult(boolean invisible);
    }
}

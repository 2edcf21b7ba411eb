/*
 * Stores and reads named settings held by the Lua module native.modules.fenvevio_config. The six
 * setConfig overloads all call the same set_config function, and Java overload resolution picks
 * one by the static type of the value. The six getters likewise all send get_config_orig_type with
 * the same arguments and differ only in the callback type, which decides how the first element of
 * the reply array is converted. Reading a value with a getter that does not match its stored type
 * is therefore not an error on the Java side; it yields that callback's fallback value.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import org.json.JSONArray;
import org.json.JSONObject;

public class Config extends Service {

    public Config(ISDK handler) {
        super(handler);
    }

    /**
     * 设置自定义的配置信息
     */
    public void setConfig(String configName, boolean value) {
        // Example: setConfig("volume", 3) picks the int overload and setConfig("volume", 3f) the
        // float one; both end in the same set_config call.
        handler.invoke("native.modules.fenvevio_config", "set_config", configName, value);
    }

    /**
     * 设置自定义的配置信息
     */
    public void setConfig(String configName, int value) {
        handler.invoke("native.modules.fenvevio_config", "set_config", configName, value);
    }

    /**
     * 设置自定义的配置信息
     */
    public void setConfig(String configName, float value) {
        handler.invoke("native.modules.fenvevio_config", "set_config", configName, value);
    }

    /**
     * 设置自定义对象的配置信息
     */
    public void setConfig(String configName, JSONArray arr) {
        handler.invoke("native.modules.fenvevio_config", "set_config", configName, arr);
    }

    /**
     * 设置自定义的配置信息
     */
    public void setConfig(String configName, String value) {
        // A literal null value does not compile here, because the String, JSONArray and JSONObject
        // overloads are equally specific; a caller must cast it to choose one.
        handler.invoke("native.modules.fenvevio_config", "set_config", configName, value);
    }

    /**
     * 设置自定义对象的配置信息
     */
    public void setConfig(String configName, JSONObject jsObj) {
        handler.invoke("native.modules.fenvevio_config", "set_config", configName, jsObj);
    }

    // ------------------------------------------------------------------------------

    /**
     * 获取配置信息
     */
    public void getConfigAsBool(String configName, GetConfigAsBoolCallback callback) {
        // Sends the same request as the other five getters; the boolean conversion happens only in
        // GetConfigAsBoolCallback.
        handler.invoke("native.modules.fenvevio_config", "get_config_orig_type", configName, callback);
    }

    /**
     * 获取配置信息
     */
    public void getConfigAsInt(String configName, GetConfigAsIntCallback callback) {
        handler.invoke("native.modules.fenvevio_config", "get_config_orig_type", configName, callback);
    }

    /**
     * 获取配置信息
     */
    public void getConfigAsFloat(String configName, GetConfigAsFloatCallback callback) {
        handler.invoke("native.modules.fenvevio_config", "get_config_orig_type", configName, callback);
    }

    /**
     * 获取配置信息
     */
    public void getConfigAsArray(String configName, GetConfigAsArrayCallback callback) {
        handler.invoke("native.modules.fenvevio_config", "get_config_orig_type", configName, callback);
    }

    /**
     * 获取配置信息
     */
    public void getConfigAsString(String configName, GetConfigAsStringCallback callback) {
        handler.invoke("native.modules.fenvevio_config", "get_config_orig_type", configName, callback);
    }

    /**
     * 获取配置信息
     */
    public void getConfigAsMap(String configName, GetConfigAsMapCallback callback) {
        handler.invoke("native.modules.fenvevio_config", "get_config_orig_type", configName, callback);
    }

    public static abstract class GetConfigAsMapCallback extends SdkCallback<JSONArray> {

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                // Passes null to onResult when the first element is absent or not a JSON object.
                onResult(data.optJSONObject(0));
            } catch (Exception e) {
                Log.w("Config", "GetConfigAsMapCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int code, String msg) {
            // As in every callback here, the failure code and message are not passed on. A failure
            // does nothing unless onFailure is overridden.
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure() {
        }

        public abstract void onResult(JSONObject value);
    }

    public static abstract class GetConfigAsStringCallback extends SdkCallback<JSONArray> {

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                // A missing first element gives the empty string, and numbers or booleans arrive
                // in their text form.
                onResult(data.optString(0));
            } catch (Exception e) {
                Log.w("Config", "GetConfigAsStringCallback#onSuccess exception found, msg: " + e.getMessage());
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

    public static abstract class GetConfigAsArrayCallback extends SdkCallback<JSONArray> {

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                // Passes null to onResult when the first element is absent or not a JSON array.
                onResult(data.optJSONArray(0));
            } catch (Exception e) {
                Log.w("Config", "GetConfigAsArrayCallback#onSuccess exception found, msg: " + e.getMessage());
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

        public abstract void onResult(JSONArray value);
    }

    public static abstract class GetConfigAsFloatCallback extends SdkCallback<JSONArray> {

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                // optDouble gives NaN when the first element is absent or not numeric, so a
                // missing float reaches onResult as Float.NaN rather than 0. A numeric string such
                // as "1.5" is parsed to 1.5f.
                onResult((float) data.optDouble(0));
            } catch (Exception e) {
                Log.w("Config", "GetConfigAsFloatCallback#onSuccess exception found, msg: " + e.getMessage());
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

        public abstract void onResult(float value);
    }

    public static abstract class GetConfigAsIntCallback extends SdkCallback<JSONArray> {

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                // optInt truncates toward zero, so a stored 2.9 arrives as 2. An absent or
                // non-numeric element arrives as 0.
                onResult(data.optInt(0));
            } catch (Exception e) {
                Log.w("Config", "GetConfigAsIntCallback#onSuccess exception found, msg: " + e.getMessage());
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

        public abstract void onResult(int value);
    }

    public static abstract class GetConfigAsBoolCallback extends SdkCallback<JSONArray> {

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                // True only for a Boolean true or the string "true" in any letter case; everything
                // else, including an absent element, gives false.
                onResult(data.optBoolean(0));
            } catch (Exception e) {
                Log.w("Config", "GetConfigAsBoolCallback#onSuccess exception found, msg: " + e.getMessage());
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

        public abstract void onResult(boolean value);
    }
}

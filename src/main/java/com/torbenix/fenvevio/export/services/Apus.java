/*
 * Forwards event posts, labels, levels, version, namespace and delta times to the apm-sdk-lua.apus
 * module through the handler inherited from Service. It also defines two non-retained callbacks
 * whose onSuccess passes element 0 of the reply on as a boolean.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import org.json.JSONArray;
import org.json.JSONObject;

public class Apus extends Service {

    public Apus(ISDK sdk) {
        super(sdk);
    }

    /**
     * Unlike the chat callbacks, onResult runs whether element 0 is true or false; only onFail,
     * which drops status and message, reaches onFailure.
     */
    public abstract static class ApusLoginFuncCallback extends SdkCallback<JSONArray> {

        public abstract void onResult(boolean success);

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean success = data.optBoolean(0);
                onResult(success);
            } catch (Exception e) {
                Log.w("Apus", "ApusLoginFuncCallback#onSuccess exception found, msg: "+e.getMessage());
            }
        }

        @Override
        public final void onFail(int status, String msg) {
            onFailure();
        }

        public void onFailure() {

        }

        @Override
        public final boolean isRetained() {
            return false;
        }
    }

    /**
     * Same decoding as ApusLoginFuncCallback; a missing element 0 reads as false.
     */
    public abstract static class ApusLogoutFuncCallback extends SdkCallback<JSONArray> {

        public abstract void onResult(boolean success);

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean success = data.optBoolean(0);
                onResult(success);
            } catch (Exception e) {
                Log.w("Apus", "ApusLogoutFuncCallback#onSuccess exception found, msg: "+e.getMessage());
            }
        }

        @Override
        public final void onFail(int status, String msg) {
            onFailure();
        }

        public void onFailure() {

        }

        @Override
        public final boolean isRetained() {
            return false;
        }
    }

    /**
     * Arguments go through in parameter order; the two JSON objects are forwarded without being
     * read here.
     */
    public void apusEventPost(String tag, JSONObject metaTags, String cateGory, String action, JSONObject customFields) {
        handler.invoke("apm-sdk-lua.apus", "event_post", tag, metaTags, cateGory, action, customFields);
    }

    /**
     * Levels are passed as plain ints with no range check in this class.
     */
    public void apusSetDeviceLevel(int level) {
        handler.invoke("apm-sdk-lua.apus", "set_device_level", level);
    }

    public void apusSetGameVersion(String version) {
        handler.invoke("apm-sdk-lua.apus", "set_game_version", version);
    }

    /**
     * Only the callback is sent; its onResult later gets element 0 of each reply as a boolean.
     */
    public void apusSetLogoutFunc(ApusLogoutFuncCallback cb) {
        handler.invoke("apm-sdk-lua.apus", "set_logout_func", cb);
    }

    public void apusSetLoginFunc(ApusLoginFuncCallback cb) {
        handler.invoke("apm-sdk-lua.apus", "set_login_func", cb);
    }

    public void apusSetNamespace(String namespace) {
        handler.invoke("apm-sdk-lua.apus", "set_namespace", namespace);
    }

    public void apusSetQualityLevel(int level) {
        handler.invoke("apm-sdk-lua.apus", "set_quality_level", level);
    }

    public void apusSetStaticLabel(String key, String value) {
        handler.invoke("apm-sdk-lua.apus", "set_static_label", key, value);
    }

    /**
     * dt is a float, forwarded without conversion or validation.
     */
    public void apusEngineStatsUpdateDeltaTime(float dt) {
        handler.invoke("apm-sdk-lua.apus", "engine_stats_update_delta_time", dt);
    }
}

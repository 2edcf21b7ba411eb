/*
 * Each public method here is a thin call through the inherited handler, passing its arguments
 * unchanged and sometimes a callback object. Results come back as a JSONArray to one of the nested
 * SdkCallback subclasses. Each subclass's final onSuccess reads positional values with the
 * org.json opt getters and hands them to an abstract onResult. Every onFail here calls a
 * no-argument onFailure, so status and message never reach subclasses. CheckPermissionListener
 * bundles two such callbacks into one map, so a single checkPermission call carries both the grant
 * and the deny path.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Forwards each call to module "fenvevio" with a "Permission."-prefixed method name. The strings
 * must match what the handler dispatches on, so a Java method can be renamed but a string cannot.
 */
public class Permission extends Service {
    public Permission(ISDK handler) {
        super(handler);
    }
    /**
     * No callback is passed, so this call gives the caller no result.
     */
    public void settingDialog(String text,JSONObject publicParam){
        handler.invoke("fenvevio","Permission.setting_dialog",text,publicParam);
    }
    public void asyncSupportComplianceCheck(AsyncSupportComplianceCheckCallback callback) {
        handler.invoke("fenvevio","Permission.async_support_compliance_check", callback);
    }
    public void openSetting(){
        handler.invoke("fenvevio","Permission.openSetting");
    }
    /**
     * The listener is a map holding both an OnGrant and an OnDeny, so this one argument carries
     * both outcome paths. V2 and V3 take a single callback instead.
     */
    public void checkPermission(JSONObject permission,CheckPermissionListener listener){
        handler.invoke("fenvevio", "Permission.checkPermission",permission,listener);
    }
    /**
     * V2 takes the permission as a String and V3 takes a JSONObject; both callbacks decode the
     * same [granted, describe] shape.
     */
    public void checkPermissionV2(String name,CheckPermissionV2Callback callback) {
        handler.invoke("fenvevio", "Permission.check_permission_v2", name, callback);
    }
    public void showUsageDialog(JSONObject promptUserParam,ShowUsageDialogCallback callback){
        handler.invoke("fenvevio","Permission.show_usage_dialog",promptUserParam,callback);
    }
    public void asyncGetDesc(String permission, PermissionAsyncGetDescCallback callback){
        handler.invoke("fenvevio","Permission.async_get_desc",permission,callback);
    }
    public void asyncGetRequestedPermissions(AsyncGetRequestedPermissionsCallback callback) {
        handler.invoke("fenvevio", "Permission.async_get_requested_permissions", callback);
    }
    public void checkPermissionV3(JSONObject name,CheckPermissionV3Callback callback) {
        handler.invoke("fenvevio", "Permission.check_permission_v3", name, callback);
    }
    public void detectPermission(String name, DetectPermissionCallback callback) {
        handler.invoke("fenvevio", "Permission.detect_permission", name, callback);
    }
    /**
     * optBoolean(0) yields false when index 0 is missing or not a boolean, so an empty array
     * reaches onResult as false. An exception thrown by onResult is logged and swallowed. A null
     * params array is handled the same way, without onResult being called.
     */
    public static abstract class AsyncSupportComplianceCheckCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray params) {
            try {
                onResult(params.optBoolean(0));
            }catch (Exception e) {
                Log.w("Permission", "AsyncSupportComplianceCheckCallback#onSuccess exception found, msg: "+e.getMessage());
            }
        }
        public abstract void onResult(boolean result);
        @Override
        public final void onFail(int status, String msg) {
            onFailure();
        }
        @Override
        public final boolean isRetained() {
            return false;
        }
        /**
         * Default does nothing; override it to react to onFail, since onFail itself is final.
         */
        public void onFailure(){
        }
    }
    /**
     * optInt(0) yields 0 when index 0 is missing, so an absent value reaches onResult looking the
     * same as a real 0.
     */
    public static abstract class ShowUsageDialogCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray params) {
            try {
                onResult(params.optInt(0));
            } catch (Exception e) {
                Log.w("Permission", "ShowUsageDialogCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }
        public abstract void onResult(int result);
        @Override
        public final void onFail(int status, String msg) {
            onFailure();
        }
        @Override
        public final boolean isRetained() {
            return false;
        }
        public void onFailure() {

        }
    }
    /**
     * For example, [true, {"k":1}] gives onResult(true, that object), while [true] gives
     * onResult(true, null) because optJSONObject returns null for a missing index.
     */
    public static abstract class CheckPermissionV2Callback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray params) {
            try {
                onResult(params.optBoolean(0),params.optJSONObject(1));
            }catch (Exception e) {
                Log.w("Permission","CheckPermissionV2Callback#onSuccess exception found, msg: "+e.getMessage());
            }
        }
        public abstract void onResult(boolean granted, JSONObject describe);
        @Override
        public final void onFail(int status, String msg) {
            onFailure();
        }
        @Override
        public final boolean isRetained() {
            return false;
        }
        public void onFailure(){
        }
    }
    /**
     * result is null when index 0 is absent or is not a JSON object.
     */
    public static abstract class AsyncGetRequestedPermissionsCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray params) {
            try {
                onResult(params.optJSONObject(0));
            }catch (Exception e) {
                Log.w("Permission","AsyncGetRequestedPermissionsCallback#onSuccess exception found, msg: "+e.getMessage());
            }
        }
        public abstract void onResult(JSONObject result);
        @Override
        public final void onFail(int status, String msg) {
            onFailure();
        }
        @Override
        public final boolean isRetained() {
            return false;
        }
        public void onFailure(){
        }
    }
    /**
     * Decodes exactly like CheckPermissionV2Callback: granted from index 0, defaulting to false,
     * and describe from index 1, possibly null.
     */
    public static abstract class DetectPermissionCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray params) {
            try {
                onResult(params.optBoolean(0),params.optJSONObject(1));
            }catch (Exception e) {
                Log.w("Permission","DetectPermissionCallback#onSuccess exception found, msg: "+e.getMessage());
            }
        }
        public abstract void onResult(boolean granted, JSONObject describe);
        @Override
        public final void onFail(int status, String msg) {
            onFailure();
        }
        @Override
        public final boolean isRetained() {
            return false;
        }
        public void onFailure(){
        }
    }
    /**
     * Same [granted, describe] decoding as the V2 callback; only the request argument differs.
     */
    public static abstract class CheckPermissionV3Callback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray params) {
            try {
                onResult(params.optBoolean(0),params.optJSONObject(1));
            }catch (Exception e) {
                Log.w("Permission","CheckPermissionV3Callback#onSuccess exception found, msg: "+e.getMessage());
            }
        }
        public abstract void onResult(boolean granted, JSONObject describe);
        @Override
        public final void onFail(int status, String msg) {
            onFailure();
        }
        @Override
        public final boolean isRetained() {
            return false;
        }
        public void onFailure(){
        }
    }
    /**
     * The params array is ignored, so onResult receives nothing. isRetained returns true here and
     * in OnDeny, while the other callbacks in this class return false.
     */
    public static abstract class OnGrant extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray params) {
            try {
                onResult();
            }catch (Exception e) {
                Log.w("Permission","OnGrant#onSuccess exception found, msg: "+e.getMessage());
            }
        }
        public abstract void onResult();
        @Override
        public final void onFail(int status, String msg) {
            onFailure();
        }
        @Override
        public final boolean isRetained() {
            return true;
        }
        public void onFailure() {

        }
    }

    /**
     * Mirror of OnGrant for the deny path, also ignoring params and also returning true from
     * isRetained.
     */
    public static abstract class OnDeny extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray params) {
            try {
                onResult();
            }catch (Exception e) {
                Log.w("Permission","OnDeny#onSuccess exception found, msg: "+e.getMessage());
            }
        }
        public abstract void onResult();
        @Override
        public final void onFail(int status, String msg) {
            onFailure();
        }
        @Override
        public final boolean isRetained() {
            return true;
        }
        public void onFailure() {

        }
    }
    /**
     * Expects an array at index 0; onResult gets null when that slot is missing or is not a
     * JSONArray.
     */
    public static abstract class PermissionAsyncGetDescCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray params) {
            try {
                onResult(params.optJSONArray(0));
            }catch (Exception e) {
                Log.w("Permission","PermissionAsyncGetDescCallback#onSuccess exception found, msg: "+e.getMessage());
            }
        }
        public abstract void onResult(JSONArray result);
        @Override
        public final void onFail(int status, String msg) {
            onFailure();
        }
        @Override
        public final boolean isRetained() {
            return false;
        }
        public void onFailure(){
        }

    }
    /**
     * A raw HashMap, so it is passed as a plain map whose entries are the two callbacks.
     * Subclasses supply only onGrant and onDeny.
     */
    public static abstract class CheckPermissionListener extends HashMap{
        public abstract void onGrant();
        public abstract void onDeny();
        /**
         * Both entries are added here, in the superclass constructor, so the map is already full
         * before any subclass constructor body runs. Replacing or removing either key afterwards
         * changes what checkPermission sends.
         */
        public CheckPermissionListener() {
            put("onDeny", new OnDeny() {
                @Override
                public void onResult() {
                    // The qualified outer this sends the call to the listener subclass's override,
                    // not to anything on the anonymous OnDeny.
                    CheckPermissionListener.this.onDeny();
                }
            });
            put("onGrant", new OnGrant() {
                @Override
                public void onResult() {
                    CheckPermissionListener.this.onGrant();
                }
            });
        }
    }
}

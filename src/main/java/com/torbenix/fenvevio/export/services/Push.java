/*
 * Tag binding and local notifications are calls through the inherited handler. The tag operations
 * and asyncAddLocalNotification answer through nested SdkCallback subclasses. The print and remove
 * calls take no callback, and addLocalNotification blocks on syncInvoke for a Long. The four tag
 * callbacks share one decoding rule: a true flag at index 0 goes to onResult, and any other array
 * is reread as flag, status and message for onFailure.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tag binding goes to module "vendors.push" and local notifications go to "push.fenvevio_push";
 * keep each call on its own module string.
 */
public class Push extends Service {
    public Push(ISDK handler) {
        super(handler);
    }
    /**
     * type, tags and alias are forwarded unchanged; the unbind call below sends the same argument
     * shape to "unbind_tag".
     */
    public void bindTagInner(int type, JSONArray tags, String alias, BindTagInnerCallback callback) {
        handler.invoke("vendors.push", "bind_tag", type, tags, alias, callback);
    }
    public void unbindTagInner(int type, JSONArray tags, String alias, UnbindTagInnerCallback callback) {
        handler.invoke("vendors.push", "unbind_tag", type, tags, alias, callback);
    }
    public void printAllLocalNotification(){
        handler.invoke("push.fenvevio_push","print_all_local_notification");
    }
    public void removeLocalNotification(String id){
        handler.invoke("push.fenvevio_push","remove_local_notification",id);
    }
    public void removeAllLocalNotification(){
        handler.invoke("push.fenvevio_push","remove_all_local_notification");
    }
    public void bindCustomTag(String tag, String alias, BindCustomTagCallback callback) {
        handler.invoke("vendors.push", "bind_custom_tag", tag, alias, callback);
    }
    public void unbindCustomTag(String tag, String alias, UnbindCustomTagCallback callback) {
        handler.invoke("vendors.push", "unbind_custom_tag", tag, alias, callback);
    }

    /**
     * The synchronous variant returns the id as a long unboxed from syncInvoke's Long result.
     * asyncAddLocalNotification delivers the same kind of id through its callback instead.
     */
    public long addLocalNotification(String key, String text, JSONObject triggerCondition, JSONObject condition, JSONObject retry){
        return handler.syncInvoke("push.fenvevio_push","add_local_notification",Long.class,key,text,triggerCondition,condition,retry);
    }
    public void asyncAddLocalNotification(String key, String text, JSONObject triggerCondition, JSONObject condition, JSONObject retry, AsyncAddLocalNotificationCallback callback){
        handler.invoke("push.fenvevio_push","async_add_local_notification",key,text,triggerCondition,condition,retry, callback);

    }

    /**
     * Index 1 means the tag on success but the status on failure. For example, [true, "vip"] gives
     * onResult(true, "vip"), and [false, 7, "denied"] gives onFailure(false, 7, "denied"). If
     * onResult throws, or params is null, the exception is logged and the method returns, so
     * onFailure is not called.
     */
    public static abstract class UnbindCustomTagCallback extends SdkCallback<JSONArray>{
        @Override
        public final void onSuccess(JSONArray params) {
            try{
                boolean success = params.optBoolean(0);
                String tag = params.optString(1);
                if(success){
                    onResult(success,tag);
                    return;
                }
            }catch (Exception e) {
                Log.w("Push","UnbindCustomTagCallback#onSuccess exception found, msg: "+e.getMessage());
                return;
            }
            onFailure(params.optBoolean(0),params.optInt(1),params.optString(2));
        }
        public abstract void onResult(boolean success, String tag);
        @Override
        public final void onFail(int status, String msg) {
            // Status and msg are discarded, so overrides receive false, 0, null. An in-band
            // failure with a missing index 2 instead yields an empty string from optString, which
            // is the only way to tell the two apart.
            onFailure(false,0,null);
        }
        @Override
        public final boolean isRetained() {
            return false;
        }
        public void onFailure(boolean success, int statu, String msg){
        }
    }
    /**
     * Same rule without a tag: [true] gives onResult(true), and [false, 3, "x"] gives
     * onFailure(false, 3, "x").
     */
    public static abstract class UnbindTagInnerCallback extends SdkCallback<JSONArray>{
        @Override
        public final void onSuccess(JSONArray params) {
            try{
                boolean success = params.optBoolean(0);
                if(success){
                    onResult(success);
                    return;
                }
            }catch (Exception e) {
                Log.w("Push","UnbindTagInnerCallback#onSuccess exception found, msg: "+e.getMessage());
                return;
            }
            onFailure(params.optBoolean(0),params.optInt(1),params.optString(2));
        }
        public abstract void onResult(boolean success);
        @Override
        public final void onFail(int status, String msg) {
            onFailure(false,0,null);
        }
        @Override
        public final boolean isRetained() {
            return false;
        }
        public void onFailure(boolean success, int statu, String msg){
        }
    }
    /**
     * Decoding matches UnbindCustomTagCallback, including the shared use of index 1 and the
     * logged-and-returned exception path.
     */
    public static abstract class BindCustomTagCallback extends SdkCallback<JSONArray>{
        @Override
        public final void onSuccess(JSONArray params) {
            try{
                boolean success = params.optBoolean(0);
                String tag = params.optString(1);
                if(success){
                    onResult(success,tag);
                    return;
                }
            }catch (Exception e) {
                Log.w("Push","BindCustomTagCallback#onSuccess exception found, msg: "+e.getMessage());
                return;
            }
            onFailure(params.optBoolean(0),params.optInt(1),params.optString(2));
        }
        public abstract void onResult(boolean success, String tag);
        @Override
        public final void onFail(int status, String msg) {
            onFailure(false,0,null);
        }
        @Override
        public final boolean isRetained() {
            return false;
        }
        public void onFailure(boolean success, int statu, String msg){
        }
    }
    /**
     * Decoding matches UnbindTagInnerCallback; onFail likewise drops status and msg.
     */
    public static abstract class BindTagInnerCallback extends SdkCallback<JSONArray>{
        @Override
        public final void onSuccess(JSONArray params) {
            try{
                boolean success = params.optBoolean(0);
                if(success){
                    onResult(success);
                    return;
                }
            }catch (Exception e) {
                Log.w("Push","BindTagInnerCallback#onSuccess exception found, msg: "+e.getMessage());
                return;
            }
            onFailure(params.optBoolean(0),params.optInt(1),params.optString(2));
        }
        public abstract void onResult(boolean success);
        @Override
        public final void onFail(int status, String msg) {
            onFailure(false,0,null);
        }
        @Override
        public final boolean isRetained() {
            return false;
        }
        public void onFailure(boolean success, int statu, String msg){

        }
    }
    /**
     * optLong(0) yields 0 when index 0 is missing or not numeric, so onResult(0) can stand for an
     * absent id.
     */
    public static abstract class AsyncAddLocalNotificationCallback extends SdkCallback<JSONArray>{
        @Override
        public final void onSuccess(JSONArray params) {
            try{
                onResult(params.optLong(0));
            }catch (Exception e) {
                Log.w("Push","AsyncAddLocalNotificationCallback#onSuccess exception found, msg: "+e.getMessage());
            }
        }
        public abstract void onResult(long id);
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
}

/*
 * Fetches device information through two callbacks with different result shapes.
 * GetHardwareInfoCallback hands over the object at index 0 with no success flag, and any onFail
 * reaches a no-argument onFailure. GetDeviceScoreCallback gates on a flag at index 0. It passes
 * [true, object] to onResult and rereads any other array as flag, status and message for
 * onFailure.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sysinfo extends Service {
    public Sysinfo(ISDK handler) {
        super(handler);
    }
    /**
     * Unlike getHardwareInfo, this call targets module "fenvevio_holo" rather than "fenvevio".
     */
    public void getDeviceScore(GetDeviceScoreCallback cb) {
        handler.invoke("fenvevio_holo","get_device_score",cb);
    }
    public void getHardwareInfo(GetHardwareInfoCallback callback) {
        handler.invoke("fenvevio","Sysinfo.get_hardware_info",callback);
    }
    /**
     * onResult gets null when index 0 is missing or is not a JSON object. An exception it throws
     * is logged and not rethrown.
     */
    public static abstract class GetHardwareInfoCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray params) {
            try {
                onResult(params.optJSONObject(0));
            }catch (Exception e) {
                Log.w("Sysinfo", "GetHardwareInfoCallback#onSuccess exception found, msg: "+e.getMessage());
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
     * For example, [false, 5, "busy"] gives onFailure(false, 5, "busy"), while [false] gives
     * onFailure(false, 0, "") because the opt getters default to 0 and an empty string. An
     * exception inside the try returns after logging, so onFailure is skipped.
     */
    public static abstract class GetDeviceScoreCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray params) {
            try{
                boolean success = params.optBoolean(0);
                JSONObject result = params.optJSONObject(1);
                if(success){
                    onResult(success,result);
                    return;
                }
            }catch (Exception e) {
                Log.w("Sysinfo", "GetDeviceScoreCallback#onSuccess exception found, msg: "+e.getMessage());
                return;
            }
            onFailure(params.optBoolean(0),params.optInt(1),params.optString(2));
        }
        public abstract void onResult(boolean success, JSONObject result);
        @Override
        public final void onFail(int status, String msg) {
            // A transport failure passes on its status and msg.
            onFailure( false, status, msg);
        }
        @Override
        public final boolean isRetained() {
            return false;
        }
        public void onFailure(boolean success, int statu, String msg){

        }
    }
}

/*
 * init and uninit carry no callback. Adding a listener, fetching messages and marking one received
 * each answer through a nested callback. Unlike Push, onFail in the flag-based callbacks here
 * forwards the real status and msg to onFailure. AddRealtimeMsgListenerCallback is the only
 * callback here whose isRetained returns true.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All calls target module "chat.fenvevio_realtime_msg".
 */
public class RealtimeMsg extends Service {
    public RealtimeMsg(ISDK handler) {
        super(handler);
    }

    /**
     * The listener is registered under the "add_callback" method name with name passed as given.
     */
    public void addRealtimeMsgListener(String name, AddRealtimeMsgListenerCallback callback) {
        handler.invoke("chat.fenvevio_realtime_msg", "add_callback", name, callback);
    }
    public void getRealtimeMsgs(JSONObject id, GetRealtimeMsgsCallback callback) {
        handler.invoke("chat.fenvevio_realtime_msg", "get_realtime_msgs", id, callback);
    }
    public void init() {
        handler.invoke("chat.fenvevio_realtime_msg", "init");
    }
    public void setReceived(String id, SetRealtimeMsgReceivedCallback callback) {
        handler.invoke("chat.fenvevio_realtime_msg", "set_received", id, callback);
    }
    public void uninit() {
        handler.invoke("chat.fenvevio_realtime_msg", "uninit");
    }


    /**
     * Success is [true]; otherwise [false, status, msg] goes to onFailure. An exception from
     * onResult is only logged.
     */
    public static abstract class SetRealtimeMsgReceivedCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray params) {
            try {
                boolean success = params.optBoolean(0);
                if (success) {
                    onResult(success );
                    return;
                }
            } catch (Exception e) {
                Log.w("RealtimeMsg", "SetRealtimeMsgReceivedCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(params.optBoolean(0), params.optInt(1), params.optString(2));
        }

        public abstract void onResult(boolean success);

        @Override
        public final void onFail(int status, String msg) {
            onFailure(false, status, msg);
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure(boolean success, int status, String msg) {
        }
    }
    /**
     * For example, [true, [m1, m2]] gives onResult(true, that array), and msgs is null when index
     * 1 is not an array. On failure, index 1 is reread as the int status.
     */
    public static abstract class GetRealtimeMsgsCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray params) {
            try {
                boolean success = params.optBoolean(0);
                JSONArray msgs = params.optJSONArray(1);
                if (success) {
                    onResult(success, msgs);
                    return;
                }
            } catch (Exception e) {
                Log.w("RealtimeMsg", "GetRealtimeMsgsCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(params.optBoolean(0), params.optInt(1), params.optString(2));
        }

        public abstract void onResult(boolean success, JSONArray msgs);

        /**
         * Forwarding status and msg means overrides see the same three fields for onFail as for an
         * in-band failure array.
         */
        @Override
        public final void onFail(int status, String msg) {
            onFailure(false, status, msg);
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure(boolean success, int status, String msg) {
        }
    }
    /**
     * No success flag is read: whatever object sits at index 0, or null, is handed over as mgr.
     */
    public static abstract class AddRealtimeMsgListenerCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray params) {
            try {
                onResult(params.optJSONObject(0));
            } catch (Exception e) {
                Log.w("RealtimeMsg", "AddRealtimeMsgListenerCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        public abstract void onResult(JSONObject mgr);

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

}

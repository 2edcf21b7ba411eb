/*
 * Asks the Lua module protocal.ds_api for community information about a link and splits the reply
 * on its first element. A true status goes to onResult together with the object at position 1; a
 * false status, or a failed call, goes to onFailure with a code and a message.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dasheng extends Service {

    public Dasheng(ISDK handler) {
        super(handler);
    }

    /**
     * get community info
     */
    public void getCommunityInfo(String link, GetCommunityInfoCallback callback) {
        handler.invoke("protocal.ds_api", "get_community_info", link, callback);
    }

    public static abstract class GetCommunityInfoCallback extends SdkCallback<JSONArray> {

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                // Example: [true, {...}] calls onResult(true, {...}), while [false, 404, "not
                // found"] skips onResult and calls onFailure(false, 404, "not found").
                boolean status = data.optBoolean(0);
                // info is null when position 1 is not a JSON object, and onResult still runs with
                // that null as long as status is true.
                JSONObject info = data.optJSONObject(1);
                if (status) {
                    onResult(status, info);
                    return;
                }
            } catch (Exception e) {
                Log.w("Dasheng", "GetCommunityInfoCallback#onSuccess exception found, msg: " + e.getMessage());
                // Returning here keeps an exception thrown by onResult from also triggering
                // onFailure.
                return;
            }
            // Reached on a false status. Element 1 is then read as an int.
            onFailure(data.optBoolean(0), data.optInt(1), data.optString(2));
        }

        @Override
        public final void onFail(int code, String msg) {
            // Transport failures pass on their code and msg, with false.
            onFailure(false, code, msg);
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure(boolean status, int code, String msg) {
        }

        public abstract void onResult(boolean status, JSONObject info);
    }
}

package com.torbenix.shadow_plugin.androidx_base.img_picker.picker;

import com.torbenix.shadow.lib.AsyncCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin-side answer of the picker: the host helper reads the picked items under "images".
 */
public class ImagePickerHelper {

    public static void onPickerSuccess(AsyncCallback<JSONObject> callback, JSONArray images) {
        JSONObject out = new JSONObject();
        try {
            out.put("images", images);
        } catch (JSONException e) {
            // a JSONArray value is always accepted
        }
        callback.onSuccess(out);
    }

    public static void onPickerFail(AsyncCallback<JSONObject> callback, int code, String msg) {
        callback.onFail(code, msg);
    }
}

package com.torbenix.unisdk.devinfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Splits the device payload that Lua sends into its "base" part and the extra part. Keys outside
 * "base" and "extra" are kept with the extra ones, so the complete extra object loses nothing.
 */
public class DeviceInfoHelper {
    private final JSONObject mData;

    public DeviceInfoHelper(JSONObject data) {
        mData = data == null ? new JSONObject() : data;
    }

    public JSONObject getBaseObject() {
        JSONObject base = mData.optJSONObject("base");
        return base == null ? new JSONObject() : base;
    }

    public JSONObject getCompleteExtraObject() {
        JSONObject extra = new JSONObject();
        try {
            JSONObject given = mData.optJSONObject("extra");
            if (given != null) {
                Iterator<String> it = given.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    extra.put(key, given.opt(key));
                }
            }
            Iterator<String> it = mData.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (!"base".equals(key) && !"extra".equals(key)) {
                    extra.put(key, mData.opt(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extra;
    }
}

package com.brivovia.apmsdk.framework.common.config;

import org.json.JSONObject;

/**
 * Server-side settings sent with the payment init (the JSON object "config_info").
 */
public enum DynamicConfig {
    INSTANCE;

    private volatile JSONObject mConfig = new JSONObject();

    /**
     * Replaces the settings with those in json. Text that is not a JSON object leaves the old
     * settings in place.
     */
    public void init(String json) {
        try {
            mConfig = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value of key as text, or def when the key is missing or empty.
     */
    public String getString(String key, String def) {
        String value = mConfig.optString(key, "");
        return value.length() == 0 ? def : value;
    }
}

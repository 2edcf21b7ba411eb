/*
 * Holds loading dialog settings parsed from a JSON string, defaulting to modal true and an empty
 * title and cancel button title; toJSONObject writes the same three keys back, so a string
 * round-trips.
 */
package com.torbenix.fenvevio.loading;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingOption {
    public boolean modal = true;

    public String title = "";

    public String cancelButtonTitle = "";

    public LoadingOption(String jsonStr) {
        JSONObject jsonObj = null;
        // If the string is not valid JSON, the constructor returns early and every field keeps its
        // default.
        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Missing keys keep the defaults: {"title":"Saving"} gives modal true, title "Saving" and
        // an empty cancel button title.
        this.modal = jsonObj.optBoolean("modal", this.modal);
        this.title = jsonObj.optString("title", this.title);
        this.cancelButtonTitle = jsonObj.optString("cancel_button_title", this.cancelButtonTitle);
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("modal", this.modal);
            jsonObj.put("title", this.title);
            jsonObj.put("cancel_button_title", this.cancelButtonTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}

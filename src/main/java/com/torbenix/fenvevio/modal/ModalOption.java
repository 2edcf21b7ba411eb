/*
 * Holds the message, button labels and display flags of a modal dialog, parsed from a JSON string.
 * Each missing key keeps its default, and on unparseable input every field keeps its initial
 * value.
 */
package com.torbenix.fenvevio.modal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModalOption {
    public String message = "";
    /**
     * Order matters: the dialogs report positions 0 and 1 of this array as the clicked index.
     */
    public String[] buttons = new String[0];
    public boolean permanentScroller = true;
    public boolean modal = false; // default undismissable false
    public boolean closeable = true; // default closeable true

    public ModalOption(String jsonStr) {
        JSONObject options;

        try {
            options = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JSONArray buttonsJSON;
        this.message = options.optString("message", this.message);
        this.closeable = options.optBoolean("closeable", true);
        // Read from the "perm_scroll" key; when true, the custom dialog keeps its scrollbar
        // visible.
        this.permanentScroller = options.optBoolean("perm_scroll", true);
        if ((buttonsJSON = options.optJSONArray("buttons")) != null) {
            this.buttons = new String[buttonsJSON.length()];
            for (int i = 0; i < this.buttons.length; i++) {
                // Each JSON entry is converted to a string, so a number becomes its text.
                this.buttons[i] = buttonsJSON.optString(i);
            }
        }
        this.modal = options.optBoolean("modal", this.modal);
    }

    /**
     * Writes only message and buttons, so parsing this output back gives the default flags.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("message", this.message);
            JSONArray buttons = new JSONArray();
            for (int i = 0; i < this.buttons.length; i++) {
                buttons.put(this.buttons[i]);
            }
            jsonObj.put("buttons", buttons);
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

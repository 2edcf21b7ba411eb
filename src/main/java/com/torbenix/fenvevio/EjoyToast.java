/*
 * Shows a toast for Lua: it needs "message" and an "option" object, which is passed to ToastOpener
 * as a JSON string; a missing field only prints a stack trace.
 */
package com.torbenix.fenvevio;

import com.torbenix.fenvevio.toast.ToastOpener;

import org.json.JSONObject;

public class EjoyToast {

    public static void open(JSONObject jsonObject, byte[] bytes) {
        try {
            String title = jsonObject.getString("message");
            JSONObject option = jsonObject.getJSONObject("option");
            ToastOpener.open(FenveVio.getInstance().getCtx(), title, option.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

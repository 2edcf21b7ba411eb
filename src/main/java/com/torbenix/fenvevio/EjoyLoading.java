/*
 * Shows or dismisses the loading UI through LoadingOpener. show passes the "option" object as a
 * JSON string, and any exception is printed instead of being thrown to the caller.
 */
package com.torbenix.fenvevio;

import com.torbenix.fenvevio.loading.LoadingOpener;

import org.json.JSONObject;

public class EjoyLoading {

    public static void show(JSONObject value) {
        // Passes -1 as the orientation when the caller gives none.
        show(value, -1);
    }

    public static void show(JSONObject value, int screenOrientation) {
        try {
            // getJSONObject throws if "option" is missing, so nothing is shown in that case.
            String option = value.getJSONObject("option").toString();
            LoadingOpener.show(FenveVio.getInstance().getCtx(), option, screenOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismiss() {
        try {
            LoadingOpener.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

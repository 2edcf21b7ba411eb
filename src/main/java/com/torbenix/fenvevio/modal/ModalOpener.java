/*
 * Entry point that opens at most one modal dialog at a time and closes the one showing. It packs
 * the callback id, title and option JSON into fragment arguments and picks the fragment class from
 * the option's "style" value.
 */
package com.torbenix.fenvevio.modal;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.torbenix.fenvevio.modal.permission.SettingsDialogFragment;

import org.json.JSONObject;

public class ModalOpener {
    private static final String TAG = "ModalOpener";

    static public void open(Activity activity, int cbid, String title, JSONObject optionsJSON) throws Exception {

        // A second request while one dialog is showing is dropped, so this call never answers its
        // callback.
        if (ModalDialogFragment.getShowingInstance() != null) {
            Log.w("FenveVio", "should not open two modal in the same time");
            return;
        }

        ModalDialogFragment dialogFragment;
        Bundle args = new Bundle();
        args.putInt("cbid", cbid);
        args.putString("title", title);
        // A null option gives an empty string, which ModalOption parses into its defaults, and
        // also the "system" style.
        args.putString("option", optionsJSON != null ? optionsJSON.toString() : "");
        String style = optionsJSON != null ? optionsJSON.optString("style", "system") : "system";
        // "lingxi" gives the custom-layout fragment, "setting" the settings fragment, and any
        // other value the plain AlertDialog fragment.
        switch (style) {
            case "lingxi":
                dialogFragment = new ModalUIDialogFragment();
                break;
            case "system":
                dialogFragment = new ModalDialogFragment();
                break;
            case "setting":
                dialogFragment = new SettingsDialogFragment();
                break;
            default:
                dialogFragment = new ModalDialogFragment();
                break;
        }

        dialogFragment.setArguments(args);
        dialogFragment.show(activity.getFragmentManager(), "Modal DialogFragment");
    }

    static public void close() {
        if (ModalDialogFragment.getShowingInstance() != null) {
            ModalDialogFragment.getShowingInstance().close();
        }
    }
}

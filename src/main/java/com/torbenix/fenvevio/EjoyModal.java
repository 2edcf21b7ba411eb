/*
 * Opens and closes a modal on the UI thread by posting work to the current activity's decor view.
 * open reads a title and an option object from params, and closes any existing modal first when
 * forceopen is set. It hosts the modal in the showing browser dialog's activity when
 * is_open_from_webview is set and such a dialog exists, and otherwise in the app's current
 * activity. Both methods log a warning and return when there is no activity.
 */
package com.torbenix.fenvevio;

import android.app.Activity;

import com.torbenix.fenvevio.browser.BrowserDialogFragment;
import com.torbenix.fenvevio.modal.ModalOpener;
import com.torbenix.fenvevio.utils.JsonUtil;
import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONObject;

public class EjoyModal {

    private final static String TAG = "EjoyModal";

    public synchronized static void open(final int cbid, final JSONObject params,
                                         byte[] data_buffer) {

        final Activity ctx = FenveVio.getInstance().getCtx();
        if (ctx == null) {
            LogUtil.w(TAG, "open failed, activity is null");
            return;
        }

        ctx.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {

                String title = params.optString("title");
                JSONObject option = params.optJSONObject("option");
                // jOpts is null when option is missing, so forceopen and is_open_from_webview both
                // count as false and the modal opens with null options.
                JSONObject jOpts = option == null ? null : JsonUtil.toJSONObject(option.toString());
                if (jOpts != null) {
                    boolean forceOpen = jOpts.optBoolean("forceopen", false);
                    if (forceOpen) {
                        ModalOpener.close();
                    }
                }
                try {

                    if (jOpts != null && jOpts.optBoolean("is_open_from_webview", false)) {
                        // If no browser dialog is showing, control falls through to the normal
                        // open below.
                        BrowserDialogFragment browserDialogFragment = BrowserDialogFragment.getShowingInstance();
                        if (browserDialogFragment != null) {
                            Activity activity = browserDialogFragment.getActivity();
                            ModalOpener.open(activity, cbid, title, jOpts);
                            return;
                        }
                    }

                    ModalOpener.open(FenveVio.getInstance().getCtx(), cbid, title, jOpts);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.w(TAG, "modal open failed, msg:" + e.getMessage());
                }
            }
        });
    }

    public synchronized static void close() {
        final Activity ctx = FenveVio.getInstance().getCtx();
        if (ctx == null) {
            LogUtil.w(TAG, "open failed, activity is null");
            return;
        }

        ctx.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                ModalOpener.close();
            }
        });
    }
}

/*
 * Static entry points that open and close the loading dialog, using LoadingDialogFragment's
 * showing instance as the only record of whether one is on screen.
 */
package com.torbenix.fenvevio.loading;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;

import com.torbenix.fenvevio.utils.LogUtil;

public class LoadingOpener {
    private static final String TAG = "LoadingOpener";

    /**
     * Does nothing while a dialog is showing, so repeated calls keep the first dialog and its
     * callback id; otherwise hands the raw option JSON and cbid to a new fragment as arguments.
     */
    public static void show(Activity activity, String optionsJsonStr, int cbid) throws Exception {
        if (LoadingDialogFragment.getShowingInstance() != null) {
            Log.d(TAG, "LoadingOpener loading has exist");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("option", optionsJsonStr);
        bundle.putInt("cbid", cbid);

        LoadingDialogFragment dialogFragment = new LoadingDialogFragment();
        dialogFragment.setArguments(bundle);

        FragmentManager manager = activity.getFragmentManager();
        dialogFragment.show(manager, "Loading DialogFragment");
    }

    public static void dismiss() {
        LoadingDialogFragment loadingFragment = LoadingDialogFragment.getShowingInstance();
        if (loadingFragment == null) {
            return;
        }
        // An IllegalStateException from dismiss is logged instead of thrown, so callers need not
        // guard this call.
        try {
            loadingFragment.dismiss();
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "dismiss failed: " + e.getMessage());
        }
    }
}

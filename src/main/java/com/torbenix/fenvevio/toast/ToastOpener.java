package com.torbenix.fenvevio.toast;

import android.app.Activity;
import android.widget.Toast;

import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONObject;

/**
 * Shows TOAST_OPEN's message as a system toast. option.duration is in seconds: more than 2 gives a
 * long toast, otherwise a short one.
 */
public class ToastOpener {
    private static final String TAG = "ToastOpener";
    private static final int LONG_DURATION_THRESHOLD = 2;

    public static void open(final Activity activity, final String message, String option) {
        if (activity == null) {
            LogUtil.w(TAG, "open skip, activity is null");
            return;
        }
        int duration = Toast.LENGTH_SHORT;
        try {
            if (new JSONObject(option).optDouble("duration", 0) > LONG_DURATION_THRESHOLD) {
                duration = Toast.LENGTH_LONG;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "bad option: " + option);
        }
        final int toastDuration = duration;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), message, toastDuration).show();
            }
        });
    }
}

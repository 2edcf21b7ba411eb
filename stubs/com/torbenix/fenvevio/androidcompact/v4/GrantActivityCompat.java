package com.torbenix.fenvevio.androidcompact.v4;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Stand-in for the renamed copy of the support library's ActivityCompat permission helpers: it
 * hands on to the served androidx.core ActivityCompat.
 */
public class GrantActivityCompat {

    public interface OnRequestPermissionsResultCallback extends ActivityCompat.OnRequestPermissionsResultCallback {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}

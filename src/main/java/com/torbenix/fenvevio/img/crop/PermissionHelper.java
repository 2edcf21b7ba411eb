package com.torbenix.fenvevio.img.crop;

import android.app.Activity;

import com.torbenix.fenvevio.grant.GrantCallback;
import com.torbenix.fenvevio.scan.base.ScanQrCodeEngine;

public class PermissionHelper {

    /** The scanner's check-then-request flow: a denial reaches the caller only after the request. */
    public static void checkPermission(Activity activity, String[] permissions, GrantCallback grantCallback) {
        ScanQrCodeEngine.checkPermission(activity, permissions, grantCallback);
    }
}

package com.torbenix.fenvevio.img.crop;

import android.app.Activity;

import com.torbenix.fenvevio.grant.GrantCallback;
import com.torbenix.fenvevio.grant.GrantManager;
import com.torbenix.fenvevio.utils.LogUtil;

public class PermissionHelper {

    /**
     * Checks first; a denied check (plain or never-ask) triggers a real permission request with
     * the caller's callback, so the caller hears of a denial only after that request is refused.
     * The same flow as ScanQrCodeEngine's private checkPermission.
     */
    public static void checkPermission(final Activity activity, final String[] permissions, final GrantCallback grantCallback) {
        GrantManager.checkPermissions(activity, permissions, new GrantCallback() {
            @Override
            public void onGranted(String permission) {
                LogUtil.i("onGranted: " + permission);
                grantCallback.onGranted(permission);
            }

            @Override
            public void onDeny(String permission) {
                LogUtil.i("onDeny: " + permission);
                GrantManager.requestPermissions(activity, permissions, grantCallback);
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                LogUtil.i("onDenyNeverAsk: " + permission);
                GrantManager.requestPermissions(activity, permissions, grantCallback);
            }
        });
    }
}

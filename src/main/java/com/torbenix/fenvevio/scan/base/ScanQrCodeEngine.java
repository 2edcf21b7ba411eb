/*
 * Starts a QR-code scan from an activity once camera permission is available, and reports the
 * outcome to the caller's OnScanCallback. scanQrCode checks the camera permission through
 * checkPermission. When it is granted, startScanQRCode launches CaptureActivity with an
 * OnResultCallback. That callback maps success, camera errors, scan failures and cancellation onto
 * onScanSuccess or onScanFailed, using codes 2000, 2001, 2002 or a code passed through. If the
 * first check is denied, checkPermission requests the permission and hands the caller's callback
 * the answer.
 */
package com.torbenix.fenvevio.scan.base;

import android.Manifest;
import android.app.Activity;

import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.grant.GrantCallback;
import com.torbenix.fenvevio.grant.GrantManager;
import com.torbenix.fenvevio.scan.qrcode.core.android.CaptureActivity;
import com.torbenix.fenvevio.utils.LogUtil;

import java.util.Map;

public class ScanQrCodeEngine {

    private static final String TAG = "scan#ScanQrCodeEngine";

    public static final String METHOD_SCAN = "scanQrCode";

    /**
     * Both denial paths report the same failure, code 2002, so the caller cannot tell a plain
     * denial from "never ask again".
     */
    public static void scanQrCode(final Activity activity, final Map<String, Object> params, final ScanQrCode.OnScanCallback callback) {
        String[] permissions;
        permissions = new String[]{Manifest.permission.CAMERA};
        LogUtil.i(TAG, "scanQrCode, start check permission");
        checkPermission(activity, permissions, new GrantCallback() {
            @Override
            public void onGranted(String permission) {
                startScanQRCode(activity, params, callback);
            }

            @Override
            public void onDeny(String permission) {
                // 2002: camera permission missing
                publishErr(callback, 2002, "has no camera permission!");
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                publishErr(callback, 2002, "has no camera permission!");
            }
        });
    }

    /**
     * The first check goes through a logging wrapper. On either kind of denial, permissions are
     * requested with the caller's grantCallback itself, so the request's answer reaches the caller
     * directly, without this wrapper and without another request.
     */
    public static void checkPermission(final Activity activity, final String permissions[], final GrantCallback grantCallback) {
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

    /**
     * Each of the four scan outcomes ends in exactly one publishSuccess or publishErr call.
     */
    private static void startScanQRCode(final Activity activity, final Map<String, Object> params, final ScanQrCode.OnScanCallback callback) {
        CaptureActivity.start(activity, new OnResultCallback() {
            @Override
            public void onScanResult(String result) {
                publishSuccess(callback, result);
            }

            @Override
            public void onScanError(Exception e) {
                LogUtil.e(TAG, "scanQrCodeonScanError:" + e.getMessage());
                // 2000: camera could not be opened
                publishErr(callback, 2000, activity.getString(R.string.ejoy_open_camera_fail));
            }

            @Override
            public void onScanFail(int code, String message) {
                // The scanner's own code and message are forwarded unchanged, unlike the fixed
                // codes used for errors and cancellation.
                publishErr(callback, code, message);
            }

            @Override
            public void onScanCancel() {
                LogUtil.e(TAG, "scanQrCode, onScanCancelled");
                // 2001: the user closed the scan screen
                publishErr(callback, 2001, "scan cancelled");
            }

        });
    }

    /**
     * A null callback drops the result silently. Success goes through publishSuccess with the same
     * null check.
     */
    public static void publishErr(final ScanQrCode.OnScanCallback callback, int code, String message) {
        if (callback != null) {
            callback.onScanFailed(code, message);
        }
    }

    private static void publishSuccess(final ScanQrCode.OnScanCallback callback, String result) {
        if (callback != null) {
            callback.onScanSuccess(result);
        }
    }

    /**
     * Implemented in startScanQRCode and passed to CaptureActivity.start, which reports the scan
     * outcome through these methods.
     */
    public interface OnResultCallback {
        void onScanResult(String result);

        void onScanError(Exception e);

        void onScanFail(int code, String message);

        void onScanCancel();
    }
}

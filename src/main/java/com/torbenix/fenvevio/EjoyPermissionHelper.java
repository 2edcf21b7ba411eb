/*
 * Checks, requests and records runtime permissions. requestPermission compares the current
 * rationale flag with the one it stored last time in the FenveVioPermissionHelper preferences to
 * detect that the user chose never to be asked again. In that case it returns a state code without
 * requesting. Otherwise it stores the new flag and issues the request. gotoAppSettings opens the
 * system details page for this package, so the user can grant the permission by hand.
 */
package com.torbenix.fenvevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.torbenix.fenvevio.androidcompact.EjoyActivityCompat;
import com.torbenix.fenvevio.androidcompact.EjoyContextCompat;
import com.torbenix.fenvevio.androidcompact.PermissionCheckerCompat;

public class EjoyPermissionHelper {

    /**
     * The request's result comes back to the activity's onRequestPermissionsResult tagged with
     * this code.
     */
    public static int REQUEST_PERMISSION_CODE = 1337;
    public static int PERMISSION_STATE_SHOW_REQ = 0;
    public static int PERMISSION_STATE_NEVER_SHOW_REQ = 1;
    private static String SERVICE_KEY = "FenveVioPermissionHelper";

    /**
     * Apps targeting API 23 or above use Context.checkSelfPermission on devices running API 23 or
     * above. Older devices, lower targets, and a package
     * that cannot be read, which counts as 19, go through the compat checker.
     */
    public static boolean checkPermission(Context ctx, String permission) {
        int permissionCheck = EjoyContextCompat.checkSelfPermission(ctx, permission);

        int targetSdkVersion = 0;
        try {
            // 根据 targetSdkVersion 选择权限检查方式，读取失败时按 19 处理
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            targetSdkVersion = 19;
        }

        if (targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck = ctx.checkSelfPermission(permission);
        } else {
            permissionCheck = PermissionCheckerCompat.checkSelfPermission(ctx, permission);
        }

        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static int requestPermission(Activity act, String permission) {

        boolean showReq = EjoyActivityCompat.shouldShowRequestPermissionRationale(act, permission);

        // 配置的最后请求状态
        // true 代表最后请求时系统会弹窗提示是否运行或者拒绝
        // false 代表过去因为用户勾选了永不提示。最后一次请求时，系统会直接拒绝，类似被禁用的样子
        // 如果我们请求本次权限的时候，上次可提示，这次不提示，可以判断是点了永不提示。
        boolean lastRequestState = getLastRequestState(permission);
        // For example, a user denies once, so true is stored, then later denies with "don't ask
        // again", so showReq is false. The next call returns 1 without requesting or updating the
        // stored flag, and every later call does the same until the rationale flag turns true
        // again.
        if (lastRequestState) {
            // 上次是可以提示的
            if (showReq == false) {
                // 这次不能提示了，就是永不提示
                return PERMISSION_STATE_NEVER_SHOW_REQ;
            }
        }

        // 如果真的要去请求，记录本次提示的状态
        setLastRequestState(permission, showReq);

        // The request is asynchronous, so a return of 0 means only that the request was issued,
        // not that it was granted.
        EjoyActivityCompat.requestPermissions(act, new String[]{permission}, REQUEST_PERMISSION_CODE);

        return PERMISSION_STATE_SHOW_REQ;
    }

    public static void gotoAppSettings(Activity act) {

        try {
            // If the settings page cannot be started, the error is only printed.
            Uri packageURI = Uri.fromParts("package", act.getPackageName(), null);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            act.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean getLastRequestState(String permission) {
        return getKey(SERVICE_KEY, permission, false);
    }

    private static void setLastRequestState(String permission, boolean haveShowReq) {
        setKey(SERVICE_KEY, permission, haveShowReq);
    }

    /**
     * The stored flags are read and written through FenveVio's current context, not through the
     * activity passed in. commit writes synchronously before returning.
     */
    private static boolean getKey(String prefer, String key, boolean default_val) {
        Context ctx = FenveVio.getInstance().getCtx();
        SharedPreferences sp = ctx.getSharedPreferences(prefer, Context.MODE_PRIVATE);
        return sp.getBoolean(key, default_val);
    }

    private static void setKey(String prefer, String key, boolean val) {
        Context ctx = FenveVio.getInstance().getCtx();
        SharedPreferences sp = ctx.getSharedPreferences(prefer, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, val).commit();
    }
}

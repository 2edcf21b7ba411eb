/*
 * Checks and requests three kinds of permission for an Activity. The first is the
 * pseudo-permission "notification". The second is app-defined permissions that UserPermissions
 * answers from stored preferences and its own dialog. The third is ordinary Android runtime
 * permissions. Each check goes through checkPermissions23, which reports synchronously to a
 * GrantCallback as granted, denied or denied-never-ask. A request splits the list: app-defined
 * names go to UserPermissions, and the rest go to GrantActivity under a generated request code
 * whose callback waits in mCallbacks until onRequestPermissionsResult consumes it. Each requested
 * name is also appended to a preference string, which lets the Lua-facing check tell a never-asked
 * permission apart from one refused for good.
 */
package com.torbenix.fenvevio.grant;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.torbenix.fenvevio.EjoyPreference;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.androidcompact.EjoyActivityCompat;
import com.torbenix.fenvevio.androidcompact.EjoyNotificationManagerCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrantManager {

    /**
     * Status codes sent back to Lua in the "status" field: 1 means granted, 0 means denied but
     * still promptable (or not yet asked), and -1 means refused with no further prompt.
     */
    public static final int PERMISSION_GRANTED = 1;
    public static final int PERMISSIN_DENY = 0;
    public static final int PERMISSION_NEVER = -1;

    /**
     * Pending callbacks of system permission requests, keyed by the code from generateRequestCode.
     * An entry is removed once onRequestPermissionsResult delivers its results, and putting a
     * reused code replaces the older entry.
     */
    private static SparseArray<GrantCallback> mCallbacks = new SparseArray<GrantCallback>();

    public static final String REQUEST_CODE = "requestCode";
    public static final String REQUEST_PREMISSIONS = "requestPermission";

    /**
     * Preference key holding every permission name ever passed to requestPermissions, each
     * preceded by "|"; for example it reads "|a|b" after requesting a and then b.
     */
    private static final String PREFS_KEY_PERMISSIONS = "fenvevio_requested_permissions";

    /**
     * Last code handed out; it starts at -1 so the first generated code is 0.
     */
    private static int mRequestCode = -1;

    /**
     * Receives one result per Lua check: a status constant and the value for show_rationale.
     */
    private interface Callback {
        public void onResult(int status, boolean show);
    }

    /**
     * Lua entry point: checks params.permission and answers the async call cbid with {status,
     * show_rationale}. A null params or a missing or empty permission returns without answering.
     */
    public static void checkPermission(final Activity ctx, final int cbid, JSONObject params) {
        if (params == null) {
            return;
        }
        String permission = params.optString("permission", null);
        if (TextUtils.isEmpty(permission)) return;

        final Callback callback = new Callback() {
            @Override
            public void onResult(int status, boolean show) {
                JSONObject result = new JSONObject();
                try {
                    result.put("status", status);
                    result.put("show_rationale", show);
                } catch (JSONException e) {
                }
                // The reply is sent even when a put threw, so the Lua side still hears back.
                LuaCall.onAsyncCallResponse(cbid, result, null);
            }

        };
        checkPermissions(ctx, new String[] {permission}, new GrantCallback() {

            @Override
            public void onGranted(String permission) {
                callback.onResult(PERMISSION_GRANTED, false);
            }

            @Override
            public void onDeny(String permission) {
                // A plain denial means the system would still show its prompt, hence
                // show_rationale is true.
                callback.onResult(PERMISSIN_DENY, true);
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                // The notification switch is only ever reported as never-ask when it is disabled,
                // so it maps straight to PERMISSION_NEVER.
                if("notification".equals(permission)) {
                    callback.onResult(PERMISSION_NEVER, false);
                } else {
                    // For a system permission, never-ask also comes back when the permission was
                    // never requested, since the rationale flag is false in both cases; the stored
                    // request list separates them. For example, a first check of a name absent
                    // from the list gives status 0 with show_rationale false, and once the name is
                    // in the list the same result gives -1.
                    String current_permissions = EjoyPreference.getString(PREFS_KEY_PERMISSIONS, "");
                    if (current_permissions.contains(permission))
                        callback.onResult(PERMISSION_NEVER, false);
                    else
                        callback.onResult(PERMISSIN_DENY, false);
                }
            }
        });
    }

    /**
     * Tries the manufacturer's own permission editor first, and falls back to the app-details
     * screen when there is none or when launching throws. Returns whether a screen was started.
     */
    public static boolean gotoPermissionSetting(Context context) {
        try {
            if (gotoOEMPermissionSetting(context, Build.MANUFACTURER.toLowerCase())) {
                return true;
            }
            return gotoCommonPermissionSettings(context);
        } catch (Exception e) {
            return gotoCommonPermissionSettings(context);
        }
    }

    /**
     * True only on a device whose manufacturer is "xiaomi" and when params carries
     * forbidden_list.notification as an array; the caller then skips the vendor editor.
     */
    private static boolean shouldGotoCommonPermissionSettings(JSONObject params) {
        if (params == null) return false;
        String manufacturer_name = Build.MANUFACTURER.toLowerCase();
        if(!"xiaomi".equals(manufacturer_name))
            return false;
        JSONObject forbiddenList = params.optJSONObject("forbidden_list");
        if (forbiddenList == null)
            return false;
        JSONArray parray = forbiddenList.optJSONArray("notification");
        return parray != null;
    }

    /**
     * Same as the one-argument version, except that shouldGotoCommonPermissionSettings can send
     * the user straight to the app-details screen.
     */
    public static boolean gotoPermissionSetting(Context context, JSONObject params) {
        try {
            if (shouldGotoCommonPermissionSettings(params)) {
                return gotoCommonPermissionSettings(context);
            }

            if (gotoOEMPermissionSetting(context, Build.MANUFACTURER.toLowerCase())) {
                return true;
            }
            return gotoCommonPermissionSettings(context);
        } catch (Exception e) {
            return gotoCommonPermissionSettings(context);
        }
    }

    /**
     * Synchronous check of one permission. It relies on checkPermissions23 calling the callback
     * before returning, so status already holds the answer when read. The initial GRANTED value is
     * returned only if no callback fires, and a null activity or permission gives PERMISSIN_DENY.
     */
    public static int checkPermission(Activity ctx, String permission) {
        if (ctx == null || permission == null) return PERMISSIN_DENY;
        final AtomicInteger status = new AtomicInteger(PERMISSION_GRANTED);
        checkPermissions(ctx, new String[]{permission}, new GrantCallback() {

            @Override
            public void onGranted(String permission) {
                status.set(PERMISSION_GRANTED);
            }

            @Override
            public void onDeny(String permission) {
                status.set(PERMISSIN_DENY);
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                status.set(PERMISSION_NEVER);
            }
        });
        return status.get();
    }

    /**
     * A null activity, array or callback is ignored with no callback. Otherwise results arrive
     * before this returns, and an empty array yields a single onGranted with an empty name.
     */
    public static void checkPermissions(Activity ctx, final String[] permissions, GrantCallback callback) {
        if (ctx == null || permissions == null || callback == null)
            return;
        checkPermissions23(ctx, permissions, callback);
    }

    /**
     * True when the permission is already granted to this package or when its manifest requests it
     * (compared case-insensitively). A null context or empty name gives false.
     */
    public static boolean hasDeclarePermission(Context ctx, String permission) {
        if (ctx == null || TextUtils.isEmpty(permission))
            return false;
        String packageName = ctx.getPackageName();
        PackageManager pm = ctx.getPackageManager();
        if (pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED)
            return true;

        try {
            PackageInfo packageinfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageinfo.requestedPermissions;
            if (requestedPermissions != null)
                for (String per : requestedPermissions)
                    if (permission.equalsIgnoreCase(per))
                        return true;

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the method falls through to false.
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Same classification as checkPermissions23, except that any ordinary system permission is
     * reported granted without a runtime check, and an empty array produces no callback.
     */
    private static void checkPermissionsBefore23(Activity ctx, final String[] permissions, GrantCallback callback) {
        for (String permission : permissions) {
            if ("notification".equals(permission)) {
                boolean notificationsEnabled;
                try {
                    notificationsEnabled = EjoyNotificationManagerCompat.areNotificationsEnabled(ctx);
                } catch (Exception e) {
                    e.printStackTrace();
                    notificationsEnabled = false;
                }
                if (notificationsEnabled)
                    callback.onGranted(permission);
                else
                    callback.onDenyNeverAsk(permission);
            } else if (UserPermissions.isUsePermission(permission)) {
                int status = UserPermissions.checkPermission(permission);
                switch (status) {
                    case UserPermissions.PERMISSION_GRANT:
                        callback.onGranted(permission);
                        break;
                    case UserPermissions.PERMISSION_DENY:
                    case UserPermissions.PERMISSION_NOT_DETERMINDED:
                        callback.onDeny(permission);
                        break;
                    case UserPermissions.PERMISSION_DENY_NEVER_ASK:
                        callback.onDenyNeverAsk(permission);
                        break;
                }
            } else {
                callback.onGranted(permission);
            }
        }
    }

    /**
     * Classifies each permission in array order and reports it through at most one callback
     * method, all before returning.
     */
    private static void checkPermissions23(Activity ctx, final String[] permissions, GrantCallback callback) {
        if (permissions.length <= 0) {
            callback.onGranted("");
            return;
        }

        for (String permission : permissions) {
            if ("notification".equals(permission)) {
                boolean notificationsEnabled;
                try {
                    // A failure to read the notification state counts as disabled.
                    notificationsEnabled = EjoyNotificationManagerCompat.areNotificationsEnabled(ctx);
                } catch (Exception e) {
                    e.printStackTrace();
                    notificationsEnabled = false;
                }
                if (notificationsEnabled)
                    callback.onGranted(permission);
                else
                    callback.onDenyNeverAsk(permission);
            } else if (UserPermissions.isUsePermission(permission)) {
                // App-defined permissions come from the stored dialog answer. One never asked
                // (NOT_DETERMINDED) is reported like a plain denial, so the caller may still
                // request it.
                int status = UserPermissions.checkPermission(permission);
                switch (status) {
                    case UserPermissions.PERMISSION_GRANT:
                        callback.onGranted(permission);
                        break;
                    case UserPermissions.PERMISSION_DENY:
                    case UserPermissions.PERMISSION_NOT_DETERMINDED:
                        callback.onDeny(permission);
                        break;
                    case UserPermissions.PERMISSION_DENY_NEVER_ASK:
                        callback.onDenyNeverAsk(permission);
                        break;
                }
            } else {
                // Starting from GRANTED means an exception in the check reports the permission as
                // granted.
                int permissionResult = PackageManager.PERMISSION_GRANTED;
                try {
                    permissionResult = EjoyActivityCompat.checkSelfPermission(ctx, permission);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    // Not granted with no rationale wanted covers both a permanent refusal and a
                    // permission never requested; the Lua-facing checkPermission separates the
                    // two.
                    if (EjoyActivityCompat.shouldShowRequestPermissionRationale(ctx, permission))
                        callback.onDeny(permission);
                    else
                        callback.onDenyNeverAsk(permission);
                } else {
                    callback.onGranted(permission);
                }

            }
        }
    }

    /**
     * Sends app-defined names to UserPermissions dialogs and the rest to GrantActivity, with both
     * reporting to the same callback. It then records every requested name in the preference list.
     */
    public static void requestPermissions(final Activity ctx, String[] permissions,
                                          GrantCallback callback) {
        List<String> grantPerList = new ArrayList<String>(Arrays.asList(permissions));
        List<String> userPerList = new ArrayList<String>(grantPerList);
        Iterator<String> it = userPerList.iterator();
        while (it.hasNext()) {
            String per = it.next();
            if (!UserPermissions.isUsePermission(per))
                it.remove();
        }
        // Called even with an empty list, which UserPermissions ignores. Its answers arrive later,
        // as the user taps the dialogs.
        UserPermissions.requestPermissions(ctx, userPerList.toArray(new String[0]), callback);

        // What remains are system permissions and the notification name, which all go to
        // GrantActivity.
        grantPerList.removeAll(userPerList);
        if (grantPerList.size() > 0) {
            try {
                int requestCode = generateRequestCode();
                // The callback is stored under the same code that travels in the intent extra, so
                // the result for that code can find it.
                mCallbacks.put(requestCode, callback);
                Intent intent = new Intent();
                intent.setClass(ctx, GrantActivity.class);
                intent.putStringArrayListExtra(REQUEST_PREMISSIONS, (ArrayList<String>) grantPerList);
                intent.putExtra(REQUEST_CODE, requestCode);
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // On a launch failure every requested name is reported denied, and the preference
                // list is left unchanged.
                for (String permission : permissions)
                    callback.onDeny(permission);
                return;
            }
        }
        // Appends names not yet present as a substring of the stored string; for example, stored
        // "|A" and a request for A and B give "|A|B".
        String current_permissions = EjoyPreference.getString(PREFS_KEY_PERMISSIONS, "");
        StringBuilder builder = new StringBuilder(current_permissions);
        for (String permission : permissions) {
            if (!current_permissions.contains(permission)) {
                builder.append("|");
                builder.append(permission);
            }
        }
        EjoyPreference.setString(PREFS_KEY_PERMISSIONS, builder.toString());
    }

    /**
     * Delivers system prompt results to the callback saved under requestCode and then drops it; an
     * unknown code is ignored. Empty grantResults, which Android uses for a cancelled request,
     * counts as a denial for each name.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        GrantCallback callback = mCallbacks.get(requestCode);
        if (callback != null) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults == null || grantResults.length == 0) {
                    callback.onDeny(permission);
                    continue;
                }
                int grantResult = grantResults[i];
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    callback.onGranted(permission);
                } else if (!EjoyActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    callback.onDenyNeverAsk(permission);
                } else {
                    callback.onDeny(permission);
                }
            }
            mCallbacks.remove(requestCode);
        }
    }

    /**
     * Cycles through 0..300: after 300 the next call returns 0, so codes repeat every 301 calls.
     */
    private static int generateRequestCode() {
        mRequestCode++;
        if (mRequestCode > 300)
            mRequestCode = 0;
        return mRequestCode;
    }

    /**
     * Opens a vendor permission editor for "xiaomi" or "huawei" and returns true once
     * startActivity returns. Any other name, or any exception (including a null manufacturer in
     * the switch), gives false.
     */
    public static boolean gotoOEMPermissionSetting(Context context, String manufacturer) {
        boolean rst = false;
        try {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK lets a non-Activity context start the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            switch (manufacturer) {
                case "xiaomi":
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.putExtra("extra_pkgname", context.getPackageName());
                    context.startActivity(intent);
                    rst = true;
                    break;
                case "huawei":
                    intent.putExtra("extra_pkgname", context.getPackageName());
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    intent.setComponent(new ComponentName("com.android.packageinstaller",
                            "com.android.packageinstaller.permission.ui.ManagePermissionsActivity"));
                    context.startActivity(intent);
                    rst = true;
                    break;
            }
        } catch (Exception ignored) {
        }

        return rst;
    }

    /**
     * Opens the system app-details screen for this package. Returns false if startActivity throws,
     * for example when no activity handles the intent.
     */
    public static boolean gotoCommonPermissionSettings(Context context) {
        boolean rst = false;
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.putExtra("packageName", context.getPackageName());
            intent.setData(uri);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
            rst = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

}

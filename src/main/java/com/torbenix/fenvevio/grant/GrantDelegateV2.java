/*
 * Lua-facing permission check without dialogs: it takes one permission from "permission" or
 * several from "permissions", checks them, and answers the Lua callback id with a JSON object for
 * each report, {"succ": true} or {"succ": false, "show_rationale": ...}. A denial during the check
 * requests the whole set once, and each request result sends another response, so Lua can get
 * several responses for one cbid. The static mReqPermCnt counts request results still pending so
 * isRequestingPermission can tell whether a request is under way.
 */
package com.torbenix.fenvevio.grant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrantDelegateV2 {
    private static final String TAG = "GrantDelegateV2";

    /**
     * Shared by every instance: set to the request size when a request starts and decremented per
     * result, so a newer request overwrites the count of an earlier one.
     */
    private static int mReqPermCnt = 0;

    /** The set is requested at most once per check, however many of its permissions are denied. */
    private boolean mRequested = false;

    public static void checkPermission(final int cbid, JSONObject jsonObject) {

        LogUtil.i("checkPermission: "+jsonObject.toString());
        // optString with a null fallback gives null when the key is missing; a non-empty
        // "permission" wins and "permissions" is then ignored.
        String singlePermission = jsonObject.optString("permission", null);
        JSONArray permissionsArray = jsonObject.optJSONArray("permissions");

        ArrayList<String> permList = new ArrayList<>();

        if (!TextUtils.isEmpty(singlePermission)) {
            permList.add(singlePermission);
            GrantDelegateV2 grantDelegate = new GrantDelegateV2();
            grantDelegate.checkPermission(cbid, permList);
            return;
        }

        // Empty entries are skipped; if neither key yields a permission the method returns without
        // any response to cbid.
        if (permissionsArray != null && permissionsArray.length() > 0) {
            for (int i = 0; i < permissionsArray.length(); i++) {
                String permission = permissionsArray.optString(i);
                if (!TextUtils.isEmpty(permission)) {
                    permList.add(permission);
                }
            }
            if (permList.size() > 0) {
                GrantDelegateV2 grantDelegate = new GrantDelegateV2();
                grantDelegate.checkPermission(cbid, permList);
                return;
            }
        }
    }

    public void checkPermission(int cbid, ArrayList<String> permList) {

        // Example: for [A, B] with A granted and B denied, Lua first gets succ true for A, then
        // the request of [A, B] yields one more response per result.
        final Activity activity = FenveVio.getInstance().getCtx();
        String[] permissions = new String[permList.size()];
        permissions = permList.toArray(permissions);
        final String[] fpermissions = permissions;
        // Each reported permission sends its own response with the same cbid. The first denial
        // requests the whole set; later denials of the same check add no second request.
        GrantManager.checkPermissions(activity, permissions, new GrantCallback() {
            @Override
            public void onGranted(String permission) {
                LogUtil.i("onGranted: "+permission);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("succ", true);
                    LuaCall.onAsyncCallResponse(cbid, jsonObject, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDeny(String permission) {
                LogUtil.i("onDeny: "+permission);
                requestPermission(cbid, activity, fpermissions);
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                LogUtil.i("onDenyNeverAsk: "+permission);
                // A never-ask result for a permission missing from the manifest answers succ false
                // with show_rationale false and makes no request, because the platform grants no
                // permission the manifest does not declare.
                if (hasDefinedPermission(activity, permission)) {
                    requestPermission(cbid, activity, fpermissions);
                } else {
                    LogUtil.e(TAG, "has not defined permission in manifest");
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("succ", false);
                        jsonObject.put("show_rationale", false);
                        LuaCall.onAsyncCallResponse(cbid, jsonObject, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Looks the name up in the package's requestedPermissions; a null array (no declared
     * permissions) or a NameNotFoundException yields false.
     */
    public static boolean hasDefinedPermission(Context context, String permission) {
        boolean hasPermission = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String str : permissions) {
                    if (str.equals(permission)) {
                        hasPermission = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return hasPermission;
    }

    private void requestPermission(int cbid, Activity activity, String[] permissions) {
        if (mRequested) {
            return;
        }
        mRequested = true;
        LogUtil.i("requestPermission");
        // Set to the number of permissions before the request, as one result is expected per
        // permission.
        mReqPermCnt = permissions.length;
        GrantManager.requestPermissions(activity, permissions, new GrantCallback() {
            @Override
            public void onGranted(String permission) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("succ", true);
                    LuaCall.onAsyncCallResponse(cbid, jsonObject, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mReqPermCnt--;
            }

            // show_rationale is true for an ordinary denial and false for a never-ask one, telling
            // Lua whether asking again can still show the system prompt.
            @Override
            public void onDeny(String permission) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("succ", false);
                    jsonObject.put("show_rationale", true);
                    LuaCall.onAsyncCallResponse(cbid, jsonObject, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mReqPermCnt--;
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("succ", false);
                    jsonObject.put("show_rationale", false);
                    LuaCall.onAsyncCallResponse(cbid, jsonObject, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mReqPermCnt--;
            }
        });
    }

    /**
     * False before any request and once every result of the latest request has been counted.
     */
    public static boolean isRequestingPermission() {
        return mReqPermCnt > 0;
    }
}

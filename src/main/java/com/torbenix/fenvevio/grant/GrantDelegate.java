/*
 * Runs a permission flow for one caller: check the permissions, on any denial show an explanation
 * dialog and request them, and when a request comes back with a never-ask denial offer a dialog
 * that opens the app's settings page and rechecks once the app resumes. mCheckingPermissions holds
 * the permissions still waiting to be reported; each GrantCallback report removes one and files a
 * denial in mDenyPermissions or mDenyNeverAskPermissions, and the report that empties the list
 * picks the next step. That step moves the denied ones back into mCheckingPermissions and clears
 * the denial lists before going on. The outcome reaches Callback on the main thread at most once,
 * and the part after settings continues only when the static onResume is called.
 */
package com.torbenix.fenvevio.grant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrantDelegate {

    /**
     * Permissions not yet reported in the current pass; a pass ends only when this becomes empty,
     * so it relies on every passed permission being reported once.
     */
    private ArrayList<String> mCheckingPermissions = new ArrayList<>();
    private ArrayList<String> mDenyPermissions = new ArrayList<>();
    private ArrayList<String> mDenyNeverAskPermissions = new ArrayList<>();
    private Callback mCallback = null;
    private Activity mActivity = null;

    /**
     * Texts for the two dialogs; isSimple skips the explanation dialog before each request, but
     * the go-to-settings dialog still uses the GoSet texts.
     */
    public static class DialogSettings {
        public String title = ""; //请求权限提示框标题
        public String msg = "" ; //请求权限提示框内容
        public String okBtn = ""; //请求权限提示框确定按钮文字
        public String cancelBtn = ""; //请求权限提示框取消按钮文字

        public String titleGoSet = ""; //去设置界面提示框标题
        public String msgGoSet = "" ; //去设置界面提示框内容
        public String okBtnGoSet = ""; //去设置界面提示框确定按钮文字
        public String cancelBtnGoSet = ""; //去设置界面提示框取消按钮文字

        public boolean isSimple = false;
    }

    private DialogSettings mDialogSettings = null;

    /**
     * Delegates that opened the settings page and wait for the next onResume; the static list
     * keeps each one reachable until then.
     */
    private static ArrayList<GrantDelegate> mWaitResumeDelegate;

    public static void onResume() {

        // Posted to the main looper so the rechecks and any dialogs they show run on the UI
        // thread; the list is dropped afterwards, so each delegate is rechecked once per visit to
        // settings.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mWaitResumeDelegate != null) {
                    for (GrantDelegate delegate : mWaitResumeDelegate ){
                        delegate.onSettingBack();
                    }
                    mWaitResumeDelegate.clear();
                    mWaitResumeDelegate = null;
                }
            }
        });
    }


    public interface Callback {
        void onGranted();
        void onDeny();
    }

    public static class MyGrantCallback implements GrantCallback {

        @Override
        public void onGranted(String permission) {

        }

        @Override
        public void onDeny(String permission) {

        }

        @Override
        public void onDenyNeverAsk(String permission) {

        }
    }

    /**
     * Returns true unconditionally, so whether requestPermission asks rests on
     * checkRequestPermissionMethod alone.
     */
    private static boolean isVersion23() {
        return true;
    }

    /**
     * Leaves mCheckingPermissions alone; callers copy the denials back into it before clearing.
     */
    private void clearPermissions() {
        mDenyNeverAskPermissions.clear();
        mDenyPermissions.clear();
    }

    @Deprecated
    public static void checkPermission(final int cbid, JSONObject jstr) {
        String[] permissions = null;
        try {
            // Without a "permissions" key, or with a malformed array, the call returns and the Lua
            // callback gets no response.
            if (!jstr.has("permissions")) {
                return;
            }
            JSONArray array = jstr.getJSONArray("permissions");
            permissions = new String[array.length()];

            for (int i = 0; i < array.length(); i++) {
                permissions[i] = array.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Activity activity = FenveVio.getInstance().getCtx();
        DialogSettings dialogSettings = new DialogSettings();

        try {
            if (jstr.has("isSimple")) {
                dialogSettings.isSimple = jstr.getBoolean("isSimple");
            }

            // title, msg, okBtn and cancelBtn are read only when isSimple is false, since the
            // explanation dialog is skipped otherwise; a JSONException here keeps the texts read
            // so far and the empty defaults for the rest.
            if (!dialogSettings.isSimple) {
                if (jstr.has("title")) {
                    dialogSettings.title = jstr.getString("title");
                }

                if (jstr.has("msg")) {
                    dialogSettings.msg = jstr.getString("msg");
                }

                if (jstr.has("okBtn")) {
                    dialogSettings.okBtn = jstr.getString("okBtn");
                }

                if (jstr.has("cancelBtn")) {
                    dialogSettings.cancelBtn = jstr.getString("cancelBtn");
                }
            }

            if (jstr.has("titleGoSet")) {
                dialogSettings.titleGoSet = jstr.getString("titleGoSet");
            }

            if (jstr.has("msgGoSet")) {
                dialogSettings.msgGoSet = jstr.getString("msgGoSet");
            }

            if (jstr.has("okBtnGoSet")) {
                dialogSettings.okBtnGoSet = jstr.getString("okBtnGoSet");
            }

            if (jstr.has("cancelBtnGoSet")) {
                dialogSettings.cancelBtnGoSet = jstr.getString("cancelBtnGoSet");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GrantDelegate grantDelegate = new GrantDelegate();
        // Reports the outcome to Lua as {"ret": "1"} for granted and {"ret": "0"} for denied,
        // keyed by cbid.
        Callback cb = new Callback() {

            @Override
            public void onGranted() {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("ret", "1");
                    LuaCall.onAsyncCallResponse(cbid, ret, null);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onDeny() {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("ret", "0");
                    LuaCall.onAsyncCallResponse(cbid, ret, null);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };

        grantDelegate.checkPermission(activity, dialogSettings, permissions, cb);
    }

    /**
     * Keeps the activity for the dialogs and the settings intent, and starts the first pass over
     * the given permissions.
     */
    public void checkPermission(Activity activity, DialogSettings dialogSettings, String[] permissions, Callback cb) {
        mActivity = activity;
        mCallback = cb;
        mDialogSettings = dialogSettings;
        mCheckingPermissions.addAll(Arrays.asList(permissions));
        checkPermission();
    }

    /**
     * First pass: both kinds of denial are treated alike here, and checkResult answers any denial
     * with the request dialog rather than the settings dialog.
     */
    private void checkPermission() {
        String[] checkPermissions = listToArray(mCheckingPermissions);
        GrantManager.checkPermissions(mActivity, checkPermissions, new GrantCallback() {

            @Override
            public void onGranted(String permission) {
                mCheckingPermissions.remove(permission);
                if (mCheckingPermissions.size() == 0) {
                    checkResult();
                }
            }

            @Override
            public void onDeny(String permission) {

                mCheckingPermissions.remove(permission);
                mDenyPermissions.add(permission);

                if (mCheckingPermissions.size() == 0) {
                    checkResult();
                }
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                mCheckingPermissions.remove(permission);
                mDenyNeverAskPermissions.add(permission);

                if (mCheckingPermissions.size() == 0) {
                    checkResult();
                }
            }
        });
    }

    private void requestPermission() {

        if (isVersion23() && checkRequestPermissionMethod()) {
            // Requests only the permissions still denied; the report that empties the list hands
            // over to checkRequestResult.
            String[] requestPermissions = listToArray(mCheckingPermissions);
            GrantManager.requestPermissions(mActivity, requestPermissions, new GrantCallback() {
                @Override
                public void onGranted(String permission) {
                    mCheckingPermissions.remove(permission);
                    if (mCheckingPermissions.size() == 0) {
                        checkRequestResult();
                    }
                }

                @Override
                public void onDeny(String permission) {
                    mCheckingPermissions.remove(permission);
                    mDenyPermissions.add(permission);

                    if (mCheckingPermissions.size() == 0) {
                        checkRequestResult();
                    }
                }

                @Override
                public void onDenyNeverAsk(String permission) {
                    mCheckingPermissions.remove(permission);
                    mDenyNeverAskPermissions.add(permission);

                    if (mCheckingPermissions.size() == 0) {
                        checkRequestResult();
                    }
                }
            });
        } else {
            onUIThreadGranted();
        }
    }

    /**
     * Example: checking [A, B] with A granted and B denied leaves mCheckingPermissions as [B],
     * clears the denial lists and shows the request dialog; with no denials the flow ends granted.
     */
    private void checkResult() {
        if (mDenyNeverAskPermissions.size() > 0 || mDenyPermissions.size() > 0) {
            //没有完全授权，弹框是否重新允许
            mCheckingPermissions.addAll(mDenyNeverAskPermissions);
            mCheckingPermissions.addAll(mDenyPermissions);
            clearPermissions();
            showRequestDialog();
        } else {
            onUIThreadGranted();
        }
    }

    /**
     * A never-ask denial after a real request sends the whole denied set to the settings dialog,
     * since asking again cannot show the system prompt; with only plain denials the request dialog
     * comes back, repeating until all are granted or the user cancels. Example: A never-ask and B
     * denied gives [A, B] and the settings dialog.
     */
    private void checkRequestResult() {
        if (mDenyNeverAskPermissions.size() > 0) {
            mCheckingPermissions.addAll(mDenyNeverAskPermissions);
            if (mDenyPermissions.size() > 0) {
                mCheckingPermissions.addAll(mDenyPermissions);
            }
            clearPermissions();
            showGoSettingDialog();
        } else if (mDenyPermissions.size() > 0) {
            mCheckingPermissions.addAll(mDenyPermissions);
            clearPermissions();
            showRequestDialog();
        } else {
            onUIThreadGranted();
        }
    }


    /**
     * Same routing as checkRequestResult, applied to the recheck that follows a return from the
     * settings page.
     */
    private void checkSettingBackResult() {

        if (mDenyNeverAskPermissions.size() > 0) {
            mCheckingPermissions.addAll(mDenyNeverAskPermissions);
            if (mDenyPermissions.size() > 0) {
                mCheckingPermissions.addAll(mDenyPermissions);
            }
            clearPermissions();
            showGoSettingDialog();
        } else if (mDenyPermissions.size() > 0) {
            mCheckingPermissions.addAll(mDenyPermissions);
            clearPermissions();
            showRequestDialog();
        } else {
            onUIThreadGranted();
        }
    }

    private void showRequestDialog() {

        if (mDialogSettings.isSimple) {
            requestPermission();
        } else {
            // Not cancelable, so the dialog closes only through one of its buttons, and each
            // button moves the flow on to a request or a denial.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                    .setTitle(mDialogSettings.title)
                    .setMessage(mDialogSettings.msg)
                    .setPositiveButton(mDialogSettings.okBtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermission();
                        }
                    })
                    .setNegativeButton(mDialogSettings.cancelBtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onUIThreadDeny();
                        }
                    }).setCancelable(false);
            builder.show();
           }
    }

    private void showGoSettingDialog() {

        // Shown even when isSimple is true; like the request dialog it closes only through its
        // buttons, and the cancel button reports a denial.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(mDialogSettings.titleGoSet)
                .setMessage(mDialogSettings.msgGoSet)
                .setPositiveButton(mDialogSettings.okBtnGoSet, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goSetting();
                    }
                })
                .setNegativeButton(mDialogSettings.cancelBtnGoSet, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onUIThreadDeny();
                    }
                }).setCancelable(false);

        builder.show();
    }

    /**
     * Opens this app's details page in system settings and queues the delegate for the static
     * onResume; it is queued only after startActivity returns, so a failed launch reports a denial
     * instead of waiting.
     */
    private void goSetting() {

        try {
            Intent storageIntent = new Intent();
            storageIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            storageIntent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
            mActivity.startActivity(storageIntent);
            if (mWaitResumeDelegate == null) {
                mWaitResumeDelegate = new ArrayList<>();
            }
            mWaitResumeDelegate.add(this);
        } catch (Exception e) {
            e.printStackTrace();
            onUIThreadDeny();
        }
    }


    /**
     * Rechecks only the permissions that went to settings; results go to checkSettingBackResult,
     * so any still denied get the matching dialog again.
     */
    private void onSettingBack() {
        String[] checkPermissions = listToArray(mCheckingPermissions);
        GrantManager.checkPermissions(mActivity, checkPermissions, new GrantCallback() {

            @Override
            public void onGranted(String permission) {
                mCheckingPermissions.remove(permission);
                if (mCheckingPermissions.size() == 0) {
                    checkSettingBackResult();
                }
            }

            @Override
            public void onDeny(String permission) {

                mCheckingPermissions.remove(permission);
                mDenyPermissions.add(permission);

                if (mCheckingPermissions.size() == 0) {
                    checkSettingBackResult();
                }
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                mCheckingPermissions.remove(permission);
                mDenyNeverAskPermissions.add(permission);

                if (mCheckingPermissions.size() == 0) {
                    checkSettingBackResult();
                }
            }
        });
    }

    /**
     * Posts to the main thread; clearing mCallback after the call means whichever of granted or
     * denied runs first is the only outcome delivered.
     */
    private void onUIThreadGranted() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onGranted();
                    mCallback = null;
                }
            }
        });
    }

    private void onUIThreadDeny() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onDeny();
                    mCallback = null;
                }
            }
        });
    }

    /**
     * Class.forName and getDeclaredMethod throw when the class or the requestPermissions(Activity,
     * String[], int) method is absent, so the catch turns a missing androidx dependency into
     * false.
     */
    private boolean checkRequestPermissionMethod() {

        try {
            Class<?> clazz = Class.forName("androidx.core.app.ActivityCompat");
            if (clazz != null) {
                Method method = clazz.getDeclaredMethod("requestPermissions", Activity.class, String[].class, int.class);
                if (method != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private String[] listToArray(List<String> strings) {
        return strings.toArray(new String[strings.size()]);
    }

}

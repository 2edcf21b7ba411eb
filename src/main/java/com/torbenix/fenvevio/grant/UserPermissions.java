/*
 * Emulates runtime permissions for app-defined names that are listed in USER_PERMISSIONS. The
 * user's answer is stored as an int preference under the permission name: checkPermission just
 * reads it back, and requestPermission shows a localized, non-cancelable AlertDialog unless the
 * stored value is already granted. requestPermissions chains those dialogs through a queue and
 * reports all results together after the last answer. Dialog text is picked by a language-script
 * tag built in Language, falling back to English.
 */
package com.torbenix.fenvevio.grant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.torbenix.fenvevio.EjoyPreference;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.UIHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

public class UserPermissions {
    public static final String PERMISSION_READ_ALBUM = "ejoy.user-permission.READ_ALBUM";

    /**
     * Names that isUsePermission accepts. Each must also have an entry in PermissionLangConfig,
     * which requestPermission reads without a null check.
     */
    public static final String[] USER_PERMISSIONS = {PERMISSION_READ_ALBUM};

    /**
     * Prompt text per permission and per tag from Language.getLangScript; %s receives the app
     * name.
     */
    private static final HashMap<String, HashMap<String, String>> PermissionLangConfig
            = new HashMap<String, HashMap<String, String>>() {
        {
            put(PERMISSION_READ_ALBUM, new HashMap<String, String>() {
                {
                    put("zh-hans", "是否允许%s访问您的手机相册？");
                    put("zh-hant", "是否允許%s訪問您的手機相簿");
                    put("en", "allow %s to access your photo album?");
                    put("ja", "%sから写真にアクセスしようとしています。写真へのアクセスを許可しますか。");
                    put("ko", "%s 에서 내 기기 갤러리에 액세스하도록 허용하시겠습니까? ");
                    put("vi", "Cho phép %s truy vấn hình ảnh thiết bị của bạn?");
                }
            });
        }
    };
    public static final String BTN_DENY = "deny";
    public static final String BTN_GRANT = "grant";

    /**
     * Button labels keyed by the same tags; a tag missing from a map falls back to "en".
     */
    private static final HashMap<String, HashMap<String, String>> BtnLangConfig =
            new HashMap<String, HashMap<String, String>>() {
                {
                    put(BTN_DENY, new HashMap<String, String>() {
                        {
                            put("zh-hans", "拒绝");
                            put("zh-hant", "拒絕");
                            put("ja", "許可しない");
                            put("ko", "허용 안함");
                            put("vi", "Từ chối");
                            put("en", "Deny");
                        }
                    });
                    put(BTN_GRANT, new HashMap<String, String>() {
                        {
                            put("zh-hans", "同意");
                            put("zh-hant", "同意");
                            put("ja", "許可する");
                            put("ko", "허용");
                            put("vi", "Đồng ý");
                            put("en", "Allow");
                        }
                    });
                }
            };

    /**
     * Stored per permission; a name never answered reads as NOT_DETERMINDED. Nothing in this class
     * writes DENY_NEVER_ASK.
     */
    public static final int PERMISSION_GRANT = 1;
    public static final int PERMISSION_NOT_DETERMINDED = 0;
    public static final int PERMISSION_DENY = -1;
    public static final int PERMISSION_DENY_NEVER_ASK = -2;

    /**
     * Case-insensitive match against USER_PERMISSIONS; null or empty gives false.
     */
    public static final boolean isUsePermission(String permission) {
        if (TextUtils.isEmpty(permission))
            return false;
        for (String user_permission : USER_PERMISSIONS) {
            if (user_permission.equalsIgnoreCase(permission))
                return true;
        }
        return false;
    }

    /**
     * The permission name itself is the preference key.
     */
    public static final int checkPermission(String permission) {
        return EjoyPreference.getInt(permission, PERMISSION_NOT_DETERMINDED);
    }

    public static final void requestPermissions(Context ctx, String[] permissions,
                                                final GrantCallback callback) {
        // Empty input returns without any callback.
        if (permissions.length <= 0)
            return;

        // Holds the pending names in order; each answer pulls the next one, so the dialogs appear
        // one after another.
        final ArrayBlockingQueue<String> queue =
                new ArrayBlockingQueue<>(permissions.length, true, Arrays.asList(permissions));
        final ArrayList<String> grantList = new ArrayList<String>();
        final ArrayList<String> denyList = new ArrayList<String>();
        final ArrayList<String> denyNeverAskList = new ArrayList<String>();

        final Context c = ctx;
        GrantCallback localCallback = new GrantCallback() {
            // When poll returns null, the collected results go to the caller grouped by outcome
            // (grants, then denials, then never-ask) rather than in request order. For [A, B] with
            // A denied and B granted, the caller sees onGranted(B) and then onDeny(A).
            private void next() {
                String permission = queue.poll();
                if (TextUtils.isEmpty(permission)) {
                    for (String per : grantList)
                        callback.onGranted(per);
                    for (String per : denyList)
                        callback.onDeny(per);
                    for (String per : denyNeverAskList)
                        callback.onDenyNeverAsk(per);
                } else {
                    // An already-granted name answers synchronously, so this can recurse through
                    // onGranted without a dialog.
                    UserPermissions.requestPermission(c, permission, this);
                }
            }

            @Override
            public void onGranted(String permission) {
                grantList.add(permission);
                this.next();
            }

            @Override
            public void onDeny(String permission) {
                denyList.add(permission);
                this.next();
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                denyNeverAskList.add(permission);
                this.next();
            }
        };

        String permission = queue.poll();
        requestPermission(ctx, permission, localCallback);
    }

    /**
     * A stored grant answers at once. Anything else, including an earlier denial, shows the dialog
     * again. The answer is stored before the callback runs, and the callback runs only when a
     * button is tapped.
     */
    public static final void requestPermission(final Context ctx, final String permission,
                                               final GrantCallback callback) {
        int status = checkPermission(permission);
        if (status == PERMISSION_GRANT) {
            // allowed.
            callback.onGranted(permission);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setTitle("");
        String langScript = Language.getLangScript(ctx);
        // Looks up the tag with an English fallback: "zh-hant" picks the traditional text and "fr"
        // the English one. A permission without an entry makes get return null and throws.
        String msg = String.format(PermissionLangConfig.get(permission)
                        .containsKey(langScript)
                        ? PermissionLangConfig.get(permission).get(langScript)
                        : PermissionLangConfig.get(permission).get("en"),
                DeviceInfoUtil.getAppName(ctx));

        builder.setMessage(msg);
        builder.setNegativeButton(BtnLangConfig.get(BTN_DENY)
                        .containsKey(langScript)
                        ? BtnLangConfig.get(BTN_DENY).get(langScript)
                        : BtnLangConfig.get(BTN_DENY).get("en"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EjoyPreference.setInt(permission, PERMISSION_DENY);
                        callback.onDeny(permission);
                    }
                }
        );
        builder.setPositiveButton(BtnLangConfig.get(BTN_GRANT)
                        .containsKey(langScript)
                        ? BtnLangConfig.get(BTN_GRANT).get(langScript)
                        : BtnLangConfig.get(BTN_GRANT).get("en"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EjoyPreference.setInt(permission, PERMISSION_GRANT);
                        callback.onGranted(permission);
                    }
                }
        );
        // Not cancelable, so only a button can close the dialog, and a button is what fires the
        // callback.
        builder.setCancelable(false);


        final AlertDialog.Builder build = builder;
        // The dialog is shown later through UIHandler, so this method returns before the user
        // answers.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                build.show();
            }
        });
    }

    /**
     * Builds tags such as "zh-hans" from the device locale, deriving a Chinese script from the
     * country when the locale gives none.
     */
    private static class Language {
        private static final HashMap<String, HashMap<String, String>> LangAreaToScript
                = new HashMap<String, HashMap<String, String>>() {{
            put("zh", new HashMap<String, String>() {{
                put("_", "hans");
                put("cn", "hans");
                put("hk", "hant");
                put("tw", "hant");
            }});
        }};

        /**
         * Joins language and script with "-" when the script is non-empty, then lower-cases: "zh"
         * with "Hant" gives "zh-hant", and "en" with no script gives "en".
         */
        public static String getLangScript(Context ctx) {
            String lang = DeviceInfoUtil.getLanguage(ctx);
            String script = getScript(ctx);
            if (!TextUtils.isEmpty(script))
                lang += '-' + script;
            return lang.toLowerCase();
        }

        /**
         * Uses the locale's own script if set; otherwise looks up the language, then the
         * lower-cased country, with "_" as that language's default. For example zh/TW gives "hant"
         * and zh/SG gives "hans". An unknown language, or an empty country or language, leaves the
         * script as returned.
         */
        private static String getScript(Context ctx) {
            String script = DeviceInfoUtil.getScript(ctx);
            if (TextUtils.isEmpty(script)) {
                String country = DeviceInfoUtil.getCountry(ctx);
                String language = DeviceInfoUtil.getLanguage(ctx);
                if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(language)) {
                    HashMap<String, String> areaToScript = LangAreaToScript.get(language);
                    if (areaToScript != null) {
                        country = country.toLowerCase();
                        if (areaToScript.containsKey(country))
                            script = areaToScript.get(country);
                        else if (areaToScript.containsKey("_"))
                            script = areaToScript.get("_");
                        else
                            script = "";
                    }
                }
            }
            return script;
        }
    }
}

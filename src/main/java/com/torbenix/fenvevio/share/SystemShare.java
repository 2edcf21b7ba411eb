/*
 * Builds Android send intents from a JSON params object, starts a system chooser so the user can
 * share text, images or files with other apps, and reports the outcome to a Lua async callback
 * identified by cbId. share gathers image paths from a media array, turns each into a content Uri
 * through EjoyFileProvider, and picks ACTION_SEND or ACTION_SEND_MULTIPLE by how many it got. It
 * can also pin the intent to an installed app by package-name prefix. shareToApp sends a single
 * image or file, optionally to an explicit package or activity, and grants Uri permissions to
 * every resolved handler. Both methods report through onCallbackResult.
 */
package com.torbenix.fenvevio.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbenix.fenvevio.EjoyFileProvider;
import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemShare {

    /**
     * Keys read from params. The MEDIA_TYPE_* strings are values of the "type" key, and in
     * shareToApp the same strings are also the keys that hold the path itself.
     */
    private final static String KEY_TITLE = "title";
    private static final String KEY_MEDIA = "media";
    private static final String KEY_CONTENT_URL = "content_url";
    private static final String KEY_MEDIA_TYPE = "type";
    private static final String MEDIA_TYPE_IMAGE_URL = "image_url";
    private static final String MEDIA_TYPE_FILE_URL = "file_path";
    private static final String KEY_MEDIA_DATA = "data";
    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String KEY_PACKAGE_ACTIVITY_NAME = "package_activity_name";
    private static final String KEY_MESSAGE = "message";

    /**
     * Resolves the activities that can handle the intent as built so far. It pins the intent to
     * the first one, in resolver order, whose package name starts with pkg; if none matches, the
     * intent is left untouched.
     */
    private static void setPackage(String pkg, Intent intent) {
        LogUtil.i("setPackage for: " + pkg);
        Activity activity = FenveVio.getInstance().getCtx();
        List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for(ResolveInfo resolveInfo: resolveInfos) {
            // This is a prefix match, so "com.example" would also match "com.example.lite".
            if(resolveInfo.activityInfo.packageName.startsWith(pkg)) {
                LogUtil.i("intent set activityInfo.name: " + resolveInfo.activityInfo.name);
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                break;
            }
        }
    }

    /**
     * Returns a bundle that maps one package name to an inner extras bundle whose EXTRA_TEXT is
     * contentUrl. Used as the chooser's EXTRA_REPLACEMENT_EXTRAS, it makes that app receive
     * contentUrl as its text instead of message, while every other target keeps sendIntent's own
     * extras. A missing content_url gives "" here.
     */
    private static Bundle getSpecialBundle(Intent intent, String title, String message, String contentUrl) {
        LogUtil.i("putSpecial, contentUrl: " + contentUrl);
        Bundle bundle = new Bundle();
        bundle.putString(Intent.EXTRA_TEXT, contentUrl);

        // Replacement extras keyed by package: Facebook gets the content url as its text
        Bundle replacementExtras = new Bundle();
        replacementExtras.putBundle("com.facebook.katana", bundle);
        return replacementExtras;
    }

    /**
     * Sends {"succ": ..., "message": ...} to LuaCall.onAsyncCallResponse under cbId. If a put
     * throws, the response still goes out with whatever fields were set.
     */
    private static void onCallbackResult(int cbId, boolean succ, String msg) {
        JSONObject res = new JSONObject();
        try {
            res.put("succ", succ);
            res.put("message", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCall.onAsyncCallResponse(cbId, res, null);
    }

    @Deprecated
    public static void share(int cbId, JSONObject params, byte[] data) {
        LogUtil.i("System share params: " + params.toString());
        Intent sendIntent = new Intent("android.intent.action.SEND");

        // The fallback is used only as the chooser title when the params have no "title" key.
        String title = params.optString(KEY_TITLE, "分享");
        // optString without a fallback yields "" for a missing key, so the isEmpty checks below
        // treat missing and empty values alike.
        String message = params.optString(KEY_MESSAGE);
        String contentUrl = params.optString(KEY_CONTENT_URL);
        String pkgName = params.optString(KEY_PACKAGE_NAME);
        sendIntent.setType("text/plain");
        if(!TextUtils.isEmpty(message)) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        }

        JSONArray media = params.optJSONArray(KEY_MEDIA);
        ArrayList<Uri> imageUris = new ArrayList<>();
        if(media != null) {
            Activity activity = FenveVio.getInstance().getCtx();
            for(int i = 0; i < media.length(); i++) {
                try {
                    JSONObject obj = media.getJSONObject(i);
                    // Entries of any other type are skipped. A malformed entry (not an object, or
                    // with no "type" or "data") throws, is caught below, and the loop moves on to
                    // the next entry.
                    if(TextUtils.equals(obj.getString(KEY_MEDIA_TYPE), MEDIA_TYPE_IMAGE_URL)) {
                        String imagePath = obj.getString(KEY_MEDIA_DATA);
                        Uri uri = EjoyFileProvider.getFileUri(activity, new File(imagePath));
                        // One Uri that can't be produced aborts the whole share: failure is
                        // reported and no chooser opens, even if earlier images succeeded.
                        if(uri == null) {
                            onCallbackResult(cbId, false, "copy to file provider fail");
                            return;
                        }
                        imageUris.add(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.i("imageUris size: " + imageUris.size());
        if(imageUris.size() > 0) {
            sendIntent.setType("image/*");
            if(imageUris.size() > 1) {
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            } else {
                // ACTION_SEND carries its one stream as a single Uri.
                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
            }
        }
        // The share targets are looked up once the intent has its final action and type.
        if(!TextUtils.isEmpty(pkgName)) {
            setPackage(pkgName, sendIntent);
        }
        boolean succ = false;
        String msg = "";
        try {
            // The replacement extras go on the chooser intent, not on sendIntent, because the
            // chooser is what reads them.
            Intent chooseIntent = Intent.createChooser(sendIntent, title);
            chooseIntent.putExtra(
                    Intent.EXTRA_REPLACEMENT_EXTRAS,
                    getSpecialBundle(
                            sendIntent,
                            title,
                            message,
                            contentUrl
                    )
            );
            // succ becomes true as soon as startActivity returns. That means the chooser was
            // launched, not that the user finished sharing.
            FenveVio.getInstance().getCtx().startActivity(chooseIntent);
            succ = true;
        } catch (Exception e) {
            e.printStackTrace();
            msg = "startActivity fail";
        }
        onCallbackResult(cbId, succ, msg);
    }

    public static void shareToApp(int cbId, JSONObject params, byte[] data) {
        LogUtil.i("System shareToApp params: " + params.toString());
        Intent intent = new Intent("android.intent.action.SEND");

        String pkgName = params.optString(KEY_PACKAGE_NAME);
        if(!TextUtils.isEmpty(pkgName)) {
            // setPackage limits resolution to that app. A component is pinned only when both the
            // package and the activity name are given.
            intent.setPackage(pkgName);
            String pkgActivityName = params.optString(KEY_PACKAGE_ACTIVITY_NAME);
            if(!TextUtils.isEmpty(pkgActivityName)) {
                ComponentName cn = new ComponentName(pkgName, pkgActivityName);
                intent.setComponent(cn);
            }
        }

        String message = params.optString(KEY_MESSAGE);
        if(!TextUtils.isEmpty(message)) {
            // If a file is also shared, setDataAndType below overwrites this text/plain type. With
            // neither a message nor a file, the intent has no type at all.
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }

        Activity activity = FenveVio.getInstance().getCtx();
        Uri uri = null;
        boolean succ = false;
        String type = "";
        try {
            type = params.optString(KEY_MEDIA_TYPE);
            String file = "";
            if(MEDIA_TYPE_IMAGE_URL.equals(type)) {
                file = params.optString(MEDIA_TYPE_IMAGE_URL);
            } else if(MEDIA_TYPE_FILE_URL.equals(type)) {
                file = params.optString(MEDIA_TYPE_FILE_URL);
            }
            if(!TextUtils.isEmpty(file)) {
                uri = EjoyFileProvider.getFileUri(activity, new File(file));
                if(uri == null) {
                    onCallbackResult(cbId, false, "copy to file provider fail");
                    return;
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The read-grant flag travels with the intent to whichever activity receives it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // setDataAndType is used because, on Intent, setType clears the data and setData
                // clears the type.
                if(MEDIA_TYPE_IMAGE_URL.equals(type)) {
                    intent.setDataAndType(uri, "image/*");
                } else if(MEDIA_TYPE_FILE_URL.equals(type)) {
                    intent.setDataAndType(uri, "*/*");
                }
                // Let every app that can handle the intent read and write the shared uri
                final List<ResolveInfo> resInfoList = FenveVio.getInstance().getCtx().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // The query runs after data, type and package are set, so it covers only the
                // handlers that match this exact intent.
                for (ResolveInfo item : resInfoList) {
                    final String name = item.activityInfo.packageName;
                    FenveVio.getInstance().getCtx().grantUriPermission(name, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            // Reached with or without a file, using an empty chooser title. Any Throwable,
            // including one from the permission grants, leaves succ false.
            FenveVio.getInstance().getCtx().startActivity(Intent.createChooser(intent, ""));
            succ = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The message is always empty here, unlike in share, so callers tell the outcome only from
        // succ.
        onCallbackResult(cbId, succ, "");
    }
}

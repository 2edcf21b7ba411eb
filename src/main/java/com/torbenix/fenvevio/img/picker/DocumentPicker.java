/*
 * Lets the app's Lua side pick an image or document through system chooser activities and answers
 * each request through LuaCall with a result object and, optionally, the file's bytes. pick stores
 * the caller's callback id and options in a static map keyed by request code and then launches a
 * chooser. onActivityResult must be routed here from the hosting activity. It takes that entry
 * back out, sends a picked image through a crop step when allowed, and copies content URIs into a
 * cache file. onResultSucc or onResultFailed then replies to the caller exactly once per stored
 * entry.
 */
package com.torbenix.fenvevio.img.picker;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.grant.GrantCallback;
import com.torbenix.fenvevio.grant.GrantManager;
import com.torbenix.fenvevio.img.crop.CropImage;
import com.torbenix.fenvevio.img.crop.CropImageHelper;
import com.torbenix.fenvevio.img.crop.PermissionHelper;
import com.torbenix.fenvevio.utils.AsyncCallback;
import com.torbenix.fenvevio.utils.IOUtils;
import com.torbenix.fenvevio.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentPicker {

    private static final String TAG = "DocumentPicker";
    private static final int PICK_DOCUMENT_ACTIVITY_REQUEST_CODE = 301;
    private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 302;

    /**
     * Pending requests keyed by request code (302, 301 or crop 203), each holding the Lua callback
     * id and the original options; one slot per code, so a second pick of the same kind before a
     * result replaces the first caller's entry.
     */
    private static Map<Integer, Pair<Integer, JSONObject>> mCallbackMap = new HashMap<>();

    public static void pick(final JSONObject options, int cbid) {
        String mediaType = options.optString("media_type", "none");
        Activity ctx = FenveVio.getInstance().getCtx();
        if ("image".equals(mediaType)) {
            boolean includeCamera = false;
            boolean includeDocuments = false;

            JSONArray openingMethodsArr = options.optJSONArray("more_opening_methods");
            int len = 0;
            // Only "camera" and "filemanager" entries in more_opening_methods change the chooser;
            // other strings are ignored and duplicates have no extra effect.
            if (openingMethodsArr != null && (len = openingMethodsArr.length()) > 0) {
                for (int i = 0; i < len; i++) {
                    String e = openingMethodsArr.optString(i);
                    if ("camera".equals(e)) {
                        includeCamera = true;
                    } else if ("filemanager".equals(e)) {
                        includeDocuments = true;
                    }
                }
            }
            // The permission prompt only runs when the camera was asked for and CropImage reports
            // an explicit grant is needed; a denial still opens the chooser, just without the
            // camera option.
            if (includeCamera && CropImage.isExplicitCameraPermissionRequired(ctx)) {
                final boolean includeDocVal = includeDocuments;
                checkCameraPermission(new AsyncCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        Activity ctx = FenveVio.getInstance().getCtx();
                        LogUtil.d(TAG, "pick image received camera permission granted, includeCamera:true, includeDocuments:" + includeDocVal);
                        Intent chooserIntent = CropImage.getPickImageChooserIntent(ctx, includeDocVal, true);
                        // The entry must be stored before the activity starts so that
                        // onActivityResult can find the caller under this request code.
                        mCallbackMap.put(PICK_IMAGE_ACTIVITY_REQUEST_CODE, new Pair<Integer, JSONObject>(cbid, options));
                        ctx.startActivityForResult(chooserIntent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        Activity ctx = FenveVio.getInstance().getCtx();
                        LogUtil.w(TAG, "pick image received camera permission denied, includeCamera:false, includeDocuments:" + includeDocVal);
                        Intent chooserIntent = CropImage.getPickImageChooserIntent(ctx, includeDocVal, false);
                        mCallbackMap.put(PICK_IMAGE_ACTIVITY_REQUEST_CODE, new Pair<Integer, JSONObject>(cbid, options));
                        ctx.startActivityForResult(chooserIntent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
                    }
                });
            } else {
                LogUtil.d(TAG, "pick image received includeCamera:" + includeCamera + ", includeDocuments:" + includeDocuments + ", arr:" + (len > 0 ? openingMethodsArr.toString() : null));
                Intent chooserIntent = CropImage.getPickImageChooserIntent(ctx, includeDocuments, includeCamera);
                mCallbackMap.put(PICK_IMAGE_ACTIVITY_REQUEST_CODE, new Pair<Integer, JSONObject>(cbid, options));
                ctx.startActivityForResult(chooserIntent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        } else {
            Context appCtx = FenveVio.getInstance().getAppCtx();
            String mimeType2 = "none".equals(mediaType) || "file".equals(mediaType) ? "*/*" : mediaType + "/*";
            Intent chooserIntent = getPickDocumentChooserIntent(appCtx, mimeType2, appCtx.getString(R.string.ejoy_pick_image_intent_chooser_title));
            mCallbackMap.put(PICK_DOCUMENT_ACTIVITY_REQUEST_CODE, new Pair<Integer, JSONObject>(cbid, options));
            ctx.startActivityForResult(chooserIntent, PICK_DOCUMENT_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Asks the user for the camera permission through GrantManager; both a plain denial and a
     * "never ask again" denial reach cb.onFail with -1.
     */
    private static void onCameraPermissionDeny(final Activity ctx, final AsyncCallback<Boolean> cb) {
        String[] listPermission = new String[]{Manifest.permission.CAMERA};
        GrantManager.requestPermissions(ctx, listPermission, new GrantCallback() {
            @Override
            public void onGranted(String permission) {
                cb.onSuccess(true);
            }

            @Override
            public void onDeny(String permission) {
                cb.onFail(-1, "permission denied");
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                cb.onFail(-1, "permission denied");
            }
        });
    }

    /**
     * Status -1 or 0 triggers the camera permission request and 1 succeeds at once; for any other
     * value no callback is invoked.
     */
    private static void checkAudioPermission(int permissionStatus, AsyncCallback<Boolean> cb) {
        final Activity ctx = FenveVio.getInstance().getCtx();
        switch (permissionStatus) {
            case -1:
            case 0:
                onCameraPermissionDeny(ctx, cb);
                return;
            case 1:
                cb.onSuccess(true);
                return;
        }

    }

    /**
     * Checks the camera permission through PermissionHelper and turns its three outcomes into one
     * boolean callback, with both kinds of denial reported the same way.
     */
    private static void checkCameraPermission(final AsyncCallback<Boolean> cb) {
        Activity ctx = FenveVio.getInstance().getCtx();
        String[] listPermission = new String[]{Manifest.permission.CAMERA};
        PermissionHelper.checkPermission(ctx, listPermission, new GrantCallback() {
            @Override
            public void onGranted(String permission) {
                cb.onSuccess(true);
            }

            @Override
            public void onDeny(String permission) {
                cb.onFail(-1, "permission denied");
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                cb.onFail(-1, "permission denied");
            }
        });
    }

    /**
     * Builds one explicit GET_CONTENT intent per activity that can handle the MIME type. For
     * example, with handlers A, B and C, C becomes the chooser's target and A and B are passed as
     * EXTRA_INITIAL_INTENTS. With no handlers the chooser wraps an empty Intent.
     */
    public static Intent getPickDocumentChooserIntent(
            Context context, String mimetype, CharSequence title) {
        PackageManager packageManager = context.getPackageManager();
        List<Intent> allIntents = new ArrayList<>();
        Intent mainIntent = new Intent(Intent.ACTION_GET_CONTENT);
        mainIntent.setType(mimetype);
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(mainIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            allIntents.add(intent);
        }
        // Remove the last one and add as initialIntents
        Intent initialIntent;
        if (allIntents.isEmpty()) {
            initialIntent = new Intent();
        } else {
            initialIntent = allIntents.get(allIntents.size() - 1);
            allIntents.remove(allIntents.size() - 1);
        }
        Intent result = Intent.createChooser(initialIntent, title);
        Parcelable[] parcelableAllIntents =
                allIntents.toArray(new Parcelable[allIntents.size()]);
        result.putExtra(Intent.EXTRA_INITIAL_INTENTS, parcelableAllIntents);
        return result;
    }

    /**
     * Entry point for activity results, called for every result of the host activity; codes other
     * than 301, 302 and 203 are left untouched.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (!isHandleRequestCode(requestCode)) {
            return;
        }
        // A cancel on any of the three codes is answered as failure 7025016, which also clears
        // that code's pending entry.
        if (Activity.RESULT_CANCELED == resultCode) {
            onResultCancelled(requestCode);
            return;
        }

        // 203 is the crop activity request code
        if (requestCode == 203) {
            LogUtil.d(TAG, "crop result received");
            Bundle extras = data.getExtras();
            // The crop activity returns its result as a parcelable extra under this key; a missing
            // result or URI is reported as failure 7025005.
            CropImage.ActivityResult result = (CropImage.ActivityResult) extras.get("CROP_IMAGE_EXTRA_RESULT");
            if (result != null && result.getUri() != null) {
                onResultSucc(requestCode, result.getUri());
            } else {
                onResultFailed(requestCode, 7025005, "crop image result is nil");
            }
        } else if (requestCode == PICK_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                final Uri uri = CropImage.getPickImageResultUri(activity, data);
                Pair<Integer, JSONObject> callbackData = mCallbackMap.get(requestCode);
                if (callbackData != null) {
                    LogUtil.d(TAG, "onActivityResult received callbackData not null, requestCode:" + requestCode);
                    JSONObject options = callbackData.second;
                    // editable defaults to true, so an image is cropped unless the caller turns it
                    // off. The same entry is stored under 203 so that the crop result, arriving
                    // with that code, reaches the original caller.
                    if (options.optBoolean("editable", true)) {
                        Pair<Integer, JSONObject> newData = mCallbackMap.get(requestCode);
                        mCallbackMap.put(203, newData);
                        CropImageHelper.openCropDialog(uri, newData.second);
                    } else {
                        LogUtil.d(TAG, "PICK_IMAGE_ACTIVITY_REQUEST_CODE received, enable_crop false, directly return uri:" + uri.toString());
                        onResultSucc(requestCode, uri);
                    }
                } else {
                    LogUtil.w(TAG, "onActivityResult received callbackData is null, requestCode:" + requestCode);
                }
            } else {
                // Any non-OK, non-cancelled result code is passed through as the failure code.
                onResultFailed(requestCode, resultCode, "pick image failed");
            }
        } else if (requestCode == PICK_DOCUMENT_ACTIVITY_REQUEST_CODE) {
            // Every result here except a cancel is treated as a pick, and the returned data URI is
            // used as it is.
            Uri uri = data.getData();
            onResultSucc(requestCode, uri);
        }
    }

    private static void onResultCancelled(int requestCode) {
        onResultFailed(requestCode, 7025016, "pick cancelled");
    }

    /**
     * Removing the entry ensures a caller is answered at most once; a missing entry (already
     * answered or never stored) is only logged. Failure responses never carry a byte chunk.
     */
    private static void onResultFailed(int requestCode, int code, String msg) {
        @SuppressWarnings("unchecked")
        final Pair<Integer, JSONObject> cacheData = mCallbackMap.remove(requestCode);
        if (cacheData == null) {
            LogUtil.w(TAG, "onResultFailed received, but cache is nil, just return, requestCode:" + requestCode + ", code:" + code + ", msg:" + msg);
            return;
        }
        int cbid = cacheData.first;
        JSONObject res = new JSONObject();
        try {
            res.put("succ", false);
            res.put("code", code);
            res.put("msg", msg);
            LuaCall.onAsyncCallResponse(cbid, res, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onResultSucc(int requestCode, Uri result) {
        @SuppressWarnings("unchecked")
        final Pair<Integer, JSONObject> cacheData = mCallbackMap.remove(requestCode);
        if (cacheData == null) {
            LogUtil.w(TAG, "onResultSucc received, but cache is nil, just return, requestCode:" + requestCode + ", uri:" + result);
            return;
        }
        int cbid = cacheData.first;
        JSONObject options = cacheData.second;
        // Only results under code 203 came from the crop step, which selects the cache file prefix
        // in toFileUri.
        boolean cropped = (requestCode == 203);
        Uri fileUri = toFileUri(result, cropped);
        if (fileUri == null) {
            // The entry was already removed above, so it is put back so that onResultFailed can
            // still find the caller and reply.
            mCallbackMap.put(requestCode, cacheData);
            onResultFailed(requestCode, 7025005, "copy picked file failed");
            return;
        }
        JSONObject res = new JSONObject();
        try {
            res.put("succ", true);
            JSONObject data = new JSONObject();
            data.put("file_path", fileUri != null ? fileUri.toString().replaceFirst("file://", "") : null);
            res.put("data", data);
            // Unless disable_data_chunk is true, the whole file is read into memory and sent
            // alongside the JSON.
            final byte[] chunk = options.optBoolean("disable_data_chunk", false) ? null : readAllBytesFromFileUri(fileUri);
            LuaCall.onAsyncCallResponse(cbid, res, chunk);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * file URIs are returned unchanged. Any other scheme is copied through the ContentResolver
     * into a new temp file in the app cache dir. The extension comes from the MIME type, e.g.
     * "image/png" gives ".png"; an unknown type yields a null extension, which string
     * concatenation turns into ".null". Any error returns null.
     */
    private static Uri toFileUri(Uri uri, boolean cropped) {
        String scheme = uri.getScheme();
        Context appCtx = FenveVio.getInstance().getAppCtx();
        if ("file".equals(scheme)) {
            return uri;
        } else {
            FileOutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                String mimType = appCtx.getContentResolver().getType(uri);
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimType);
                String filePrefix = cropped ? "cropped_local_" : "content_local_";
                File file = File.createTempFile(filePrefix, ("." + extension), appCtx.getCacheDir());
                outputStream = new FileOutputStream(file);
                inputStream = FenveVio.getInstance().getAppCtx().getContentResolver().openInputStream(uri);
                byte[] buf = new byte[102400];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.flush();
                return Uri.fromFile(file);
            } catch (Throwable e) {
                LogUtil.e("toFileUri failed, uri:" + uri.toString() + ", msg:" + e.getMessage());
                return null;
            } finally {
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(outputStream);
            }
        }
    }

    /**
     * Returns null for a null or non-file URI, a missing path or a directory, or a read error;
     * otherwise the file's full contents are returned, copied in 100 KiB reads.
     */
    public static byte[] readAllBytesFromFileUri(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) {
            return null;
        }
        File file = new File(uri.getPath());
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        FileInputStream inputStream = null;
        ByteArrayOutputStream buffer = null;
        try {
            inputStream = new FileInputStream(file);
            buffer = new ByteArrayOutputStream();

            byte[] buf = new byte[102400];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                buffer.write(buf, 0, len);
            }

            return buffer.toByteArray();
        } catch (IOException e) {
            LogUtil.e("readAllBytesFromFileUri failed, uri:" + uri.toString() + ", msg:" + e.getMessage());
            return null;
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(buffer);
        }
    }

    public static boolean isHandleRequestCode(int code) {
        return code == PICK_DOCUMENT_ACTIVITY_REQUEST_CODE || code == PICK_IMAGE_ACTIVITY_REQUEST_CODE || code == 203;
    }
}

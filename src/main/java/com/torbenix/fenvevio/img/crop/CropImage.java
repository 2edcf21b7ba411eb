package com.torbenix.fenvevio.img.crop;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.torbenix.fenvevio.EjoyFileProvider;
import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.androidcompact.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Image source chooser (camera, gallery, documents) for the picker, and the result of the crop
 * screen.
 */
public class CropImage {
    private static final String CAPTURE_FILE_NAME = "pickImageResult.jpeg";

    /**
     * An app that declares CAMERA in its manifest must hold it before the camera app is started.
     */
    public static boolean isExplicitCameraPermissionRequired(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && hasPermissionInManifest(context, Manifest.permission.CAMERA)
                && context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * One explicit intent per camera app (the photo goes to a cache file) and per gallery app. The
     * Android documents UI is listed only with includeDocuments.
     */
    public static Intent getPickImageChooserIntent(Context context, boolean includeDocuments, boolean includeCamera) {
        PackageManager packageManager = context.getPackageManager();
        List<Intent> allIntents = new ArrayList<>();
        if (includeCamera) {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri outputUri = FileProvider.getUriForFile(context, EjoyFileProvider.getFileProviderAuthorities(context), getCaptureFile(context));
            for (ResolveInfo res : packageManager.queryIntentActivities(captureIntent, 0)) {
                Intent intent = new Intent(captureIntent);
                intent.setClassName(res.activityInfo.packageName, res.activityInfo.name);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                allIntents.add(intent);
            }
        }
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        for (ResolveInfo res : packageManager.queryIntentActivities(galleryIntent, 0)) {
            if (!includeDocuments && "com.android.documentsui.picker.PickActivity".equals(res.activityInfo.name)
                    || !includeDocuments && "com.android.documentsui.DocumentsActivity".equals(res.activityInfo.name)) {
                continue;
            }
            Intent intent = new Intent(galleryIntent);
            intent.setClassName(res.activityInfo.packageName, res.activityInfo.name);
            allIntents.add(intent);
        }

        Intent target;
        if (allIntents.isEmpty()) {
            target = new Intent();
        } else {
            target = allIntents.remove(allIntents.size() - 1);
        }
        Intent chooserIntent = Intent.createChooser(target, context.getString(R.string.ejoy_pick_image_intent_chooser_title));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[0]));
        return chooserIntent;
    }

    /**
     * The picked image, or the camera's cache file when the result carries no data.
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
        }
        return isCamera || data.getData() == null ? Uri.fromFile(getCaptureFile(context)) : data.getData();
    }

    private static File getCaptureFile(Context context) {
        File dir = new File(EjoyFileProvider.getCachePath(context));
        dir.mkdirs();
        return new File(dir, CAPTURE_FILE_NAME);
    }

    private static boolean hasPermissionInManifest(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Put by the crop screen in the "CROP_IMAGE_EXTRA_RESULT" extra.
     */
    public static class ActivityResult implements Parcelable {
        private final Uri mUri;

        public ActivityResult(Uri uri) {
            mUri = uri;
        }

        protected ActivityResult(Parcel in) {
            mUri = in.readParcelable(Uri.class.getClassLoader());
        }

        public Uri getUri() {
            return mUri;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mUri, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}

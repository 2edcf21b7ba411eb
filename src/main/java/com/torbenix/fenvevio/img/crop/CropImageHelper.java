package com.torbenix.fenvevio.img.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torbenix.fenvevio.FenveVio;

import org.json.JSONObject;

public class CropImageHelper {
    /**
     * The picker waits for this request code in FenveVio.onActivityResult.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /**
     * Opens the crop screen over the game activity. options are the PICKER options; see
     * CropImageActivity for the keys it reads.
     */
    public static void openCropDialog(Uri uri, JSONObject options) {
        Activity activity = FenveVio.getInstance().getCtx();
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra(CropImageActivity.EXTRA_SOURCE, uri);
        intent.putExtra(CropImageActivity.EXTRA_OPTIONS, options != null ? options.toString() : "{}");
        activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }
}

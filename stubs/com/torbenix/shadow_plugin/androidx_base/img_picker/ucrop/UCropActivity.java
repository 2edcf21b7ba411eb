// Stand-in for the crop screen of the renamed uCrop fork (not served on Maven Central): no crop
// UI; it crops each source to the largest centred frame of the requested aspect ratio (the whole
// image when free-style) and writes it as JPEG, then answers as the fork does: RESULT_OK with the
// output Uri and size for one image, or an "output" JSON array of {outPutPath, imageWidth,
// imageHeight} for several; UCrop.RESULT_ERROR with the error otherwise.
package com.torbenix.shadow_plugin.androidx_base.img_picker.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        try {
            ArrayList<String> sources = in.getStringArrayListExtra(UCrop.EXTRA_DATA_SOURCE);
            Uri dest = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            Intent out = new Intent();
            if (sources == null || sources.size() <= 1) {
                Uri src = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
                Bitmap b = crop(src, dest);
                out.putExtra(UCrop.EXTRA_OUTPUT_URI, dest);
                out.putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, b.getWidth());
                out.putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, b.getHeight());
            } else {
                String dir = in.getStringExtra(UCrop.EXTRA_OUTPUT_DIR);
                File outDir = dir != null ? new File(dir) : new File(dest.getPath()).getParentFile();
                JSONArray arr = new JSONArray();
                for (int i = 0; i < sources.size(); i++) {
                    String s = sources.get(i);
                    Uri src = s.startsWith("content:") || s.startsWith("file:") ? Uri.parse(s) : Uri.fromFile(new File(s));
                    File f = new File(outDir, "crop_" + System.currentTimeMillis() + "_" + i + ".jpg");
                    Bitmap b = crop(src, Uri.fromFile(f));
                    JSONObject item = new JSONObject();
                    item.put("outPutPath", f.getAbsolutePath());
                    item.put("imageWidth", b.getWidth());
                    item.put("imageHeight", b.getHeight());
                    arr.put(item);
                }
                out.putExtra(MediaStore.EXTRA_OUTPUT, arr.toString());
            }
            setResult(RESULT_OK, out);
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap crop(Uri src, Uri dest) throws IOException {
        Bitmap bitmap;
        InputStream is = getContentResolver().openInputStream(src);
        try {
            bitmap = BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + src);
        }
        float rx = getIntent().getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ry = getIntent().getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        if (rx > 0 && ry > 0 && !getIntent().getBooleanExtra(UCrop.EXTRA_FREE_STYLE_CROP, false)) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int cw = Math.min(w, Math.round(h * rx / ry));
            int ch = Math.min(h, Math.round(cw * ry / rx));
            bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        }
        OutputStream os = getContentResolver().openOutputStream(dest);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } finally {
            os.close();
        }
        return bitmap;
    }
}

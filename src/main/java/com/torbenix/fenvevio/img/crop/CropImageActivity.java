package com.torbenix.fenvevio.img.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torbenix.fenvevio.EjoyFileProvider;
import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Crop screen of the picker: shows the picked image with a movable crop window, and returns the
 * cropped JPEG in the cache as CropImage.ActivityResult ("CROP_IMAGE_EXTRA_RESULT"). Options read:
 * aspect_ratio_x and aspect_ratio_y (a fixed window shape when both are above 0). Back cancels.
 */
public class CropImageActivity extends Activity {
    private static final String TAG = "CropImageActivity";
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    public static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    private static final int MAX_SIZE = 2048;

    private ImageView mImageView;
    private CropOverlayView mOverlayView;
    private Bitmap mBitmap;
    private float mAspectRatio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ejoy_crop_image_activity);
        mImageView = (ImageView) findViewById(R.id.ImageView_image);
        mOverlayView = (CropOverlayView) findViewById(R.id.CropOverlayView);
        JSONObject options = new JSONObject();
        try {
            options = new JSONObject(getIntent().getStringExtra(EXTRA_OPTIONS));
        } catch (Exception e) {
            LogUtil.w(TAG, "bad options");
        }
        int x = options.optInt("aspect_ratio_x", 0);
        int y = options.optInt("aspect_ratio_y", 0);
        mAspectRatio = x > 0 && y > 0 ? x / (float) y : 0;
        mBitmap = loadBitmap((Uri) getIntent().getParcelableExtra(EXTRA_SOURCE));
        if (mBitmap == null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, new CropImage.ActivityResult((Uri) null)));
            finish();
            return;
        }
        showBitmap();
        findViewById(R.id.crop_image_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.crop_image_menu_rotate_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate(-90);
            }
        });
        findViewById(R.id.crop_image_menu_rotate_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate(90);
            }
        });
        findViewById(R.id.crop_image_menu_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showBitmap() {
        mImageView.setImageBitmap(mBitmap);
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                mOverlayView.setBounds(getImageBounds(), mAspectRatio);
            }
        });
    }

    /**
     * Where the fit-center image lies in the view.
     */
    private RectF getImageBounds() {
        RectF bounds = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mImageView.getImageMatrix().mapRect(bounds);
        bounds.offset(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
        return bounds;
    }

    private void rotate(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        showBitmap();
    }

    /**
     * Maps the window from view to bitmap pixels, saves that part and returns its file uri.
     */
    void crop() {
        RectF bounds = getImageBounds();
        RectF rect = mOverlayView.getCropRect();
        float scale = mBitmap.getWidth() / bounds.width();
        int left = Math.max(0, Math.round((rect.left - bounds.left) * scale));
        int top = Math.max(0, Math.round((rect.top - bounds.top) * scale));
        int width = Math.min(mBitmap.getWidth() - left, Math.round(rect.width() * scale));
        int height = Math.min(mBitmap.getHeight() - top, Math.round(rect.height() * scale));
        Uri uri = null;
        if (width > 0 && height > 0) {
            Bitmap cropped = Bitmap.createBitmap(mBitmap, left, top, width, height);
            File dir = new File(EjoyFileProvider.getCachePath(this));
            dir.mkdirs();
            File file = new File(dir, "cropped_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                uri = Uri.fromFile(file);
            } catch (Exception e) {
                LogUtil.e(TAG, "save cropped image failed: " + e.getMessage());
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, new CropImage.ActivityResult(uri)));
        finish();
    }

    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            while (bounds.outWidth / opts.inSampleSize > MAX_SIZE || bounds.outHeight / opts.inSampleSize > MAX_SIZE) {
                opts.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "load image failed: " + e.getMessage());
            return null;
        }
    }
}

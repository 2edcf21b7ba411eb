package com.torbenix.fenvevio.scan.qrcode.core.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.scan.base.ScanQrCodeEngine;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.BarcodeFormat;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.BinaryBitmap;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.DecodeHintType;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.LuminanceSource;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.MultiFormatReader;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.PlanarYUVLuminanceSource;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.RGBLuminanceSource;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.ReaderException;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.Result;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.common.HybridBinarizer;
import com.torbenix.fenvevio.utils.LogUtil;

import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scan screen: the back camera's preview is decoded frame by frame; the album button decodes a
 * picked picture instead. Exactly one of the callback's methods is called: the text, a camera
 * error, an album failure (FAIL_GET_BITMAP, FAIL_UNRECOGNIZED) or a cancel (close or back).
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "scan#CaptureActivity";
    public static final int FAIL_GET_BITMAP = 2003;
    public static final int FAIL_UNRECOGNIZED = 2004;
    static final int REQUEST_ALBUM = 2010;
    private static final int MAX_PICTURE_SIDE = 2048;

    private static ScanQrCodeEngine.OnResultCallback sCallback;

    private final MultiFormatReader mReader = new MultiFormatReader();
    private Camera mCamera;
    private volatile boolean mDecoding;
    private volatile boolean mDone;

    public static void start(Activity activity, ScanQrCodeEngine.OnResultCallback callback) {
        sCallback = callback;
        activity.startActivity(new Intent(activity, CaptureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fenvevio_activity_capture);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mReader.setHints(hints);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.albumIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.ejoy_scan_open_image_picker)), REQUEST_ALBUM);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new RuntimeException("no back camera");
            }
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtil.e(TAG, "open camera failed: " + e.getMessage());
            releaseCamera();
            finishWith(new Runnable() {
                final Exception error = e;

                @Override
                public void run() {
                    sCallback.onScanError(error);
                }
            });
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (mDecoding || mDone) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        mDecoding = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
                mDecoding = false;
                if (text != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            beep();
                            onDecoded(text);
                        }
                    });
                }
            }
        }, "qrcode-decode").start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = loadBitmap(data.getData());
        if (bitmap == null) {
            fail(FAIL_GET_BITMAP, getString(R.string.ejoy_scan_get_bitmap_fail));
            return;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
        if (text == null) {
            fail(FAIL_UNRECOGNIZED, getString(R.string.ejoy_scan_unrecognize_picture));
        } else {
            onDecoded(text);
        }
    }

    @Override
    public void onBackPressed() {
        finishWith(new Runnable() {
            @Override
            public void run() {
                sCallback.onScanCancel();
            }
        });
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    private String decode(LuminanceSource source) {
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }

    private void onDecoded(final String text) {
        finishWith(new Runnable() {
            @Override
            public void run() {
                sCallback.onScanResult(text);
            }
        });
    }

    private void fail(final int code, final String msg) {
        finishWith(new Runnable() {
            @Override
            public void run() {
                sCallback.onScanFail(code, msg);
            }
        });
    }

    /**
     * Reports once, then closes the screen.
     */
    private void finishWith(Runnable report) {
        if (mDone) {
            return;
        }
        mDone = true;
        releaseCamera();
        if (sCallback != null) {
            report.run();
            sCallback = null;
        }
        finish();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void beep() {
        try {
            MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "beep failed: " + e.getMessage());
        }
    }

    /**
     * Scales a large picture (a full-resolution camera photo) down by powers of two to at most
     * MAX_PICTURE_SIDE pixels on its longer side, so that it and its pixel copy fit in memory and
     * decode quickly on the UI thread.
     */
    private Bitmap loadBitmap(Uri uri) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, opts);
        } catch (Exception e) {
            LogUtil.e(TAG, "load picture failed: " + e.getMessage());
            return null;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_PICTURE_SIDE) {
            opts.inSampleSize *= 2;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (Exception | OutOfMemoryError e) {
            LogUtil.e(TAG, "load picture failed: " + e.getMessage());
            return null;
        }
    }
}

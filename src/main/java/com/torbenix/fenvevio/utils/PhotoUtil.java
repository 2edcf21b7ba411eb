/*
 * Saves bitmaps and image files to disk and to the shared picture gallery, and shrinks photos to
 * fit a size limit. saveFileToDefaultGallery decodes a file, then saveBitmapToDefaultGallery
 * chooses a route by API level. On Q and above it writes through MediaStore behind a pending flag.
 * Below Q it writes a PNG into the public Pictures directory with saveImageToPath, then registers
 * that file with MediaStore and sends a media-scan broadcast. compressPhoto reads the image bounds
 * first, picks a power-of-two sample size from dp targets, then lowers JPEG quality in steps of 10
 * until the encoded bytes fit.
 */
package com.torbenix.fenvevio.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torbenix.fenvevio.scan.qrcode.core.utils.DisplayUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoUtil {

    /**
     * Builds the external storage root followed by the standard Pictures folder name. It is used
     * as the gallery folder on the pre-Q route.
     */
    public static String getPicturePath() {
        return Environment.getExternalStorageDirectory()
                + File.separator
                + Environment.DIRECTORY_PICTURES;
    }

    /**
     * Returns the absolute path of the written PNG. It returns null when context or bitmap is
     * null, the folder cannot be created or written, compression fails, or the write throws.
     */
    public static String saveImageToPath(Context context, Bitmap bitmap, String path, String name) {
        boolean ok = true;
        File dir = new File(path);

        // 如果路径不存在，则创建
        if (context == null || bitmap == null) {
            ok = false;
        }
        // The mkdirs result gates the write, so a folder that cannot be created returns null
        // instead of failing at the stream.
        if (ok && !dir.exists()) {
            ok = dir.mkdirs();
        }

        // 判断
        if (!ok || !dir.isDirectory() || !dir.canWrite()) {
            return null;
        }
        File file = new File(dir, name);
        String absolutePath = null;
        // FileOutputStream truncates, so an existing file with the same name is overwritten.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                absolutePath = file.getAbsolutePath();
            }
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return absolutePath;
    }

    /**
     * Returns a content URI string, or null when the file is missing, cannot be decoded or cannot
     * be saved. The source file is deleted only after a non-empty URI comes back and deleteOld is
     * true.
     */
    public static String saveFileToDefaultGallery(Context context, File imageFile, boolean deleteOld) {
        String uri = null;

        Bitmap bitmap = getBitmapFromFile(imageFile);
        if(bitmap != null) {
            uri = saveBitmapToDefaultGallery(context, bitmap);
            // The decoded copy is only needed for the save, so its pixel memory is freed right
            // after.
            bitmap.recycle();
        }

        if(!TextUtils.isEmpty(uri) && deleteOld) {
            imageFile.delete();
        }

        return uri;
    }

    // 保存至默认的相册路径中
    private static String saveBitmapToDefaultGallery(Context context, Bitmap bitmap) {
        // The name is the millisecond clock value plus ".png". Two saves in the same millisecond
        // therefore get the same name.
        String fileName = String.format("%s.png", String.valueOf(System.currentTimeMillis()));
        String path = null;

        // 处理不同版本的文件权限
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 直接通过Q提供的文件访问的API写文件
            path = saveImageToDefaultGallery10(context, bitmap, fileName);
        } else {
            String galleryPath = getPicturePath();
            File galleryDir = new File(galleryPath);
            boolean ok = true;

            // A plain file sitting at the gallery path is deleted so mkdirs can create the folder.
            // An existing folder leaves ok true.
            if (!galleryDir.isDirectory() || !galleryDir.exists()) {
                galleryDir.delete();
                ok = galleryDir.mkdirs();
            }

            if(ok) {
                // 将图片插入到系统相册中
                path = PhotoUtil.saveImageToPath(context, bitmap, galleryPath, fileName);
                // A null path from the disk write skips registration, so this method returns null.
                if(!TextUtils.isEmpty(path)) {
                    // The local path is replaced by the MediaStore URI string, so both API
                    // branches return the same kind of value.
                    path = saveImageToDefaultGallery9(context, path);
                }
            }
        }

        return path;
    }

    // 保存文件路径到系统相册（Android 9）
    private static String saveImageToDefaultGallery9(Context context, String path) {
        ContentValues values = new ContentValues();

        // The DATA column points the new row at the PNG already written to disk, rather than
        // copying bytes into the provider.
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");

        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The scan broadcast asks the media scanner to read the file's metadata so it appears in
        // gallery apps.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        context.sendBroadcast(mediaScanIntent);
        return uri.toString();
    }

    // 保存文件路径到系统相册（Android 10）
    @TargetApi(Build.VERSION_CODES.Q)
    private static String saveImageToDefaultGallery10(Context context, Bitmap bitmap, String fileName) {
        if (context == null || bitmap == null) {
            return null;
        }

        String filePath = null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        // IS_PENDING 1 keeps the row hidden from other apps while the bytes are still being
        // written.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        ContentResolver resolve = context.getContentResolver();
        Uri uri = resolve.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try {
                // The stream is closed by try-with-resources before the pending flag is cleared,
                // so readers never see a partly written file.
                try (OutputStream out = resolve.openOutputStream(uri)) {
                    boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    if (!result) {
                        throw new IOException("Failed to compress");
                    }
                }
                // The values object is cleared and reused, so the update touches only the pending
                // flag and the expiry column.
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                // Clearing DATE_EXPIRES removes any expiry that a pending row may carry.
                values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
                resolve.update(uri, values, null, null);
            } catch (IOException e) {
                // On a failed write the row is deleted, so no empty entry is left in the gallery,
                // and null is returned.
                resolve.delete(uri, null, null);
                uri = null;
            }
        }

        if(uri != null) {
            filePath = uri.toString();
        }
        return filePath;
    }

    /**
     * Uses the older MediaStore insertImage with empty title and description. Its result is a URI
     * string, or null when insertion fails.
     */
    public static String saveImageToGallery(Context context, Bitmap bitmap) {
        String imagePath = null;
        if (context == null || bitmap == null) {
            return imagePath;
        }
        imagePath = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                bitmap, "", "");
        return imagePath;
    }

    /**
     * Doubles the sample size until both integer-divided sides fit. Example: a 4000x3000 image
     * with a 1080x720 target goes 1 → 2 (2000 > 1080) → 4 (1000 fits, but 750 > 720) → 8 (500x375
     * fits), giving 8.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidthPx, int reqHeightPx) {
        // 图片原始尺寸
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1; // 默认不压缩

        // 压缩
        while ((height / inSampleSize) > reqHeightPx || (width / inSampleSize) > reqWidthPx) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    /**
     * 压缩图片
     *
     * @param imagePath   图片文件路径
     * @param destPath    输出图片文件路径
     * @param widthDP     期望的宽，单位dp
     * @param heightDP    期望的高，单位dp
     * @param maxSizeKB 期望不超过的大小，单位 kb
     * @return 是否成功
     */
    public static boolean compressPhoto(Context context, String imagePath, String destPath, int widthDP,
                                        int heightDP, int maxSizeKB) {
        // Sizes are compared in whole kilobytes truncated by integer division, so 1535 bytes
        // counts as 1 KB. The output is always JPEG data, even when the input was another format.
        LogUtil.i("压缩图片，imagePath：" + imagePath + " ,destPath: " + destPath
                + " ,widthDP: " + widthDP + " ,heightDP: " + heightDP + " ,maxSizeKB: "
                + maxSizeKB);

        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            LogUtil.i("imageFile not exist");
            return false;
        }

        LogUtil.i("压缩前，图片大小: " + imageFile.length() / 1024 + " kb");

        File destFile = new File(destPath);
        File destFileDir = destFile.getParentFile();
        if (!destFileDir.exists() && !destFileDir.mkdirs()) {
            LogUtil.i("create dest dir fail");
            return false;
        }

        // A file already within the limit is copied unchanged, keeping its original format.
        if(imageFile.length() / 1024 <= maxSizeKB) {
            // 图片大小已经不大于期望大小，拷贝后直接返回
            LogUtil.i("小于要求尺寸 " + maxSizeKB + " kb，拷贝后直接返回");
            return FileUtil.copyFile(imageFile, destFile);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 仅加载图片边界，不获取图片像素
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight, so this check costs no pixel memory.
        BitmapFactory.decodeFile(imagePath, options);

        // 如果非图片格式数据，则返回失败
        if (options.outWidth <= 0 || options.outHeight <= 0) { // 非图片格式
            // Zero or negative bounds mean the decoder could not read the file as an image.
            LogUtil.i("not a image format");
            return false;
        }

        // 设置图片压缩率
        int reqWidthPx = DisplayUtil.dip2px(context, widthDP);
        int reqHeightPx = DisplayUtil.dip2px(context, heightDP);
        // The dp targets are converted to pixels first, so the same dp request yields larger pixel
        // targets on denser screens.
        options.inSampleSize = calculateInSampleSize(options, reqWidthPx, reqHeightPx);
        LogUtil.i("inSampleSize: " + options.inSampleSize + " ,reqWidth: " + reqWidthPx + " ,reqHeight: " + reqHeightPx);

        // 加载图片
        options.inJustDecodeBounds = false; // 获取图片像素
        // The second decode uses the chosen inSampleSize, so the bitmap is already downscaled
        // before JPEG encoding.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

        // 处理压缩
        ByteArrayOutputStream imageByteArrayOutputStream = new ByteArrayOutputStream();
        // Quality trace: the first encode is at 100; the loop then tries 90, 80, 70 and 60. When
        // the step reaches 50 it breaks before encoding, so 60 is the lowest quality tried.
        int curQuality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, curQuality, imageByteArrayOutputStream);
        int isBm = imageByteArrayOutputStream.toByteArray().length / 1024;
        while (isBm > maxSizeKB) { // 循环判断如果压缩后图片是否大于设置大小
            imageByteArrayOutputStream.reset(); // 重置baos即清空baos
            curQuality -= 10;// 每次都减少10
            // After this break the buffer is empty, but isBm still holds the last oversize
            // measurement, so the check below returns false.
            if(curQuality == 50) {
                break;
            }
            LogUtil.i("当前尺寸： " + isBm + " kb，比预计尺寸大，继续压缩，quality：" + curQuality);

            // A failed encode also leaves isBm above the limit, which leads to a false result.
            if(!bitmap.compress(Bitmap.CompressFormat.JPEG, curQuality, imageByteArrayOutputStream)) { // 将压缩后的图片保存的byteArrayOutputStream当中
                break;
            }

            isBm = imageByteArrayOutputStream.toByteArray().length / 1024;
        }

        // Every encode pass is done, so the decoded pixels are released before the result is
        // written.
        bitmap.recycle();

        // 此时图片还是大于期望大小，直接返回
        if(isBm > maxSizeKB) {
            LogUtil.i("压缩后，仍然比要求大小大，返回失败： " + isBm);

            try {
                imageByteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        // 将压缩后的图片保存的本地上指定路径中
        ByteArrayInputStream compressedStream = new ByteArrayInputStream(imageByteArrayOutputStream.toByteArray());

        // The bytes were already copied into compressedStream, so closing the output buffer here
        // does not affect them.
        try {
            imageByteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean ok = FileUtil.copyFile(compressedStream, destFile);

        if(ok) {
            LogUtil.i("压缩后，图片大小: " + destFile.length() / 1024 + " kb");
        } else {
            LogUtil.i("压缩后，复制图片失败");
        }

        return ok;
    }

    /**
     * Decodes the whole file at full size with no sampling. It returns null for a null or missing
     * file, a read error, or undecodable content.
     */
    private static Bitmap getBitmapFromFile(File file) {
        Bitmap bitmap = null;
        if(file != null && file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return  bitmap;
    }

}

/*
 * Produces URIs that let other apps open an app file. On API 24 and later, the file is first
 * copied into a fenvevio_file_provider folder under the cache directory, and a content URI is
 * built for the copy with the authority <packageName>.fenvevio.fileprovider. On older versions, a
 * plain file URI to the original file is returned. If the copy fails, the result is null.
 */
package com.torbenix.fenvevio;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.torbenix.fenvevio.androidcompact.FileProvider;
import com.torbenix.fenvevio.utils.FileUtil;
import com.torbenix.fenvevio.utils.LogUtil;

import java.io.File;

public class EjoyFileProvider extends FileProvider {
    /**
     * Derived from the package name, so each app that embeds this code gets its own authority. It
     * must match the provider's android:authorities value in the manifest for getUriForFile to
     * accept it.
     */
    public static String getFileProviderAuthorities(Context context) {
        String authority = context.getPackageName() + ".fenvevio.fileprovider";
        return authority;
    }

    /**
     * The same subfolder name is used under both the cache directory and the files directory.
     */
    private final static String EJOY_FILE_PROVIDER_DIR = "fenvevio_file_provider";

    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator + EJOY_FILE_PROVIDER_DIR;
    }

    public static String getFilesPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + EJOY_FILE_PROVIDER_DIR;
    }

    /**
     * Keeps the original file name in the target folder. Returns the copy, or null when
     * FileUtil.copyFile reports failure.
     */
    public static File copyToCacheDir(Context context, File originFile) {
        File cacheDir = new File(getCachePath(context), originFile.getName());
        boolean copySuccess = FileUtil.copyFile(originFile, cacheDir);
        LogUtil.i("EjoyFileProvider copyToCacheDir result: " + copySuccess);
        if (copySuccess) {
            return cacheDir;
        } else {
            return null;
        }
    }

    public static File copyToFilesDir(Context context, File originFile) {
        File cacheDir = new File(getFilesPath(context), originFile.getName());
        boolean copySuccess = FileUtil.copyFile(originFile, cacheDir);
        LogUtil.i("EjoyFileProvider copyToFilesDir result: " + copySuccess);
        if (copySuccess) {
            return cacheDir;
        } else {
            return null;
        }
    }

    public static Uri getFileUri(Context context, File file) {
        Uri ret = null;
        // From Android N (API 24), passing a file URI to another app throws
        // FileUriExposedException, so a content URI is used there instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = getFileProviderAuthorities(context);
            // Copying moves the file into a folder the provider serves. If the copy fails, ret
            // stays null.
            File newfile = copyToCacheDir(context, file);
            if (newfile != null) {
                ret = FileProvider.getUriForFile(context, authority, newfile);
                LogUtil.i("EjoyFileProvider getFileUri 24 succ");
            } else {
                LogUtil.i("EjoyFileProvider getFileUri 24 Fail");
            }
        } else {
            ret = Uri.fromFile(file);
        }
        return ret;
    }
}

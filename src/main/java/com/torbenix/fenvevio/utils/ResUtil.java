package com.torbenix.fenvevio.utils;

import android.content.res.AssetManager;

import java.io.File;
import java.io.InputStream;

public class ResUtil {
    private static final String TAG = "ResUtil";

    /**
     * Copies the asset file or directory src (recursively) to the path dst.
     */
    public static boolean release(AssetManager am, String src, String dst) {
        try {
            String[] children = am.list(src);
            if (children != null && children.length > 0) {
                File dir = new File(dst);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    return false;
                }
                for (String child : children) {
                    if (!release(am, src + "/" + child, dst + File.separator + child)) {
                        return false;
                    }
                }
                return true;
            }
            InputStream in = am.open(src);
            try {
                return FileUtil.copyFile(in, new File(dst));
            } finally {
                IOUtils.closeQuietly(in);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "release " + src + " failed: " + e.getMessage());
            return false;
        }
    }
}

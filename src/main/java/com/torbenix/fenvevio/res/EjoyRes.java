/*
 * Finds and reads a Lua loader script from one of three places, in order: a patch directory stored
 * in preferences, a configurable assets subdirectory, and the assets root. getLuaContentInput does
 * the lookup, and both readLuaLoaderContent and isLuaByteCode go through it, each opening and
 * closing its own stream. The lookup changes shared static state as it goes. A patch path whose
 * loader file is missing is wiped from preferences and memory, and an assets path that fails to
 * open is set to null so later lookups skip it. getLuaResLocation only reports these cached fields
 * and never reads preferences itself.
 */
package com.torbenix.fenvevio.res;

import android.app.Activity;
import android.text.TextUtils;

import com.torbenix.fenvevio.EjoyPreference;
import com.torbenix.fenvevio.utils.IOUtils;
import com.torbenix.fenvevio.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class EjoyRes {

    private static final String TAG = "EjoyRes";

    public static final String LUA_FILE_LOADER_RELATIVE_PATH = "fenvevio_lua/fenvevio_loader.lua";
    private static final String RREF_KEY_LUA_RES_PATCH_LOCATION = "PATCH_PATH_FENVEVIO_LUA";

    /**
     * Assets subdirectory tried second; once a failed open nulls it, it stays null until
     * updateLuaResAssetsPath sets it again.
     */
    private static String mAssetsLuaResCustomPath = "fenvevio_res";
    /**
     * In-memory copy of the patch directory, reloaded from preferences on every lookup and set to
     * null when its loader file is missing.
     */
    private static String mPatchLuaResPath;

    /**
     * 修复url，去除结尾的/
     */
    private static String fixUrl(String url) {
        String _url = url;
        // Strips only one trailing slash, so "a/b//" becomes "a/b/"; null or empty input comes
        // back unchanged.
        if (!TextUtils.isEmpty(_url) && _url.endsWith("/")) {
            _url = url.substring(0, url.length() - 1);
        }
        return _url;
    }

    /**
     * 设置assets资源的自定义路径
     */
    public static void updateLuaResAssetsPath(String path) {
        LogUtil.d(TAG, "updateLuaResAssetsPath:" + path);
        mAssetsLuaResCustomPath = path;
    }

    /**
     * Prefers the patch path over the assets path and falls back to ""; the patch path is only as
     * fresh as the last lookup that loaded it.
     */
    public static String getLuaResLocation() {
        if (!TextUtils.isEmpty(mPatchLuaResPath)) {
            return mPatchLuaResPath;
        }
        if (!TextUtils.isEmpty(mAssetsLuaResCustomPath)) {
            return mAssetsLuaResCustomPath;
        }
        return "";
    }

    private static String getLuaResLocationFromPref() {
        mPatchLuaResPath = EjoyPreference.getString(RREF_KEY_LUA_RES_PATCH_LOCATION);
        return mPatchLuaResPath;
    }

    public static byte[] readLuaLoaderContent(Activity activity) {
        InputStream in = getLuaContentInput(activity);
        if (in != null) {
            try {
                // available() only sizes the initial buffer; the loop reads until -1, so the
                // result doesn't depend on that estimate.
                final int length = in.available();
                ByteArrayOutputStream out = new ByteArrayOutputStream(length);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } catch (Exception e) {
                // A read failure returns null, the same as when no source opens; the stream is
                // closed in finally in both cases.
                LogUtil.e(TAG, "readResContent failed: " + e.getMessage());
            } finally {
                IOUtils.closeQuietly(in);
            }
        }
        return null;
    }

    public static boolean isLuaByteCode(Activity activity) {
        InputStream in = getLuaContentInput(activity);
        if (in != null) {
            boolean isLuaByteCode = false;
            try {
                // Only the first four bytes are compared with a fixed header; false is returned
                // when no source opens or the read throws.
                byte[] header = new byte[4];
                in.read(header);
                byte[] luaByteCodeHeade = new byte[]{27, 76, 117, 97};
                isLuaByteCode = Arrays.equals(header, luaByteCodeHeade);
            } catch (Exception e) {
                LogUtil.e(TAG, "readResContent failed: " + e.getMessage());
            } finally {
                IOUtils.closeQuietly(in);
            }
            return isLuaByteCode;
        }
        return false;
    }

    private static InputStream getLuaContentInput(Activity activity) {
        InputStream in = null;
        //优先尝试读取预加载资源
        String location = getLuaResLocationFromPref();
        if (!TextUtils.isEmpty(location)) {
            location = fixUrl(location);
            String fullPath = location + "/" + LUA_FILE_LOADER_RELATIVE_PATH;
            File file = new File(fullPath);
            // A missing loader file clears the stored path in both preferences and memory, so
            // later lookups go straight to assets.
            if (!file.exists()) {
                //如果文件不存在，就置空之前的路径配置
                EjoyPreference.setString(RREF_KEY_LUA_RES_PATCH_LOCATION, "");
                mPatchLuaResPath = null;
                LogUtil.w(TAG, "verifyLuaResLocation patch doesnt have path, now remove:" + fullPath);
            } else {
                LogUtil.d(TAG, "verifyLuaResLocation patch has path, keep:" + fullPath);
                try {
                    in = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    LogUtil.e(TAG, "readResContent failed, file:" + fullPath + ", e:" + e.getMessage());
                }
            }
        }
        //如果patch资源中读取失败，或者读取不到，就去尝试读取自定义路径中的assets资源文件
        if (in == null) {
            if (!TextUtils.isEmpty(mAssetsLuaResCustomPath)) {
                // The normalised value is written back to the field, so the trailing slash stays
                // removed for later calls.
                mAssetsLuaResCustomPath = fixUrl(mAssetsLuaResCustomPath);
                String fullPath = mAssetsLuaResCustomPath + "/" + LUA_FILE_LOADER_RELATIVE_PATH;
                try {
                    in = activity.getAssets().open(fullPath);
                } catch (IOException e) {
                    LogUtil.e(TAG, "readResContent failed, file:" + fullPath + ", e:" + e.getMessage());
                }
                if (in == null) {
                    // Nulling the field makes every later lookup skip this step and go to the
                    // assets root.
                    mAssetsLuaResCustomPath = null;
                    LogUtil.w(TAG, "verifyLuaResLocation assets doesnt have path, now remove:" + fullPath);
                }
            }
        }
        //如果前两次读取都失败了，就去尝试读取默认的assets资源文件
        if (in == null) {
            // Last fallback is the loader path relative to the assets root; if this also fails,
            // null is returned and callers treat it as no content.
            try {
                in = activity.getAssets().open(LUA_FILE_LOADER_RELATIVE_PATH);
            } catch (IOException e) {
                LogUtil.e(TAG, "readResContent failed, file:" + LUA_FILE_LOADER_RELATIVE_PATH + ", e:" + e.getMessage());
            }
        }
        return in;
    }
}

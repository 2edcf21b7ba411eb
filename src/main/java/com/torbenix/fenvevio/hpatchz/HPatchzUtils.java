/*
 * Applies binary patches to a whole directory or to a list of files by calling a patch library
 * loaded through reflection, and reports progress and results to Lua callbacks identified by cbid.
 * patchDir runs one directory patch through _patchDir on a new thread. patchFiles resolves each
 * file's paths and posts one task per file to TaskPool, and each task calls patch. Both routes
 * share the lazily loaded class and a one-time asset-manager setup, which always happens before
 * the library's first patch call. For patchFiles, a per-cbid counter in completeCountCache lets
 * the task that finishes last send the final response.
 */
package com.torbenix.fenvevio.hpatchz;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.utils.FileUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.tasks.TaskPool;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HPatchzUtils {

    private static final String TAG = "HPatchzUtils";
    private static final String PATCH_EVENT = "PATCH_EVENT";
    private static final int ERR_CODE_INVALID_PARAMS = -1;
    /**
     * Returned by _patchDir and patch when the class lookup or reflective call throws; a library
     * result of 1 looks the same to callers.
     */
    private static final int ERR_CODE_LOAD_CLASS_ERROR = 1;

    /**
     * Maps cbid to the number of finished file tasks in one patchFiles call. Entries are put and
     * read but never removed here.
     */
    private static ConcurrentHashMap<Integer, AtomicInteger> completeCountCache = new ConcurrentHashMap();

    /**
     * Loaded by whichever of _patchDir or patch runs first, then reused by both.
     */
    private static Class HPatchClasz = null;

    /**
     * Set only after initAssetManager returns. If the init call throws, this stays false and the
     * init is retried on the next call.
     */
    private static boolean hasInited = false;

    /**
     * Returns the library's int result, or ERR_CODE_LOAD_CLASS_ERROR if any reflective step
     * throws. Progress goes to Lua as PATCH_EVENT through the listener.
     */
    private static int _patchDir(String oldDirPath, String resPackDirPath, String patchDirPath, String newDirPath, final int cbid) {
        int ret = 0;
        try {
            if (HPatchClasz == null) {
                HPatchClasz = Class.forName("com.torbenix.hpatchz.HPatch");
            }
            if (!hasInited) {
                Method hasInitedMethod = HPatchClasz.getMethod("initAssetManager", AssetManager.class);
                hasInitedMethod.invoke(null, FenveVio.getInstance().getAppCtx().getAssets());
                hasInited = true;
            }
            // The library's patchDir takes the resource-pack directory last, after the old, patch
            // and new directories, so the arguments are reordered relative to this method's
            // parameters. The listener is declared as Object.
            Method patchDirMethod = HPatchClasz.getMethod("patchDir", String.class, String.class, String.class, String.class, Object.class);
            ret = (Integer) patchDirMethod.invoke(null, oldDirPath, patchDirPath, newDirPath, resPackDirPath, new EjoyHPatchZListener() {
                @Override
                public void onProgress(int completeCount, int totalCount) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("completeCount", completeCount);
                        result.put("totalCount", totalCount);
                        // Errors while building or sending a progress event are swallowed, so a
                        // failed progress report never stops the patch.
                        FenveVio.getInstance().onLossableLuaCallback(PATCH_EVENT, cbid, result,  null);
                    } catch (Exception e) {

                    }
                }
            });
            return ret;
        } catch (Throwable e) {
            LogUtil.e("call com.torbenix.hpatchz.HPatch class fail, Hpatchz vendor");
            return ERR_CODE_LOAD_CLASS_ERROR;
        }
    }

    /**
     * Missing keys come back from optString as empty strings rather than null. The call returns at
     * once, and the {"ret": code} response is sent from the new thread.
     */
    public static void patchDir(final JSONObject args, final int cbid) {
        final String oldDirPath = args.optString("oldDirPath");
        final String resPkgDirPath = args.optString("resPkgDirPath");
        final String patchFilePath = args.optString("patchFilePath");
        final String newDirPath = args.optString("newDirPath");
        Thread patchDirThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = 0;
                ret = _patchDir(oldDirPath, resPkgDirPath, patchFilePath, newDirPath, cbid);
                JSONObject result = new JSONObject();
                try {
                    result.put("ret", ret);
                } catch (JSONException e) {
                }
                // Sent exactly once per call after the library returns, whether it succeeded or
                // failed.
                LuaCall.onAsyncCallResponse(cbid, result, null);
            }
        });
        patchDirThread.start();
    }

    /**
     * Same loading and init steps as _patchDir, for one old, patch and new file triple. There is
     * no progress listener.
     */
    private static int patch(String oldFilePath, String patchFilePath, String newFilePath) {
        int ret = 0;
        try {
            if (HPatchClasz == null) {
                HPatchClasz = Class.forName("com.torbenix.hpatchz.HPatch");
            }
            if (!hasInited) {
                Method hasInitedMethod = HPatchClasz.getMethod("initAssetManager", AssetManager.class);
                hasInitedMethod.invoke(null, FenveVio.getInstance().getAppCtx().getAssets());
                hasInited = true;
            }
            Method patchMethod = HPatchClasz.getMethod("patch", String.class, String.class, String.class);
            ret = (Integer) patchMethod.invoke(null, oldFilePath, patchFilePath, newFilePath);
            return ret;
        } catch (Throwable e) {
            LogUtil.e("call com.torbenix.hpatchz.HPatch class fail, Hpatchz vendor");
            return ERR_CODE_LOAD_CLASS_ERROR;
        }
    }

    public static void patchFiles(final JSONObject args, final int cbid) {
        try {
            // The counter for this cbid is reset before validation, so a rejected call also leaves
            // an entry in the map.
            completeCountCache.put(cbid, new AtomicInteger(0));
            JSONObject options = args.optJSONObject("options");
            JSONArray oldFilePaths = args.optJSONArray("oldFilePaths");
            JSONArray newFilePaths = args.optJSONArray("newFilePaths");
            JSONArray patchFilePaths = args.optJSONArray("patchFilePaths");
            JSONArray newFileMd5Array = args.optJSONArray("newFileMd5Array");

            // options and the three path arrays must exist, and the arrays be the same length;
            // otherwise the response is {"ret": -1}.
            if (options == null || oldFilePaths == null || newFilePaths == null || patchFilePaths == null || oldFilePaths.length() != newFilePaths.length() || newFilePaths.length() != patchFilePaths.length()) {
                JSONObject result = new JSONObject();
                try {
                    result.put("ret", -1);
                    LuaCall.onAsyncCallResponse(cbid, result, null);
                } catch (JSONException e) {
                }
                return;
            }
            // The md5 array is optional, but when present it must have one entry per file.
            if (newFileMd5Array != null && oldFilePaths.length() != newFileMd5Array.length()) {
                JSONObject result = new JSONObject();
                try {
                    result.put("ret", -1);
                    LuaCall.onAsyncCallResponse(cbid, result, null);
                } catch (JSONException e) {
                }
                return;
            }

            final String resPkgDirPath = options.optString("resPkgDirPath");
            final String oldDirPath = options.optString("oldDirPath");
            final String patchDirPath = options.optString("patchDirPath");
            final String newDirPath = options.optString("newDirPath");
            // If the arrays are empty, no task is posted and no final response is ever sent,
            // because only a finishing task can send it.
            final int totalCount = oldFilePaths.length();
            final ConcurrentLinkedQueue<String> patchSuccFiles = new ConcurrentLinkedQueue();
            final ConcurrentLinkedQueue<String> patchFailFiles =  new ConcurrentLinkedQueue();
            for (int index = 0; index < totalCount; ++index) {
                final String oldFileAbsPath;
                // The old file is looked for in oldDirPath first. If it is missing, the relative
                // path is used as is (when resPkgDirPath is empty) or under resPkgDirPath.
                // Example: "/old" + "a/b.png" is missing, so it becomes "/res/a/b.png". The
                // fallback's existence is not checked.
                String oldFileAbsPathTmp = oldDirPath + File.separator + oldFilePaths.getString(index);
                if (!new File(oldFileAbsPathTmp).exists()) {
                    if (TextUtils.isEmpty(resPkgDirPath)) {
                        oldFileAbsPathTmp = oldFilePaths.getString(index);
                    } else {
                        oldFileAbsPathTmp = resPkgDirPath + File.separator + oldFilePaths.getString(index);
                    }
                }
                oldFileAbsPath = oldFileAbsPathTmp;

                final String newFileAbsPath = newDirPath + File.separator + newFilePaths.getString(index);
                final String newFileRelativePath = newFilePaths.getString(index);
                String tmp = null;
                if (newFileMd5Array != null) {
                    tmp = newFileMd5Array.getString(index);
                }
                final String newFileMd5 = tmp;
                final String patchFileAbsPath = patchDirPath + File.separator + patchFilePaths.getString(index);
                // Each file is its own task, so files finish in any order, and the success and
                // failure queues fill in that order.
                TaskPool.postNetworkTaskHigh(new Runnable() {
                    @Override
                    public void run() {
                        // Creates the output's parent directories before the library writes the
                        // new file.
                        ensureParentDir(newFileAbsPath);
                        int ret = patch(oldFileAbsPath, patchFileAbsPath, newFileAbsPath);
                        // A nonzero result includes ERR_CODE_LOAD_CLASS_ERROR from a reflection
                        // failure.
                        if (ret != 0) {
                            patchFailFiles.add(newFileRelativePath);
                            LogUtil.e("patch file error, oldFilePath: " + oldFileAbsPath + ", patchFileAbsPath: " + patchFileAbsPath + ", newFileAbsPath: " + newFileAbsPath + ", errorCode is " + ret);
                        } else {
                            // Without an expected md5, success depends only on the library's
                            // return code.
                            if (newFileMd5 == null) {
                                patchSuccFiles.add(newFileRelativePath);
                            } else {
                                String md5 = FileUtil.md5(new File(newFileAbsPath));
                                if (newFileMd5.equals(md5)) {
                                    LogUtil.i("patch succ, newFileAbsPath is " + newFileAbsPath + ", md5 is " + md5);
                                    patchSuccFiles.add(newFileRelativePath);
                                } else {
                                    LogUtil.i("patch fail, newFileAbsPath is " + newFileAbsPath + ", md5 is " + md5 + ", expectMd5 is " + newFileMd5);
                                    patchFailFiles.add(newFileRelativePath);
                                }
                            }
                        }
                        AtomicInteger completeCountInteger = completeCountCache.get(cbid);
                        // incrementAndGet gives each task a distinct count. With 3 files, the
                        // tasks see 1, 2 and 3 in whatever order they finish, and only the one
                        // seeing 3 sends the final response.
                        int completeCount = completeCountInteger.incrementAndGet();
                        JSONObject result = new JSONObject();
                        try {
                            result.put("completeCount", completeCount);
                            result.put("totalCount", totalCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FenveVio.getInstance().onLossableLuaCallback(PATCH_EVENT, cbid, result, null);
                        if (completeCount == totalCount) {
                            result = new JSONObject();
                            try {
                                // When every file succeeds, the response holds only "ret": 0. The
                                // success and failure lists are added only when at least one file
                                // fails.
                                if (patchFailFiles.size() == 0) {
                                    result.put("ret", 0);
                                } else {
                                    result.put("ret", 1);
                                    result.put("patch_succ_files", new JSONArray(patchSuccFiles.toArray()));
                                    result.put("patch_fail_files", new JSONArray(patchFailFiles.toArray()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LuaCall.onAsyncCallResponse(cbid, result, null);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            // If getString throws partway through the loop, tasks already posted still run, but
            // the count can no longer reach totalCount, so no final response is sent.
            e.printStackTrace();
        }
    }

    private static void ensureParentDir(String filePath) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked.
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
    }

    /**
     * Implemented anonymously in _patchDir and handed to the library, which reports counts through
     * onProgress.
     */
    public static interface EjoyHPatchZListener {
        void onProgress(int completeCount, int totalCount);
    }
}

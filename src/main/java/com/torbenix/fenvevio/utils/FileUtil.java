/*
 * Static helpers here copy, delete, rename, hash, list and read files, and JSON-driven batch entry
 * points report their outcome to Lua through LuaCall.onAsyncCallResponse under the caller's
 * callbackId. Each batch method reads its "files" collection and optional base paths on the
 * calling thread. If the collection is empty or absent, it answers at once with succ true.
 * Otherwise it posts one Runnable through TaskPool.postFileTask, which processes every entry and
 * sends a single response carrying succ, code, msg and result_ext. The lower-level helpers return
 * ResultInfo values (succ, code, msg, data), and the batch loops fold these into per-entry error
 * objects keyed by the input path. Recursive copy and remove stop at the first failure, and the
 * only shared field is the log TAG.
 */
package com.torbenix.fenvevio.utils;

import com.torbenix.fenvevio.EjoyConst;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.utils.tasks.TaskPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class holds only static methods and the TAG constant, so calls share no mutable state beyond
 * the file system itself.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Reads "path" with an empty-string default and deletes it inside a posted file task. The
     * callback always receives an empty JSONObject, because delete reports neither success nor
     * failure.
     */
    public static void asyncDelete(final int callbackId, final JSONObject params, final byte[] resData){

        final String path = params.optString("path", "");

        TaskPool.postFileTask(new Runnable() {
            @Override
            public void run() {
                delete(path);
                LuaCall.onAsyncCallResponse(callbackId, new JSONObject(), null);
            }
        });
    }

    /**
     * Removes a file, or a directory together with its whole subtree and the directory itself.
     */
    public static void delete(String name) {
      delete(name, false);
    }

    /**
     * The recursive call on each child uses the one-argument form, so keepDir only spares the
     * top-level directory and nested directories are always removed. For example, delete("/a",
     * true) on /a/b/c.txt removes c.txt and b but keeps /a. Every File.delete result is ignored.
     */
    public static void delete(String name, boolean keepDir) {

      if (name == null) {
        return;
      }

      File file = new File(name);
      if (!file.exists()) {
        return;
      }

      if (file.isDirectory()) {
        File[] files = file.listFiles();
        // listFiles yields null when the directory cannot be listed, and then nothing is removed,
        // not even the directory itself.
        if (files == null) {
          return;
        }
        for (int i = 0; i < files.length; i++) {
          delete(files[i].toString());
        }

        if (keepDir)
        {
          return;
        }
      }
      // For a directory this runs only after its children were deleted, because File.delete fails
      // on a non-empty directory.
      file.delete();
    }

    /**
     * The checks run in a fixed order, each with its own code: null arguments give
     * ERR_PARAM_INVALID, a missing source gives ERR_FILE_NOT_EXISTS, an existing destination
     * without needOverride gives FILE_ALREADY_EXISTS with succ false, a failed parent creation
     * gives FILE_MAKE_DIRS_FAILED, and any stream exception gives FILE_WRITE_FILE_FAILED.
     */
    public static ResultInfo copyFileResult(File src, File dst, boolean needOverride)
    {
        if (null == src || null == dst)
        {
            return new ResultInfo(false, EjoyConst.FileErrorCodes.ERR_PARAM_INVALID, "file obj null");
        }

        if (!src.exists())
        {
            return new ResultInfo<>(false, EjoyConst.FileErrorCodes.ERR_FILE_NOT_EXISTS, "src not exists");
        }

        if (!needOverride && dst.exists())
        {
            LogUtil.w(TAG, "copyFileResult dest exists and need_override is false, so just return true");
            return new ResultInfo<>(false, EjoyConst.FileErrorCodes.FILE_ALREADY_EXISTS, "dest file already exists");
        }

        // 检查父目录是否存在
        File parentFile = dst.getParentFile();
        // Missing parent directories are created with mkdirs so that FileOutputStream can open the
        // destination path.
        if (!parentFile.exists())
        {
            boolean isSucc = parentFile.mkdirs();
            if (!isSucc)
            {
                return new ResultInfo<>(false, EjoyConst.FileErrorCodes.FILE_MAKE_DIRS_FAILED, "create parent dirs failed");
            }
        }

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        ResultInfo result;
        try {
            // When overriding, FileOutputStream truncates an existing destination, so the copy
            // rewrites it from byte zero rather than appending.
            if (!dst.exists()) {
                dst.createNewFile();
            }

            inputStream = new FileInputStream(src);
            outputStream = new FileOutputStream(dst);
            // The buffer is 64 KiB. Each pass writes exactly the count just read, so a final
            // partial chunk, such as 100 bytes of a 65636-byte file, is written without trailing
            // garbage.
            byte[] buffer = new byte[65536];
            int count = 0;
            while ((count = inputStream.read(buffer, 0, 65536)) != -1) {
              outputStream.write(buffer, 0, count);
            }
            outputStream.flush();
            result = new ResultInfo<>(true);
        } catch (Exception e)
        {
            e.printStackTrace();
            result = new ResultInfo<>(false, EjoyConst.FileErrorCodes.FILE_WRITE_FILE_FAILED, "write file failed");
        } finally {
          if (null != inputStream)
          {
              try {
                inputStream.close();
              } catch (Exception e) {
                e.printStackTrace();
              }
          }

          if (null != outputStream) {
            try {
              outputStream.close();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        return result;
    }

    /**
     * 基于字节流复制文件
     */
    public static boolean copyFile(File src, File dst) {
        // Always overrides an existing destination and keeps only the success flag, dropping the
        // error code and message.
        return copyFileResult(src, dst, true).succ;
    }

    /**
     * 从输入流复制文件
     */
    public static boolean copyFile(InputStream inputStream, File dstFile) {

        if (null == inputStream || null == dstFile)
        {
            return false;
        }

        // 检查父目录是否存在
        File parentFile = dstFile.getParentFile();
        if(!parentFile.exists())
        {
            boolean isSucc = parentFile.mkdirs();
            LogUtil.i(TAG, "parentFile mkdirs result: " + isSucc);

            if (!isSucc)
            {
                try {
                    inputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                return false;
            }
        }

        int byteread = 0;
        // Uses an 8 KiB chunk, and each write uses the byte count actually read.
        byte[] buffer = new byte[8192];

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dstFile);
            while ((byteread = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, byteread);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still runs before this false is returned, so both the file stream
            // and the input stream get closed.
            return false;
        } finally {
            if (null != fos)
            {
                try {
                    fos.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            try{
                inputStream.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Keeps the source's own name inside destDir and overwrites any file already there. For
     * example, src /x/a.png with destDir /y becomes /y/a.png.
     */
    public static boolean copyToDir(File src, File destDir) {
        File destFile = new File(destDir, src.getName());
        return copyFile(src, destFile);
    }

    /**
     * Merges the source tree into dst: dst is created if missing, files go through copyFileResult,
     * and subdirectories recurse. The first failing ResultInfo is returned as is, and entries
     * copied before it stay in place. Files already in dst with no counterpart in src are left
     * untouched.
     */
    public static ResultInfo copyDir(File src, File dst, boolean needOverride) {

        if (null == src || null == dst)
        {
          return new ResultInfo<>(false, EjoyConst.FileErrorCodes.ERR_PARAM_INVALID, "file obj null");
        }

        if (!src.exists())
        {
            return new ResultInfo<>(false, EjoyConst.FileErrorCodes.ERR_FILE_NOT_EXISTS, "src not exists");
        }

        // 检查目标目录是否存在
        if (!dst.exists())
        {
            boolean isSucc = dst.mkdirs();
            LogUtil.i(TAG, "parentFile mkdirs result: " + isSucc);

            if (!isSucc)
            {
              return new ResultInfo<>(false, EjoyConst.FileErrorCodes.FILE_MAKE_DIRS_FAILED, "create parent dir failed");
            }
        }

        File[] listFiles = src.listFiles();

        // An empty or unlistable source still counts as success, with dst already created. A
        // plain-file src also ends here, because listFiles returns null for non-directories.
        if (listFiles == null || listFiles.length == 0) {
            return new ResultInfo<>(true);
        }
        ResultInfo resultInfo;
        File destFile;
        for(File fileChild : listFiles) {
            // Each child keeps its name under dst, so src/x/y maps to dst/x/y.
            destFile = new File(dst.getPath(), fileChild.getName());
            // Entries that are neither regular files nor directories are skipped silently.
            if (fileChild.isFile()) {
                resultInfo = copyFileResult(fileChild, destFile, needOverride);
                if (!resultInfo.succ)
                {
                    return resultInfo;
                }
            } else if (fileChild.isDirectory()) {
                resultInfo = copyDir(fileChild, destFile, needOverride);
                if (!resultInfo.succ)
                {
                    return resultInfo;
                }
            }
        }

        return new ResultInfo<>(true);
    }

    /**
     * 获得文件MD5
     */
    public static ResultInfo<String> md5Result(File file) {
        // isFile is false for both missing paths and directories, so both are reported as
        // ERR_FILE_NOT_EXISTS.
        if (!file.isFile()) {
            LogUtil.w(TAG, "md5 failed for file not valid:" + file.getAbsolutePath());
            return new ResultInfo<String>(false, EjoyConst.FileErrorCodes.ERR_FILE_NOT_EXISTS, "file not exists");
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[65536];
        int len;
        try {
            // Any Throwable, from obtaining the MD5 digest or from reading, becomes
            // FILE_MD5_CHECK_FAILED with the exception message as msg.
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);

            while ((len = in.read(buffer, 0, 65536)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return new ResultInfo<String>(false, EjoyConst.FileErrorCodes.FILE_MD5_CHECK_FAILED, e.getMessage());
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when the try completed, so digest is non-null here. The hash covers the
        // whole file and is rendered by HashUtil.toHexString.
        return new ResultInfo<String>(true, HashUtil.toHexString(digest.digest()));
    }

    /**
     * Returns just the data of md5Result, with no separate code or message to tell a failure
     * apart.
     */
    public static String md5(File file) {
      return md5Result(file).getData();
    }

    /**
     * The "files" object maps each source path to a destination path, optionally prefixed by
     * opts.src_base_path and opts.dst_base_path. Every entry is attempted independently of the
     * others. result_ext is keyed by the source key, and the top-level code and msg come from the
     * last failing entry in iteration order.
     */
    public static void batchRename(JSONObject params, final int callbackId) {
        JSONObject files = params.optJSONObject("files");
        JSONObject opts = params.optJSONObject("opts");
        // optString without a fallback returns an empty string for a missing key, so
        // TextUtils.isEmpty treats an absent base path and an empty one alike.
        String srcBasePath = (opts != null) ? opts.optString("src_base_path") : null;
        String destBasePath = (opts != null) ? opts.optString("dst_base_path") : null;
        final boolean isSrcBasePathValid = !TextUtils.isEmpty(srcBasePath);
        final boolean isDstBasePathValid = !TextUtils.isEmpty(destBasePath);

        final JSONObject ret = new JSONObject();

        // The key iterator is created here and consumed inside the posted task, and the task reads
        // files as a captured local.
        final Iterator srcKeys = files != null ? files.keys() : null;
        // An empty or missing map is answered synchronously on the caller's thread, with only succ
        // true and no code, msg or result_ext.
        if (srcKeys == null || !srcKeys.hasNext())
        {
            JsonUtil.pubObject(ret, "succ", true);
            LogUtil.w(TAG, "batchRename succ, map is empty");
            LuaCall.onAsyncCallResponse(callbackId, ret, null);
            return;
        }

        final String srcBasePathFinal = srcBasePath;
        final String destBasePathFinal = destBasePath;
        TaskPool.postFileTask(new Runnable()
        {
            @Override
            public void run() {

                int errCode = 0;
                String errMsg = null;
                boolean succ = true;

                boolean mkDirSucc = true, resultSucc = true;
                String childPath, destChildPath;
                int itemCode;
                String itemMsg;

                int failCount = 0;
                int count = 0;

                JSONObject resultExt = new JSONObject();

                while (srcKeys.hasNext())
                {
                    ++count;
                    // These flags are reset for each entry, so one entry's failure does not mark
                    // the next one as failed.
                    mkDirSucc = true;
                    resultSucc = true;

                    childPath = (String) srcKeys.next();
                    // optString turns non-string values into their string form, so a numeric
                    // destination is used as a path.
                    destChildPath = files.optString(childPath);

                    //源文件
                    File srcFile;
                    if (isSrcBasePathValid)
                    {
                        srcFile = new File(srcBasePathFinal, childPath);
                    }
                    else
                    {
                        srcFile = new File(childPath);
                    }

                    //目标文件
                    File destFile;
                    if (isDstBasePathValid)
                    {
                        destFile = new File(destBasePathFinal, destChildPath);
                    }
                    else
                    {
                        destFile = new File(destChildPath);
                    }

                    // Only an existing source is attempted. A missing one is recorded as
                    // ERR_FILE_NOT_EXISTS without touching the destination.
                    if (srcFile.exists()) {
                        File parentFile = destFile.getParentFile();
                        if (!parentFile.exists()) {
                            mkDirSucc = parentFile.mkdirs();
                        }

                        if (!mkDirSucc) {
                            resultSucc = false;
                            itemMsg = "dest dir create failed";
                            itemCode = EjoyConst.FileErrorCodes.FILE_MAKE_DIRS_FAILED;
                        } else {
                            // renameTo signals failure by returning false rather than throwing.
                            // The message and code are set beforehand and read only when
                            // resultSucc is false.
                            resultSucc = srcFile.renameTo(destFile);
                            itemMsg = "rename failed";
                            itemCode = EjoyConst.FileErrorCodes.ERR_RENAME_FAILED;
                        }
                    } else {
                        resultSucc = false;
                        itemMsg = "not exists";
                        itemCode = EjoyConst.FileErrorCodes.ERR_FILE_NOT_EXISTS;
                    }
                    // Example: with three entries where the second is missing and the third fails
                    // to rename, failCount ends at 2, code ends as ERR_RENAME_FAILED, and
                    // result_ext holds two keys.
                    if (!resultSucc) {
                        ++failCount;
                        //记录失败文件项
                        JSONObject errorData = new JSONObject();
                        JsonUtil.putInt(errorData, "code", itemCode);
                        JsonUtil.putString(errorData, "msg", itemMsg);
                        JsonUtil.pubObject(resultExt, childPath, errorData);
                        errCode = itemCode;
                        errMsg = itemMsg;
                    }
                    if (!resultSucc) {
                        succ = false;
                    }
                }

                JsonUtil.pubObject(ret, "succ", succ);
                JsonUtil.pubObject(ret, "code", errCode);
                JsonUtil.pubObject(ret, "msg", errMsg);
                JsonUtil.pubObject(ret, "result_ext", resultExt);

                Log.d(TAG, "batchRename complete succ:" + succ + ", code:" + errCode + ", msg:" + errMsg + ", cnt:" + count + ", failcnt:" + failCount);
                LuaCall.onAsyncCallResponse(callbackId, ret, null);
            }
        });
    }

    /**
     * Follows the same flow as batchRename, but directories go to copyDir and everything else goes
     * to copyFileResult. The error code and msg of each entry come straight from the returned
     * ResultInfo.
     */
    public static void batchCopy(JSONObject params, final int callbackId) {

      JSONObject files = params.optJSONObject("files");
      JSONObject opts = params.optJSONObject("opts");
      String srcBasePath = (opts != null) ? opts.optString("src_base_path") : null;
      String destBasePath = (opts != null) ? opts.optString("dst_base_path") : null;
      final boolean isSrcBasePathValid = !TextUtils.isEmpty(srcBasePath);
      final boolean isDstBasePathValid = !TextUtils.isEmpty(destBasePath);

      // need_override is read from the top-level params, not from opts, and defaults to false.
      // With false, a directory copy stops at the first file that already exists inside the
      // destination.
      boolean needOverride = params.optBoolean("need_override", false);

      final JSONObject ret = new JSONObject();

      final Iterator srcKeys = files != null ? files.keys() : null;
      if (srcKeys == null || !srcKeys.hasNext())
      {
        JsonUtil.pubObject(ret, "succ", true);
        LogUtil.w(TAG, "batchCopy succ, map is empty");
        LuaCall.onAsyncCallResponse(callbackId, ret, null);
        return;
      }

      final String srcBasePathFinal = srcBasePath;
      final String destBasePathFinal = destBasePath;
      final boolean needOverrideFinal = needOverride;
      TaskPool.postFileTask(new Runnable()
      {
        @Override
        public void run() {

          ResultInfo ri;
          boolean succ = true;
          int errCode = 0;
          String errMsg = null;
          String childPath, destChildPath;

          int failCount = 0;
          int count = 0;

          JSONObject resultExt = new JSONObject();

          while (srcKeys.hasNext()) {
            ++count;
            childPath = (String) srcKeys.next();
            destChildPath = files.optString(childPath);

            //源文件
            File srcFile;
            if (isSrcBasePathValid) {
              srcFile = new File(srcBasePathFinal, childPath);
            } else {
              srcFile = new File(childPath);
            }

            //目标文件
            File destFile;
            if (isDstBasePathValid) {
              destFile = new File(destBasePathFinal, destChildPath);
            } else {
              destFile = new File(destChildPath);
            }

            // A missing source is not a directory, so it goes to copyFileResult, which reports
            // ERR_FILE_NOT_EXISTS.
            if (srcFile.isDirectory()) {
              ri = copyDir(srcFile, destFile, needOverrideFinal);
            } else {
              ri = copyFileResult(srcFile, destFile, needOverrideFinal);
            }

            if (!ri.succ) {
              ++failCount;
              //记录失败文件项
              JSONObject errorData = new JSONObject();
              errCode = ri.code;
              errMsg = ri.msg;
              JsonUtil.putInt(errorData, "code", errCode);
              JsonUtil.putString(errorData, "msg", errMsg);
              JsonUtil.pubObject(resultExt, childPath, errorData);
              succ = false;
            }
          }

          JsonUtil.pubObject(ret, "succ", succ);
          JsonUtil.pubObject(ret, "code", errCode);
          JsonUtil.pubObject(ret, "msg", errMsg);
          JsonUtil.pubObject(ret, "result_ext", resultExt);

          Log.d(TAG, "batchCopy complete succ:" + succ + ", code:" + errCode + ", msg:" + errMsg + ", cnt:" + count + ", failcnt:" + failCount);
          LuaCall.onAsyncCallResponse(callbackId, ret, null);
        }
      });
    }

    /**
     * A synchronous single-path copy that picks copyFileResult or copyDir by the source type after
     * checking that the source exists.
     */
    public static ResultInfo copyFileOrDir(String srcPath, String destPath, boolean needOverride) {

        File srcFile = new File(srcPath);
        if (!srcFile.exists())
        {
            return new ResultInfo<>(false, EjoyConst.FileErrorCodes.ERR_FILE_NOT_EXISTS, "path not exists");
        }

        File destFile = new File(destPath);

        if (srcFile.isFile()) {
          return copyFileResult(srcFile, destFile, needOverride);
        } else {
          return copyDir(srcFile, destFile, needOverride);
        }

    }

    /**
     * A missing file counts as success, so removing the same path twice both succeed. A directory
     * is rejected with FILE_NOT_VALID_FILE and left in place.
     */
    public static ResultInfo removeFile(File file)
    {
        if (null == file)
        {
            return new ResultInfo<>(false, EjoyConst.FileErrorCodes.ERR_PARAM_INVALID, "file obj is null");
        }

        if (!file.exists())
        {
            return new ResultInfo<>(true);
        }

        if (!file.isFile())
        {
            return new ResultInfo<>(false, EjoyConst.FileErrorCodes.FILE_NOT_VALID_FILE, "not a file");
        }

        boolean succ = file.delete();
        if (!succ)
        {
            return new ResultInfo<>(false, EjoyConst.FileErrorCodes.FILE_REMOVE_FILE_FAILED, "remove file failed");
        }

        return new ResultInfo<>(true);
    }

    /**
     * Deletes depth-first and returns at the first failure; entries already deleted stay deleted.
     * A missing directory counts as success.
     */
    public static ResultInfo removeDir(File dir)
    {
        if (null == dir)
        {
            return new ResultInfo<>(false, EjoyConst.FileErrorCodes.ERR_PARAM_INVALID, "dir obj is null");
        }

        if (!dir.exists())
        {
            return new ResultInfo<>(true);
        }

        if (!dir.isDirectory())
        {
            return new ResultInfo<>(false, EjoyConst.FileErrorCodes.FILE_NOT_VALID_DIRECTORY, "not a directory");
        }

        File[] listFiles = dir.listFiles();
        // When the listing is null, the children are skipped, and the final dir.delete then
        // succeeds only if the directory was already empty.
        if (listFiles != null && listFiles.length > 0) {
            ResultInfo ri;
            for (File child : listFiles) {
                if (child.isFile()) {
                    boolean succ = child.delete();
                    if (!succ)
                    {
                        return new ResultInfo<>(false, EjoyConst.FileErrorCodes.FILE_REMOVE_FILE_FAILED, "remove file failed");
                    }
                } else if (child.isDirectory()) {
                    ri = removeDir(child);
                    if (!ri.succ)
                    {
                        return ri;
                    }
                }
            }
        }

        // A failure to delete the directory itself is also reported with FILE_REMOVE_FILE_FAILED.
        boolean succ = dir.delete();
        if (succ)
        {
            return new ResultInfo<>(true);
        }
        else
        {
            return new ResultInfo<>(false, EjoyConst.FileErrorCodes.FILE_REMOVE_FILE_FAILED, "remove file failed");
        }
    }

    /**
     * "files" is an array of paths, optionally prefixed by opts.base_path. Directories go to
     * removeDir and every other path goes to removeFile, so a missing path counts as removed.
     */
    public static void batchRemove(JSONObject params, int callbackId) {

        JSONArray files = params.optJSONArray("files");
        JSONObject opts = params.optJSONObject("opts");
        String basePath = (opts != null) ? opts.optString("base_path") : null;
        final boolean isBasePathValid = !TextUtils.isEmpty(basePath);

        final JSONObject ret = new JSONObject();

        final int size = files != null ? files.length() : 0;
        if (size == 0)
        {
            JsonUtil.pubObject(ret, "succ", true);
            LogUtil.w(TAG, "batchRemove succ, list is empty");
            LuaCall.onAsyncCallResponse(callbackId, ret, null);
            return;
        }

        final String basePathFinal = basePath;
        TaskPool.postFileTask(new Runnable()
        {
          @Override
          public void run() {

            boolean succ = true;
            ResultInfo ri;
            int errCode = 0;
            String errMsg = null;
            String pathName;

            int failCount = 0;

            JSONObject resultExt = new JSONObject();

            for (int i = 0; i < size; ++i)
            {
                // optString(i) turns non-string elements into their string form.
                pathName = files.optString(i);

                //源文件
                File file;
                if (isBasePathValid)
                {
                    file = new File(basePathFinal, pathName);
                }
                else
                {
                    file = new File(pathName);
                }

                if (file.isDirectory())
                {
                    ri = removeDir(file);
                }
                else
                {
                    ri = removeFile(file);
                }

                if (!ri.succ)
                {
                    ++failCount;
                    //记录失败文件项
                    JSONObject errorData = new JSONObject();
                    errCode = ri.code;
                    errMsg = ri.msg;
                    JsonUtil.putInt(errorData, "code", errCode);
                    JsonUtil.putString(errorData, "msg", errMsg);
                    // The failure is keyed by the path as given, not the resolved one. A path
                    // listed twice keeps only the last error entry.
                    JsonUtil.pubObject(resultExt, pathName, errorData);
                    succ = false;
                }
            }

            JsonUtil.pubObject(ret, "succ", succ);
            JsonUtil.pubObject(ret, "code", errCode);
            JsonUtil.pubObject(ret, "msg", errMsg);
            JsonUtil.pubObject(ret, "result_ext", resultExt);

            Log.d(TAG, "batchRemove complete succ:" + succ + ", code:" + errCode + ", msg:" + errMsg + ", cnt:" + size + ", failcnt:" + failCount);
            LuaCall.onAsyncCallResponse(callbackId, ret, null);
          }
        });
    }

    /**
     * Unlike the other batch methods, base_path is read from the top-level params rather than from
     * opts. Hashes and failures are kept in separate objects keyed by the path as given.
     */
    public static void batchMd5(JSONObject params, final int callbackId) {

        // ArrayList<string>
        JSONArray files = params.optJSONArray("files");
        // string
        String basePath = params.optString("base_path");
        final boolean isBasePathValid = !TextUtils.isEmpty(basePath);

        final JSONObject ret = new JSONObject();

        final int size = files != null ? files.length() : 0;
        if (size == 0)
        {
            JsonUtil.pubObject(ret, "succ", true);
            LogUtil.w(TAG, "batchMd5 succ, list is empty");
            LuaCall.onAsyncCallResponse(callbackId, ret, null);
            return;
        }

        TaskPool.postFileTask(new Runnable()
        {
            @Override
            public void run() {

                boolean succ = true;
                ResultInfo<String> ri;
                int errCode = 0;
                String errMsg = null;
                String key;

                int failCount = 0;

                JSONObject failData = new JSONObject();
                JSONObject succData = new JSONObject();

                for (int i = 0; i < size; ++i)
                {
                    key = files.optString(i);

                    //源文件
                    File file;
                    if (isBasePathValid)
                    {
                        file = new File(basePath, key);
                    }
                    else
                    {
                        file = new File(key);
                    }

                    ri = md5Result(file);

                    if (!ri.succ)
                    {
                        ++failCount;
                        //记录失败文件项
                        JSONObject errorData = new JSONObject();
                        errCode = ri.code;
                        errMsg = ri.msg;
                        JsonUtil.putInt(errorData, "code", errCode);
                        JsonUtil.putString(errorData, "msg", errMsg);
                        JsonUtil.pubObject(failData, key, errorData);
                        succ = false;
                    }
                    else
                    {
                      // Successful entries store the hash string under the input key, so the
                      // caller can look up results by the same names it sent.
                      JsonUtil.putString(succData, key, ri.getData());
                    }
                }

                // result_ext nests succ_data (key to hash) and fail_data (key to code and msg)
                // instead of the flat map the other batches use.
                JSONObject result = new JSONObject();
                JsonUtil.putJSONObject(result, "succ_data", succData);
                JsonUtil.putJSONObject(result, "fail_data", failData);

                JsonUtil.pubObject(ret, "succ", succ);
                JsonUtil.pubObject(ret, "code", errCode);
                JsonUtil.pubObject(ret, "msg", errMsg);
                JsonUtil.pubObject(ret, "result_ext", result);

                Log.d(TAG, "batchRemove complete succ:" + succ + ", code:" + errCode + ", msg:" + errMsg + ", cnt:" + size + ", failcnt:" + failCount);
                LuaCall.onAsyncCallResponse(callbackId, ret, null);
            }
        });
    }

    /**
     * Reports per path whether a regular file exists and, when opts.check_size is true, its length
     * in bytes. Top-level succ is always true, because nothing here is treated as a failure.
     */
    public static void batchInfo(JSONObject params, final int callbackId) {
        // ArrayList<string>
        JSONArray files = params.optJSONArray("files");
        // object
        JSONObject opts = params.optJSONObject("opts");
        // bool
        final boolean checkSize = (opts != null) ? opts.optBoolean("check_size", false) : false;
        // string
        String basePath = (opts != null) ? opts.optString("base_path") : null;
        final boolean isBasePathValid = !TextUtils.isEmpty(basePath);

        final JSONObject ret = new JSONObject();

        final int size = files != null ? files.length() : 0;
        if (size == 0)
        {
            JsonUtil.pubObject(ret, "succ", true);
            LogUtil.w(TAG, "batchStatus succ, list is empty");
            LuaCall.onAsyncCallResponse(callbackId, ret, null);
            return;
        }

        TaskPool.postFileTask(new Runnable()
        {
            @Override
            public void run() {

                String key;

                JSONObject result = new JSONObject();
                boolean exists;

                for (int i = 0; i < size; ++i)
                {
                    key = files.optString(i);

                    //源文件
                    File file;
                    if (isBasePathValid)
                    {
                        file = new File(basePath, key);
                    }
                    else
                    {
                        file = new File(key);
                    }

                    JSONObject info = new JSONObject();

                    // The directory check comes first, so an existing directory is reported with
                    // exists false and never gets a size.
                    if (file.isDirectory()) {
                        LogUtil.w(TAG, "batchInfo could not process directory:" + key);
                        JsonUtil.pubObject(info, "exists", false);
                    } else {
                        exists = file.exists();
                        JsonUtil.pubObject(info, "exists", exists);
                        // Size is added only when the file exists and check_size was requested.
                        // For example, a 1200-byte file gives {"exists":true,"size":1200}.
                        if (exists && checkSize) {
                            JsonUtil.pubObject(info, "size", file.length());
                        }
                    }

                    // Duplicate keys collapse to one entry holding the last result.
                    JsonUtil.putJSONObject(result, key, info);
                }

                JsonUtil.pubObject(ret, "succ", true);
                JsonUtil.pubObject(ret, "result_ext", result);

                Log.d(TAG, "batchStatus complete, cnt:" + size);
                LuaCall.onAsyncCallResponse(callbackId, ret, null);
            }
        });
    }

    /**
     * Runs synchronously and returns the JSON instead of using a callback. An empty path gives a
     * null value with ERR_PARAM_INVALID. A missing path gives value false plus
     * ERR_FILE_NOT_EXISTS. An existing path gives only value, which is true for directories and
     * false for files.
     */
    public static JSONObject isDirectory(JSONObject params) {
        String dirPath = params.optString("path");
        JSONObject result = new JSONObject();
        if (TextUtils.isEmpty(dirPath))
        {
            JsonUtil.pubObject(result, "value", null);
            JsonUtil.pubObject(result, "code", EjoyConst.FileErrorCodes.ERR_PARAM_INVALID);
            JsonUtil.pubObject(result, "msg", "path is nil");
            return result;
        }

        File dir = new File(dirPath);
        JsonUtil.pubObject(result, "value", dir.isDirectory());

        if (!dir.exists())
        {
            JsonUtil.putInt(result, "code", EjoyConst.FileErrorCodes.ERR_FILE_NOT_EXISTS);
            JsonUtil.putString(result, "msg", "dir not exists");
        }

        return result;
    }

    /**
     * Builds a pre-order list in which each child is followed at once by its descendants when
     * recur is set. A non-directory argument yields an empty list. Order follows listFiles; for
     * example, a/ holding x, then b, gives a, a/x, b when a is listed first.
     */
    public static List<File> listFilesInDirInner(File dir, boolean recur)
    {
        List<File> fileList = new ArrayList<>();
        if (dir.isDirectory()) {
            File[] listFiles = dir.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File fileChild : listFiles) {
                    fileList.add(fileChild);
                    if (recur && fileChild.isDirectory()) {
                        List<File> fileListChild = listFilesInDirInner(fileChild, recur);
                        fileList.addAll(fileListChild);
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * 列出目录文件
     */
    public static void listDirectory(JSONObject params, final int callbackId) {
        final String filePath = params.optString("path");
        final boolean isRecursive = params.optBoolean("recur");

        TaskPool.postFileTask(new Runnable()
        {
            @Override
            public void run() {
                JSONObject ret = new JSONObject();
                File lsDir = new File(filePath);

                if (!lsDir.exists())
                {
                    LogUtil.w(TAG, "listDirectory succ, list is empty");
                    JsonUtil.pubObject(ret, "value", new JSONArray());
                    LuaCall.onAsyncCallResponse(callbackId, ret, null);
                    return;
                }

                List<File> fileList = listFilesInDirInner(lsDir, isRecursive);
                JSONArray array = new JSONArray();
                for (File child : fileList) {
                    JSONObject fileObject = new JSONObject();
                    // Pattern.quote makes the requested path match literally, and one leading
                    // slash is then removed. For example, path "/data/d" and child "/data/d/sub/f"
                    // give "/sub/f" and then "sub/f".
                    String pathStr = child.getPath().replaceFirst(Pattern.quote(filePath), "");
                    if(pathStr.startsWith("/")){
                        pathStr= pathStr.replaceFirst("/", "");
                    }
                    JsonUtil.putString(fileObject, "path", pathStr);
                    JsonUtil.pubObject(fileObject, "is_dir", child.isDirectory());
                    array.put(fileObject);
                }

                JsonUtil.pubObject(ret, "value", array);
                LuaCall.onAsyncCallResponse(callbackId, ret, null);
            }
        });
    }

    /**
     * 列出assets目录文件
     */
    public static List<JSONObject> listAssetFiles(Context context, String rootPath, String path, boolean isRecursive)
    {
        List<JSONObject> fileList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(path)) {
                if (path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }
                String[] assets = context.getAssets().list(path);

                int childCount = (assets!=null) ? assets.length : 0;
                if (childCount > 0) {
                    String childPath;
                    for (String fileName : assets) {
                        childPath = path + "/" + fileName;
                        JSONObject fileObject = new JSONObject();
                        // rootPath is stripped literally, and then one leading slash is removed.
                        // For example, root "res" and child "res/img/a.png" give "img/a.png".
                        String pathStr = childPath.replaceFirst(Pattern.quote(rootPath), "");
                        if(pathStr.startsWith("/")){
                            pathStr= pathStr.replaceFirst("/", "");
                        }

                        JsonUtil.putString(fileObject, "path", pathStr);
                        // An asset counts as a directory only when it lists at least one child, so
                        // an empty asset directory is reported with is_dir false.
                        String[] childAssets = context.getAssets().list(childPath);
                        JsonUtil.pubObject(fileObject, "is_dir", (childAssets!=null ? childAssets.length : 0) > 0);
                        fileList.add(fileObject);
                        if (isRecursive)
                        {
                            fileList.addAll(listAssetFiles(context, rootPath, childPath, isRecursive));
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileList;
    }

    /**
     * 列出assets目录文件
     */
    public static void listAssetsDirectory(final Context context, JSONObject params, final int callbackId)
    {
        final String filePath = params.optString("path");
        final boolean isRecursive = params.optBoolean("recur");

        TaskPool.postFileTask(new Runnable()
        {
            @Override
            public void run() {
                JSONObject ret = new JSONObject();

                List<JSONObject> fileList = listAssetFiles(context, filePath, filePath, isRecursive);
                JSONArray array = new JSONArray();
                for (JSONObject child : fileList) {
                    array.put(child);
                }

                JsonUtil.pubObject(ret, "value", array);
                LuaCall.onAsyncCallResponse(callbackId, ret, null);
            }
        });
    }

    /**
     * Reads the whole file as UTF-8 into one String wrapped in a ResultInfo. An empty path gives
     * ERR_PARAM_INVALID and a missing path gives ERR_FILE_NOT_EXISTS. Any later Throwable,
     * including opening a directory, gives FILE_READ_FAILED with the exception message.
     */
    public static ResultInfo<String> readFileContent(String filePath) {
        ResultInfo<String> result = new ResultInfo<>();
        if (TextUtils.isEmpty(filePath)) {
            LogUtil.w(TAG, "readFileContent failed, filePath is empty");
            result.setFailed(EjoyConst.FileErrorCodes.ERR_PARAM_INVALID, "file path empty");
            return result;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            LogUtil.w(TAG, "readFileContent failed, file not exists:" + filePath);
            result.setFailed(EjoyConst.FileErrorCodes.ERR_FILE_NOT_EXISTS, "file not exists:" + filePath);
            return result;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // 按字符解码, 避免多字节字符在缓冲区边界被截断
            InputStreamReader reader = new InputStreamReader(fis, StandardCharsets.UTF_8);

            // 预分配的字符串大小(文件大小加一个安全值)
            final int initStrBuilderCapibility = (int) (file.length() + 8L);
            StringBuilder strBuilder = new StringBuilder(initStrBuilderCapibility);

            // Reads up to 204800 chars per call into the builder.
            int bufferSize = (1024 * 200);
            char data[] = new char[bufferSize];
            int wasRead;
            int lastCapacity = strBuilder.capacity();
            Log.d(TAG, "readFileContent strBuilder.capacity():" + strBuilder.capacity());
            while ((wasRead = reader.read(data)) != -1) {
                strBuilder.append(data, 0, wasRead);
                // The capacity is compared after each append, so any growth beyond the
                // preallocation is logged once per resize.
                if (lastCapacity != strBuilder.capacity()) {
                    // StringBuilder 超出预分配大小时记录警告
                    Log.w(TAG, "[WARN] readFileContent resize !!! strBuilder.capacity():" + strBuilder.capacity());
                    lastCapacity = strBuilder.capacity();
                }
            }
            String fileContent = strBuilder.toString();
            result.setSucc(fileContent);
        } catch (Throwable err) {
            Log.e(TAG, "readFileContent exception:" + err.getMessage());
            err.printStackTrace();
            result.setFailed(EjoyConst.FileErrorCodes.FILE_READ_FAILED, err.getMessage());
        } finally {
            // Only the underlying file stream is closed here, which releases the file handle that
            // the reader wraps.
            IOUtils.closeQuietly(fis);
        }
        return result;
    }
}

/*
 * Static helpers for local files and processes: reading a file into a string and writing a string
 * out with the shared CHARSET, deleting single files and whole directory trees, moving a file with
 * a byte-copy fallback, and capturing a command's standard output. Trouble is reported by
 * returning false, an empty string or null, or by printing a stack trace, rather than by throwing,
 * except when closing streams fails in copyFile. deleteDirectory relies on deleteFile for every
 * regular file it meets.
 */
package app.security;

import app.util.Logger2;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;

/**
 * 描述：
 * 文件操作工具类
 */
public abstract class FileUtils {

    /**
     * Charset name used both to decode bytes in readFile and to encode text in writeStringToFile,
     * so files written here read back with the same mapping.
     */
    public static final String CHARSET = com.gamesec.StringDecoder.decode("");
    public static final String TAG = com.gamesec.StringDecoder.decode("");

    public static boolean deleteFile(File file) {
        try {
            if (file.exists()) {
                // The file is first renamed to its path plus the current millisecond count, e.g.
                // /data/a.txt at 12345 becomes /data/a.txt12345, and that new name is deleted; if
                // the rename fails the new name does not exist and delete returns false.
                File dst = new File(file.getAbsolutePath() + System.currentTimeMillis());
                file.renameTo(dst);
                return dst.delete();
            }
        } catch (Exception e) {
            Logger2.logError(TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * 读取文件内容
     */
    public static String readFile(String filePath) {
        StringBuilder sb = new StringBuilder();
        // A null or empty path and a missing file both yield an empty string, the same as an empty
        // file.
        if (TextUtils.isEmpty(filePath)) {
            return sb.toString();
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return sb.toString();
        }
        byte[] buffer = new byte[1024];
        int len;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                sb.append(new String(buffer, 0, len, CHARSET));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static boolean deleteDirectory(String path) {
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dir.listFiles();
        // Walks entries depth-first, recursing into subdirectories, and stops at the first entry
        // that cannot be deleted; true means every entry beneath the directory was removed.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(new File(files[i].getAbsolutePath()));
                if (!flag) {
                    break;
                }
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        return true;
    }

    public static void writeStringToFile(String content, String filePath) {
        File dst = new File(filePath);
        String charset = CHARSET;
        StringReader reader = new StringReader(content);
        OutputStreamWriter outputStream = null;
        try {
            // The FileOutputStream truncates any existing file, so the content replaces rather
            // than appends.
            outputStream = new OutputStreamWriter(new FileOutputStream(dst), charset);
            int len = 0;
            char[] buffer = new char[1024];
            while ((len = reader.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            reader.close();
            // 打开文件失败时输出流为空
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将src重命名为dst，失败时把src的内容复制到dst
     */
    public static boolean copyFile(File src, File dst) {
        // A successful rename moves src and returns at once; only when it fails are bytes copied,
        // which leaves src in place.
        boolean result = src.renameTo(dst);
        if (result) {
            return true;
        }
        String parentName = dst.getParent();
        File parent = new File(parentName);
        if (!parent.exists()) {
            // Missing parent directories are created so the FileOutputStream below can open dst.
            parent.mkdirs();
        }
        InputStream inStream = null;
        try {
            inStream = new FileInputStream(src);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (null == inStream) {
            return false;
        }
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(dst, false);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inStream.read(buf)) != -1) {
                outStream.write(buf, 0, len);
            }
            outStream.flush();
            // result becomes true only after every byte was written and flushed; an exception
            // leaves the false from the failed rename.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != outStream) {
                try {
                    outStream.close();
                    inStream.close();
                } catch (IOException e) {
                    // A failure while closing is rethrown unchecked, unlike copy errors, which are
                    // only printed and return false.
                    throw new RuntimeException(com.gamesec.StringDecoder.decode(""), e);
                }
            }
        }
        return result;
    }

    /**
     * Runs the command and returns what it prints, or null when it cannot run.
     */
    public static String runCommand(String[] command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            InputStream in = process.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Standard output is drained before waitFor, and the collected bytes are decoded with
            // the platform default charset; any Throwable, including a command that cannot start,
            // is logged and yields null.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            process.waitFor();
            return out.toString();
        } catch (Throwable e) {
            Logger2.logError(TAG, Log.getStackTraceString(e));
            return null;
        }
    }
}

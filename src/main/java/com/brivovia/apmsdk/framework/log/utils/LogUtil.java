/*
 * Stores log entries as length-prefixed records and sends files of them to the log server.
 * writeLog appends one record: a four-byte big-endian byte count followed by the UTF-8 bytes.
 * readLog and getLogCount walk the same layout. generateLogFileName names a day's file by log
 * type, generateUploadingLogFileName builds a timestamped, counter-suffixed name for upload, and
 * getDateFromFileName reads the date back. uploadLogFile reads a file's records, picks a formatter
 * from the file name prefix, posts the result and records success in LogContext.sIsUploadSuccess.
 */
package com.brivovia.apmsdk.framework.log.utils;

import android.text.TextUtils;
import android.util.Log;

import com.brivovia.apmsdk.framework.common.Prefs;
import com.brivovia.apmsdk.framework.common.security.StreamUtil;
import com.brivovia.apmsdk.framework.common.utils.DateUtil;
import com.brivovia.apmsdk.framework.common.utils.LogUploadUtil;
import com.brivovia.apmsdk.framework.log.LogContext;
import com.brivovia.apmsdk.framework.log.LogFormatter;
import com.brivovia.apmsdk.framework.log.impl.ANRLogFormatter;
import com.brivovia.apmsdk.framework.log.impl.ActionLogFormatter;
import com.brivovia.apmsdk.framework.log.impl.FatalLogFormatter;
import com.brivovia.apmsdk.framework.log.impl.SystemLogFormatter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class LogUtil {

    private static final String TAG = "LogUtil";

    public static final String SYS_FILE_NAME_SUFFIX = "sys";

    public static final String ACTION_FILE_NAME_SUFFIX = "stat";

    public static final String ANR_FILE_NAME_SUFFIX = "anr";

    public static final String FATAL_FILE_NAME_SUFFIX = "fatal";

    public static final String MARK_FILE_NAME_SUFFIX = "mark";

    public static final String UPLOAD_FILE_NAME_SUFFIX = "_upload";

    /**
     * 循环次数
     */
    static final int CYCLE = 1 << 30;

    /**
     * 日期格式化字符串
     */
    static final String FORMATTER = "yyyyMMddHHmmss";

    /**
     * 不同长度标识不同格式
     */
    static final int FORMATTER_LEN = FORMATTER.length();

    static final String YMD_FORMATTER = "yyyyMMdd";

    static final int YMD_FORMATTER_LEN = YMD_FORMATTER.length();

    /**
     * Counter behind randomNextInt, shared by all calls in the process; it gives upload names made
     * within the same second distinct suffixes.
     */
    private static int next = 0;

    /**
     * 格式化成 yyyy-MM-dd HH:mm:ss
     */
    public static String formatDate(Date date) {
        return DateUtil.format(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 格式化成 formatter格式
     */
    public static String formatDate(Date date, String formatter) {
        return DateUtil.format(date, formatter);
    }

    /**
     * 日志读出
     */
    public static JSONArray readLog(InputStream inputStream) {
        JSONArray jsonArray = new JSONArray();
        DataInputStream dis = null;
        byte[] data;
        try {
            dis = new DataInputStream(inputStream);
            // Reads one record per pass while bytes remain. A truncated last record makes
            // readFully throw, and the catch returns the records decoded so far as strings in file
            // order.
            while (dis.available() > 0) {
                int logLength = dis.readInt();
                data = new byte[logLength];
                dis.readFully(data);

                String log = new String(data, "UTF-8");
                jsonArray.put(jsonArray.length(), log);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtil.close(dis);
        }
        return jsonArray;
    }

    /**
     * Creates missing parent folders, then opens the file in append mode, so each call adds one
     * record after the existing ones. Returns false when the path has no parent or the folders
     * cannot be made.
     */
    public static boolean writeLog(String fileName, String data) {
        try {
            File logFile = new File(fileName);
            if (!logFile.exists()) {
                File parent = logFile.getParentFile();
                if (parent == null) {
                    Log.e(TAG, "getParentFile result in null, path:" + fileName);
                    return false;
                }
                if (!parent.exists()) {
                    boolean createMk = parent.mkdirs();
                    if (!createMk) {
                        Log.e(TAG, "mkdir|createNewFile for writeLog to path:" + fileName + " failed!");
                        return false;
                    }
                }
            }

            OutputStream outputStream = new FileOutputStream(fileName, true);
            return writeLog(outputStream, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean writeLog(OutputStream outputStream, String data) {
        DataOutputStream dos = null;
        boolean result = false;
        try {
            dos = new DataOutputStream(outputStream);
            // The prefix counts bytes, not characters: "héllo" has 5 characters but 6 UTF-8 bytes,
            // so 6 is written. readLog relies on this to size its buffer.
            dos.writeInt(data.getBytes("UTF-8").length);
            dos.write(data.getBytes("UTF-8"));
            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            StreamUtil.close(dos);
        }
        return result;
    }

    public static int getLogCount(String path) {
        int count = 0;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            count = getLogCount(inputStream);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return count;
    }

    public static int getLogCount(InputStream inputStream) {
        int count = 0;
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(inputStream);
            // Counts records by reading each length and skipping that many bytes without decoding
            // them. An error stops the count at the records passed so far; a file that can't be
            // opened counts 0.
            while (dis.available() > 0) {
                int logLength = dis.readInt();
                dis.skipBytes(logLength);
                count++;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            StreamUtil.close(dis);
        }
        return count;
    }

    /**
     * Type codes map to prefixes: 1 sys, 2 stat, 3 mark, 4 fatal, 5 anr. Type 2 gives
     * "stat_yyyyMMdd_log" with today's digits. Any other code leaves the prefix empty, giving
     * "_yyyyMMdd_log". The name changes only with the day, so one day's records of one type share
     * a file.
     */
    public static String generateLogFileName(int type) {
        String logFileName = "";
        switch (type) {
            case 2:
                logFileName = ACTION_FILE_NAME_SUFFIX;
                break;
            case 1:
                logFileName = SYS_FILE_NAME_SUFFIX;
                break;
            case 3:
                logFileName = MARK_FILE_NAME_SUFFIX;
                break;
            case 4:
                logFileName = FATAL_FILE_NAME_SUFFIX;
                break;
            case 5:
                logFileName = ANR_FILE_NAME_SUFFIX;
                break;
        }
        return logFileName + "_" + formatDate(new Date(), YMD_FORMATTER) + "_log";
    }

    public static String generateUploadingLogFileName(String origin) {
        // Every run of eight digits in the file name is replaced by the 14-digit timestamp; the
        // folder part is kept. "stat_yyyyMMdd_log" becomes "stat_yyyyMMddHHmmss_log_upload3".
        int nameStart = origin.lastIndexOf(File.separator) + 1;
        String uploadingFileName = origin.substring(0, nameStart) + origin.substring(nameStart).replaceAll("[0-9]{8}", formatDate(new Date(), FORMATTER));
        uploadingFileName = uploadingFileName + UPLOAD_FILE_NAME_SUFFIX + randomNextInt();
        return uploadingFileName;
    }

    /**
     * Returns 1, 2, … up to CYCLE (2^30). The next call resets to 0 and returns 0, and counting
     * then starts again at 1.
     */
    private static int randomNextInt() {
        next++;
        if (next > CYCLE) {
            next = 0;
        }
        return next;
    }

    /**
     * Takes the second "_"-separated piece of the string. A 14-character piece is parsed as
     * yyyyMMddHHmmss, an 8-character piece as yyyyMMdd, and any other length returns null. For
     * example, "stat_yyyyMMdd_log" uses the day pattern and "stat_yyyyMMddHHmmss_log_upload3" uses
     * the full pattern. The method expects a bare file name, since "_" in folder names would shift
     * the pieces.
     */
    public static Date getDateFromFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        String[] times = fileName.split("_");
        if (times == null || times.length < 2) {
            return null;
        }

        String time = times[1];
        String formatter = null;
        int len = -1;
        if (time.length() == FORMATTER_LEN) {
            formatter = FORMATTER;
            len = FORMATTER_LEN;
        } else if (time.length() == YMD_FORMATTER_LEN) {
            formatter = YMD_FORMATTER;
            len = YMD_FORMATTER_LEN;
        }

        if (len > 0 && !TextUtils.isEmpty(formatter)) {
            try {
                return DateUtil.parse(time.substring(0, len), formatter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A missing file counts as done and returns true. The return value reports whether the file
     * was handled, not whether the post succeeded: a failed post still returns true and keeps the
     * file, and callers read LogContext.sIsUploadSuccess for the outcome.
     */
    public static boolean uploadLogFile(String path, boolean isDeleteFile) {
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }

        FileInputStream fis = null;
        String logContent = null;
        try {
            fis = new FileInputStream(file);
            JSONArray rawLogArray = LogUtil.readLog(fis);
            logContent = handleNewLogFormat(path, rawLogArray);

            // Empty formatted content returns true without posting or deleting the file.
            if (TextUtils.isEmpty(logContent)) {
                return true;
            }

            try {
                // If the post throws, sIsUploadSuccess is set to false, so the file is kept.
                LogContext.sIsUploadSuccess = LogUploadUtil.postLogToRemoteServerByBatch(Prefs.LOG_SERVER, logContent);

            } catch (Exception e) {
                LogContext.sIsUploadSuccess = false;
                e.printStackTrace();
            }

            // The file is removed only after a successful post and only when the caller asked for
            // deletion.
            if (LogContext.sIsUploadSuccess && isDeleteFile) {
                file.delete();
            }
        } catch (JSONException e) {
            file.delete();
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "upload failed:" + e.toString());
            return false;
        } finally {
            StreamUtil.close(fis);
        }

        return true;
    }

    private static String handleNewLogFormat(String filePath, JSONArray rawLogArray) throws JSONException {
        LogFormatter logFormatter = getLogFormatter(filePath);
        return logFormatter.format(LogContext.getInstance(), rawLogArray);
    }

    /**
     * Chooses a formatter by the prefix of the last path segment: sys, stat, fatal or anr. A
     * "mark" file or any other name gets null. handleNewLogFormat then throws on it, and
     * uploadLogFile's general catch returns false and keeps the file.
     */
    private static LogFormatter getLogFormatter(String filePath) {
        String[] fileNames = filePath.split(File.separator);
        if (fileNames == null || fileNames.length <= 0) {
            return null;
        }
        String fileName = fileNames[fileNames.length - 1];
        if (fileName.startsWith(SYS_FILE_NAME_SUFFIX)) {
            return new SystemLogFormatter();
        }
        if (fileName.startsWith(ACTION_FILE_NAME_SUFFIX)) {
            return new ActionLogFormatter();
        }
        if (fileName.startsWith(FATAL_FILE_NAME_SUFFIX)) {
            return new FatalLogFormatter();
        }
        if (fileName.startsWith(ANR_FILE_NAME_SUFFIX)) {
            return new ANRLogFormatter();
        }
        return null;
    }
}

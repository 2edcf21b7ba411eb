/*
 * Stores log entries as length-prefixed UTF-8 records in per-type files, then reads such a file
 * back and uploads it to the log server. writeLog appends one record at a time, readLog and
 * getLogCount walk the same record layout, and uploadLogFile ties it together: it reads every
 * record, picks a formatter from the file-name prefix, posts the formatted text, and deletes the
 * file only after a successful upload. File names carry a date in their second
 * underscore-separated field, which generateLogFileName, generateUploadingLogFileName and
 * getDateFromFileName all rely on. Upload outcome is shared through the static
 * LogContext.sIsUploadSuccess flag.
 */
package com.brivovia.apmsdk.log.utils;

import android.text.TextUtils;
import android.util.Log;

import com.brivovia.apmsdk.common.dns.UCDNSHelper;
import com.brivovia.apmsdk.common.security.StreamUtil;
import com.brivovia.apmsdk.common.utils.DateUtil;
import com.brivovia.apmsdk.common.utils.LogUploadUtil;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogFormatter;
import com.brivovia.apmsdk.log.impl.ANRLogFormatter;
import com.brivovia.apmsdk.log.impl.ActionLogFormatter;
import com.brivovia.apmsdk.log.impl.FatalLogFormatter;
import com.brivovia.apmsdk.log.impl.SystemLogFormatter;
import com.brivovia.payment.face.Prefs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class LogUtil {


    /**
     * These prefixes open every generated file name and are matched with startsWith in
     * getLogFormatter, so changing one stops older files from being formatted.
     */
    public static final String ACTION_FILE_NAME_SUFFIX = "stat";
    public static final String SYS_FILE_NAME_SUFFIX = "sys";
    public static final String ANR_FILE_NAME_SUFFIX = "anr";
    public static final String FATAL_FILE_NAME_SUFFIX = "fatal";
    public static final String MARK_FILE_NAME_SUFFIX = "mark";

    private static final String TAG = "LogUtil";


    /**
     * Wrap limit for the upload-name counter, 2^30.
     */
    static final int CYCLE = 1073741824;
    /**
     * The length constants must equal the pattern lengths, because getDateFromFileName chooses the
     * pattern by the length of the date field.
     */
    static final String FORMATTER = "yyyyMMddHHmmss";
    static final int FORMATTER_LEN = 14;
    static final String YMD_FORMATTER = "yyyyMMdd";
    static final int YMD_FORMATTER_LEN = 8;
    /**
     * Counter behind the numeric tail of upload file names; shared by every caller in the process.
     */
    private static int next = 0;    //记录生成数字
    public static final String UPLOAD_FILE_NAME_SUFFIX = "_upload";

    /**
     * 时间转字符串
     *
     * @param date
     * @return
     */
    public static String formatDate(Date date) {
        return DateUtil.format(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDate(Date date, String format) {
        return DateUtil.format(date, format);
    }


    /**
     * 从stream读取unicode编码的日志
     *
     * @param is
     * @return
     */
    public static JSONArray readLog(InputStream is) {
        JSONArray logs = new JSONArray();
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(is);
            // Stops when available() reports zero, so a stream that only reports buffered bytes
            // may end early; each record is a 4-byte length followed by that many UTF-8 bytes.
            while (dis.available() > 0) {
                int len = dis.readInt();
                byte[] buf = new byte[len];
                try {
                    // A truncated final record ends the loop, and the records read so far are
                    // still returned.
                    dis.readFully(buf);
                } catch (EOFException e) {

                    Log.w("LogUtil", "read log error");
                    break;
                }
                String log = new String(buf, "UTF-8");
                logs.put(logs.length(), log);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtil.close(dis);
        }
        return logs;
    }

    /**
     * 写日志到文件
     *
     * @param logPath
     * @param log
     */
    public static boolean writeLog(String logPath, String log) {
        File file = null;
        try {
            file = new File(logPath);
            if (!file.exists()) {
                File dir = file.getParentFile();
                if (dir == null) {
                    Log.e("LogUtil", "getParentFile result in null, path:" + logPath);
                    return false;
                }

                if (!dir.exists()) {
                    if (!dir.mkdirs()) { //容错
                        Log.e("LogUtil", "mkdir|createNewFile for writeLog to path:" + logPath + " failed!");
                        return false;
                    }
                }
            }
            // Opened in append mode, so each call adds one record after the existing ones.
            return writeLog(new FileOutputStream(logPath, true), log);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 写日志到流
     *
     * @param os
     * @param log
     */
    public static boolean writeLog(OutputStream os, String log) {
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(os);
            // The length written is the UTF-8 byte count, not the character count, so readLog can
            // size its buffer exactly.
            dos.writeInt(log.getBytes("UTF-8").length);
            dos.write(log.getBytes("UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtil.close(dos);
        }
        return true;
    }

    /**
     * 获取日志的数量
     *
     * @param path
     * @return
     */
    public static int getLogCount(String path) {
        // A missing or unreadable file counts as zero logs.
        try {
            return getLogCount(new FileInputStream(path));
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取日志的数量
     *
     * @param is
     * @return
     */
    public static int getLogCount(InputStream is) {
        int count = 0;
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(is);
            while (dis.available() > 0) {
                int len = dis.readInt();
                // Skips the payload without decoding it; the count is the number of length headers
                // read.
                dis.skipBytes(len);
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
     * generate log file name
     *
     * @param type
     * @return
     */
    public static String generateLogFileName(int type) {
        String name = "";
        // Types outside 1 to 5 leave the prefix empty, so the name starts with the underscore.
        switch (type) {
            case 1:
                name = SYS_FILE_NAME_SUFFIX;
                break;
            case 2:
                name = ACTION_FILE_NAME_SUFFIX;
                break;
            case 3:
                name = MARK_FILE_NAME_SUFFIX;
                break;
            case 4:
                name = FATAL_FILE_NAME_SUFFIX;
                break;
            case 5:
                name = ANR_FILE_NAME_SUFFIX;
                break;
        }

        // Gives names like "sys_yyyyMMdd_log", which puts the 8-digit date in field 1 for
        // getDateFromFileName.
        return name + "_" + formatDate(new Date(), YMD_FORMATTER) + "_log";

    }

    /**
     * generate uploading log file name
     *
     * @return
     */
    public static String generateUploadingLogFileName(String failedFileName) {
        // Swaps every 8-digit run for a 14-digit timestamp and appends a counter, e.g.
        // "sys_yyyyMMdd_log" becomes "sys_yyyyMMddHHmmss_log_upload1"; the date field keeps
        // position 1.
        return failedFileName.replaceAll("[0-9]{8}", formatDate(new Date(), FORMATTER)) + UPLOAD_FILE_NAME_SUFFIX + randomNextInt();
    }

    private static int randomNextInt() {
        ++next;
        // When the counter passes CYCLE it resets, so the call after 2^30 returns 0 and numbering
        // starts again.
        if (next > CYCLE) {
            next = 0;
        }
        return next;
    }

    public static Date getDateFromFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) return null;
        Date date = null;
        String[] splits = fileName.split("_");
        if ((splits != null && splits.length >= 2)) {
            int len = -1;
            String format = null;
            // Only field 1 is checked, so names whose date sits elsewhere yield null.
            String d = splits[1];
            if (d.length() == FORMATTER_LEN) {
                format = FORMATTER;
                len = FORMATTER_LEN;

            } else if (d.length() == YMD_FORMATTER_LEN) {
                format = YMD_FORMATTER;
                len = YMD_FORMATTER_LEN;
            } else {
                return null;
            }

            if (len > 0 && !TextUtils.isEmpty(format))
                try {
                    date = DateUtil.parse(d.substring(0, len), format);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
        }
        return date;
    }


    /**
     * 上传日志文件
     *
     * @param path
     * @param isDeleteLocal
     * @return
     */
    public static boolean uploadLogFile(String path, boolean isDeleteLocal) {
        File file = new File(path);
        // A file that no longer exists is treated as already handled and reports success.
        if (!file.exists()) return true;

        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
            JSONArray logs = readLog(fis);

            String log = handleNewLogFormat(path, logs);
            // Nothing to send after formatting counts as success and leaves the file in place.
            if (TextUtils.isEmpty(log)) return true;

            /** the real host address of the url**/
            String sHostName = UCDNSHelper.getHostName(Prefs.LOG_SERVER);
            String newUrl = UCDNSHelper.replaceHostURLToIpURL(Prefs.LOG_SERVER);
            // Reset before each attempt so an earlier upload's result cannot trigger deletion of
            // this file.
            LogContext.sIsUploadSuccess = false;
            // An empty mapped URL means no IP is known for the host, so the named host is tried
            // first; a protocol or I/O failure then asks the DNS helper for an IP to retry with.
            if (TextUtils.isEmpty(newUrl)) {
                try {
                    LogContext.sIsUploadSuccess = LogUploadUtil.postLogToRemoteServerByBatch(Prefs.LOG_SERVER, log);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    newUrl = UCDNSHelper.requestUCDNSForIP(UCDNSHelper.getHostName(Prefs.LOG_SERVER));
                } catch (IOException e) {
                    e.printStackTrace();
                    newUrl = UCDNSHelper.requestUCDNSForIP(UCDNSHelper.getHostName(Prefs.LOG_SERVER));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(newUrl)) {
                // A bare IP is turned into a full URL on the server's path before posting.
                if (UCDNSHelper.isIP(newUrl)) {
                    newUrl = UCDNSHelper.replaceHostURLToIpURL(Prefs.LOG_SERVER, newUrl);
                }

                if (!TextUtils.isEmpty(newUrl)) {
                    try {
                        LogContext.sIsUploadSuccess = LogUploadUtil.postLogToRemoteServerByBatch(newUrl, log);
                    } catch (ClientProtocolException e) {
                        // A failed post through an IP marks that IP unusable for the host, so a
                        // later upload picks another.
                        UCDNSHelper.setUnusedIPFromCacheByHostName(sHostName, UCDNSHelper.getHostName(newUrl));
                        e.printStackTrace();
                    } catch (IOException e) {
                        UCDNSHelper.setUnusedIPFromCacheByHostName(sHostName, UCDNSHelper.getHostName(newUrl));
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (LogContext.sIsUploadSuccess && isDeleteLocal) file.delete();

            // Returns true whenever no exception escapes, even if the post failed; callers must
            // read sIsUploadSuccess to learn the outcome.
            return true;
        } catch (JSONException e) {
            // Content that the formatter cannot turn into JSON is dropped by deleting the file.
            file.delete();
            return false;
        } catch (Throwable e) {
            e.printStackTrace();

            Log.e(TAG, "upload failed:" + e.toString());

            return false;
        } finally {
            StreamUtil.close(fis);
        }
    }


    //*************************************处理新日志格式************************************************

    /**
     * 根据日志文件名对应的格式对json处理；
     *
     * @param logs
     */
    private static String handleNewLogFormat(String failedFilePath, JSONArray logs) throws JSONException {
        LogFormatter logFormatter = getLogFormatter(failedFilePath);
        return logFormatter.format(LogContext.getInstance(), logs);
    }


    private static LogFormatter getLogFormatter(String failedFilePath) {

        // The formatter is chosen from the last path segment only; a name matching none of the
        // four prefixes, such as a mark file, gets null.
        String[] pathArray = failedFilePath.split(File.separator);
        if (pathArray != null && pathArray.length > 0) {
            String fileName = pathArray[pathArray.length - 1];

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

        }
        return null;
    }


    //*************************************************************************************************
}

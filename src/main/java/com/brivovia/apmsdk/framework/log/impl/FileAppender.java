/*
 * Writes each log event as one encoded JSON line into a file under the context's internal log
 * directory, and hands the file off for upload when the upload filter accepts it. append queues
 * the work on a static executor shared by every instance, while appendSync runs it on the caller's
 * thread; both go through doAppende. When free internal storage is at or below the configured
 * limit, doAppende deletes logs more than a day old and tries once more. If storage is still short
 * it falls back to the network appender, if one is set. Before upload the file is renamed, so
 * later writes go to the original name rather than to the file being uploaded.
 */
package com.brivovia.apmsdk.framework.log.impl;

import android.text.TextUtils;
import android.util.Log;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.apmsdk.framework.common.utils.NetWorkInfoUtil;
import com.brivovia.apmsdk.framework.log.HistoryLogCtrl;
import com.brivovia.apmsdk.framework.log.LogAppender;
import com.brivovia.apmsdk.framework.log.LogContext;
import com.brivovia.apmsdk.framework.log.LogEvent;
import com.brivovia.apmsdk.framework.log.LogFileUploader;
import com.brivovia.apmsdk.framework.log.info.RuntimeInfo;
import com.brivovia.apmsdk.framework.log.utils.LogUtil;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAppender extends FormatterAppender {
    private static final String TAG = "FileAppender";
    /**
     * Static, so setExecutor swaps the executor for every FileAppender at once; it starts as
     * LogContext.FILE_EXECUTOR.
     */
    private static Executor sFileExecutor = LogContext.FILE_EXECUTOR;
    private LogFileUploader mFileUploader;
    /**
     * Decides from the full file path whether the file is ready to upload; with no filter set,
     * files are only written, never uploaded.
     */
    private UploadFilter mFilter;

    /**
     * Receives the event directly when no storage is usable even after old logs are deleted; when
     * null, the event is dropped in that case.
     */
    private LogAppender mNetworkAppender;

    static void setExecutor(Executor executor) {
        sFileExecutor = executor;
    }

    public void setUploadFilter(UploadFilter filter) {
        this.mFilter = filter;
    }

    public UploadFilter getUploadFilter() {
        return mFilter;
    }

    public void setNetworkAppender(LogAppender appender) {
        this.mNetworkAppender = appender;
    }

    public void setFileUploader(LogFileUploader uploader) {
        this.mFileUploader = uploader;
    }

    public LogFileUploader getFileUploader() {
        return mFileUploader;
    }

    /**
     * File name only, joined with File.separator to the internal log path at each write.
     */
    String mFileName;

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getFileName() {
        return this.mFileName;
    }

    @Override
    public void append(final LogContext context, final LogEvent event) {
        sFileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Throwable is caught so a failing write, even an Error, ends only this task
                // instead of propagating out of run.
                try {
                    doAppende(context, true, event);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void appendSync(LogContext context, LogEvent event) {
        try {
            // allowRetry starts true so a full storage gets one cleanup-and-retry pass before any
            // fallback.
            doAppende(context, true, event);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void doAppende(LogContext context, boolean allowRetry, LogEvent event) {
        // 检测内部存储是否足够
        String logDir = context.getInternalLogPath();
        if (logDir != null) {
            long left = context.getSystemProxy().getLeftInternalStorage();
            // Free space equal to the limit already counts as full: with 50 left and a limit of
            // 50, logDir becomes null.
            if (left <= context.getConfig().getInternalStorageLimit()) {
                logDir = null;
            }
        }

        if (logDir == null) {
            Log.w(TAG, "没有可用存储空间");

            if (allowRetry) {
                Log.d(TAG, "开始旧日志检查删除");
                // Deletes log files dated more than one day before now, then recurses with
                // allowRetry false so this branch runs at most once per event.
                HistoryLogCtrl.deleteLogs(context, new HistoryLogFileFilter(new Date(), 1));
                doAppende(context, false, event);
            } else if (mNetworkAppender != null) {
                mNetworkAppender.append(context, event);
            }
        } else {
            String fileName = logDir + File.separator + this.mFileName;
            String log = writeLog2File(event);
            // Null or empty output, as for a null event or an empty message, writes nothing and
            // skips the upload check.
            if (!TextUtils.isEmpty(log)) {
                LogUtil.writeLog(fileName, log);

                if (this.mFilter != null && this.mFilter.filter(fileName)) {
                    // Without an uploader the accepted file is left in place under its current
                    // name.
                    if (mFileUploader == null) {
                        return;
                    }

                    // 上传前检查
                    HistoryLogCtrl.checkLogCount(context);

                    String newFilePath = LogUtil.generateUploadingLogFileName(fileName);

                    // The upload uses the renamed path; if the rename fails nothing is uploaded
                    // and the log stays in the original file.
                    if (new File(fileName).renameTo(new File(newFilePath))) {
                        mFileUploader.upload(newFilePath);
                    } else {
                        Log.e(TAG, "重命名文件失败 from:" + fileName + " to:" + newFilePath);
                    }
                }
            }
        }
    }

    private String writeLog2File(LogEvent event) {
        JSONObject obj = new JSONObject();

        // Returning null makes doAppende skip the write, so events without a message never reach
        // the file.
        if (event == null || TextUtils.isEmpty(event.getMsg())) {
            return null;
        }

        // For example, module "net" and tag "http" give class "net_http".
        String className = event.getModule() + "_" + event.getTag();

        try {
            obj.put("class", className);
            obj.put("msg", event.getMsg());
            obj.put("detail", event.getDetail());
            obj.put("code", event.getCode());
            obj.put("level", event.getLogLevel());
            obj.put("errtime", event.getLogTime());
            // The network subtype is read when the line is built, not taken from the event.
            obj.put("network", NetWorkInfoUtil.getSubTypeName(CommonVars.context));
            obj.put("duration", event.getDuration());
            if (CommonVars.INTEGRATION_MODE == 1) {
                // In integration mode 1 the event itself is mutated: an empty game id is replaced
                // by CommonVars.GAME_ID before being written.
                if (TextUtils.isEmpty(event.getGameId())) {
                    event.setGameId(CommonVars.GAME_ID);
                }
                obj.put("gameid", event.getGameId());
            }

            // error, fatal and ANR logs carry runtime info
            if (4 == event.getLogLevel()
                    || 6 == event.getLogLevel()
                    || 7 == event.getLogLevel()) {
                obj.put("runtime", new RuntimeInfo().formatRuntimeInfo());
            }
        } catch (JSONException e) {
            // A failing put still lets the partly filled object be encoded and written.
            e.printStackTrace();
        }

        // Encoded with the inherited nativeEncodeLog; JsonLogFormatter reads lines back with
        // nativeDecodeLog, falling back to decode.
        return nativeEncodeLog(obj.toString());
    }
}

package com.brivovia.apmsdk.framework.log;

import com.brivovia.apmsdk.framework.log.utils.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Housekeeping of the log folder: old files are deleted or handed to the uploader, and the folder
 * never holds more than MAX_LOG_FILES files.
 */
public class HistoryLogCtrl {

    static final int MAX_LOG_FILES = 30;

    private static LogFileUploader sLogFileUploader;

    public static void setLogFileUploader(LogFileUploader uploader) {
        sLogFileUploader = uploader;
    }

    private static File[] listLogs(LogContext context) {
        String dir = context.getInternalLogPath();
        File[] files = dir == null ? null : new File(dir).listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Deletes each file that deleteFilter accepts and uploads each other file that uploadFilter
     * accepts. A file that is not yet named for upload is renamed first, so that new records go
     * to a fresh file while it is sent.
     */
    public static void processHistoryLog(LogContext context, FileFilter deleteFilter, FileFilter uploadFilter) {
        for (File file : listLogs(context)) {
            if (deleteFilter.accept(file)) {
                file.delete();
            } else if (sLogFileUploader != null && uploadFilter.accept(file)) {
                String path = file.getAbsolutePath();
                if (!file.getName().contains(LogUtil.UPLOAD_FILE_NAME_SUFFIX)) {
                    path = LogUtil.generateUploadingLogFileName(path);
                    if (!file.renameTo(new File(path))) {
                        continue;
                    }
                }
                sLogFileUploader.upload(path);
            }
        }
    }

    public static void deleteLogs(LogContext context, FileFilter filter) {
        for (File file : listLogs(context)) {
            if (filter.accept(file)) {
                file.delete();
            }
        }
    }

    /**
     * Deletes the oldest files (by last change) beyond MAX_LOG_FILES.
     */
    public static void checkLogCount(LogContext context) {
        File[] files = listLogs(context);
        if (files.length <= MAX_LOG_FILES) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length - MAX_LOG_FILES; i++) {
            files[i].delete();
        }
    }
}

/*
 * Streams an HTTP response body into a local file, either writing a new file from offset zero or,
 * for a 206 partial response, resuming at the offset given by Content-Range. readFromResponse
 * picks the path: on 206 it parses the header with parseContentRange and checks the range against
 * the bytes already on disk before calling readFromResponseRange; otherwise it records the total
 * length, reports the headers and defers to the superclass. Both read loops consult the shared
 * HttpLimitSpeed throttle before and after each buffer, sleep when it asks, and stop early once
 * the stopped flag is set. fileCompleteLength can be preset by onHeadRequestResponseReceived and
 * is otherwise filled from the response length or the number of bytes written. Byte-array success
 * and failure callbacks are redirected to the abstract File-based ones.
 */
package com.torbenix.fenvevio.http;

import com.torbenix.fenvevio.EjoyConst;
import android.text.TextUtils;
import android.util.Pair;

import com.torbenix.fenvevio.utils.LogUtil;
import com.fenvevio.okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

/**
 * 带文件支持的HTTP请求响应处理器
 */
public abstract class FileHttpResponseHandler extends HttpResponseHandler {

    private static final String TAG = "FileHttpResponseHandler";

    protected ProgressController progressController;

    protected File file;

    /**
     * A value of zero or below means the total is not yet known; each read path fills it in only
     * in that case, so a length learned earlier is never replaced by a later response.
     */
    protected long fileCompleteLength;//最终下载的文件文件总长度

    protected double kps_limit = 0d;

    protected float interval_limit;

    /**
     * Passed with every checkSleep and receiveBytes call so the throttle can account and delay
     * this download according to its priority.
     */
    protected int priority = 0;

    public FileHttpResponseHandler(File file, double limit, float limit_interval, String taskId, int priority) {
        this.file = file;
        // The speed limit goes to the shared HttpLimitSpeed instance rather than being stored on
        // this handler.
        HttpLimitSpeed.getInstance().setLimit(limit, limit_interval);
        this.taskId = taskId;
        progressController = new ProgressController();
        this.priority = priority;
    }

    @Override
    public void onSuccess(int statusCode, Map<String, List<String>> headersMap, byte[] resp) {
        // The byte array is ignored because the body has already been written to file, which is
        // what subclasses receive.
        onSuccess(statusCode, headersMap, file);
    }

    @Override
    public void onFailure(int statusCode, Map<String, List<String>> headersMap, byte[] errorBody) {
        onFailure(statusCode, headersMap, file);
    }

    @Override
    protected byte[] readFrom(InputStream inputStream, long length,
                              Map<String, List<String>> headersMap) throws IOException {
        // Returns null on every path, since the data lives in the file rather than in memory.
        if (inputStream == null) {
            return null;
        }
        if (this.fileCompleteLength <= 0 && length > 0) {
            this.fileCompleteLength = length;
        }

        // Headers are reported before the existing file is removed and recreated below.
        onFileReceivedHeader(headersMap);

        // Deleting first means this path always writes from byte zero, discarding any partial data
        // left by an earlier attempt.
        if (file.exists()) {
            file.delete();
        }

        file.createNewFile();
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
        int readBufferSize = getReadBufferSize();
        byte[] data = new byte[readBufferSize];
        int count;
        long totalCount = 0;
        do {
            if (stopped) {
                LogUtil.d(TAG, "cancelled in read buffer state");
                break;
            }

            // The true argument marks the check made before a read; a result of zero means read
            // now, anything else is the number of milliseconds to wait.
            long needSleepTime = HttpLimitSpeed.getInstance().checkSleep(priority, true);
            if (needSleepTime == 0) {
                count = inputStream.read(data, 0, readBufferSize);
                // A count of -1 is end of stream and ends the loop.
                if (count != -1) {
                    outputStream.write(data, 0, count);
                    totalCount += count;

                    onProgressChanged(totalCount, length, headersMap);

                    //增加下载计数
                    HttpLimitSpeed.getInstance().receiveBytes(priority, count);
                    // Checked again after the bytes are counted, so a buffer that pushes past the
                    // limit is followed by a pause before the next read.
                    needSleepTime = HttpLimitSpeed.getInstance().checkSleep(priority, false);

                    if (needSleepTime > 0) {
                        onProgressChanged(totalCount, length, headersMap);
                        sleep(needSleepTime);
                    }
                }
            } else {
                onProgressChanged(totalCount, length, headersMap);
                sleep(needSleepTime);
                // Setting count to zero keeps the loop going after the pause, so the stopped flag
                // and the throttle are checked again before any read.
                count = 0;
            }
        } while (count != -1);

        // With no length from headers, the bytes written become the total; for example, 5000 bytes
        // read with length -1 gives 5000.
        if (fileCompleteLength <= 0) {
            fileCompleteLength = totalCount;
        }

        //flush流
        outputStream.flush();
        } finally {
            // Closed in finally so the file handle is released even when a read or write throws.
            outputStream.close();
        }
        return null;
    }

    protected byte[] readFromResponseRange(Response response, Pair<Long, Long> range) throws IOException {
        InputStream inputStream = response.body().byteStream();
        // Mode rwd writes file content synchronously to storage; seeking keeps the bytes before
        // range.first intact.
        RandomAccessFile oSavedFile = new RandomAccessFile(this.file, "rwd");
        try {
        oSavedFile.seek(range.first);

        int readBufferSize = getReadBufferSize();
        LogUtil.w(TAG, "current read buffer size:" + readBufferSize);
        byte[] data = new byte[readBufferSize];
        int count;
        // Progress counts from the resume offset so it reflects the whole file; starting at
        // 1887836, one 4096-byte read reports 1891932.
        long totalCount = range.first;
        do {
            if (stopped) {
                LogUtil.d(TAG, "cancelled in read buffer state");
                break;
            }

            long needSleepTime = HttpLimitSpeed.getInstance().checkSleep(priority, true);
            if (needSleepTime == 0) {
                count = inputStream.read(data, 0, readBufferSize);
                if (count != -1) {
                    oSavedFile.write(data, 0, count);
                    totalCount += count;

                    // Progress is measured against fileCompleteLength because this response
                    // carries only part of the file.
                    onProgressChanged(totalCount, fileCompleteLength, response.headers().toMultimap());
                    //增加下载计数
                    HttpLimitSpeed.getInstance().receiveBytes(priority, count);
                    needSleepTime = HttpLimitSpeed.getInstance().checkSleep(priority, false);

                    if (needSleepTime > 0) {
                        onProgressChanged(totalCount, fileCompleteLength, response.headers().toMultimap());
                        sleep(needSleepTime);
                    }
                }
            } else {
                onProgressChanged(totalCount, fileCompleteLength, response.headers().toMultimap());
                sleep(needSleepTime);
                count = 0;
            }
        } while (count != -1);

        // Here the fallback total includes the resume offset, as totalCount started there.
        if (fileCompleteLength <= 0) {
            fileCompleteLength = totalCount;
        }
        } finally {
            oSavedFile.close();
        }
        return null; //如果是写入文件的回调 ，本地无需记录数据
    }

    private void sleep(long time) {
        try {
            // An interruption is only logged; the loop carries on and sees the stopped flag on its
            // next pass.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected byte[] readFromResponse(Response response) throws IOException {
        if (response.code() == 206) {//服务器支持断点续传
            String contentRange = response.header("Content-Range");
            Pair<Long, Long> range = parseContentRange(contentRange, fileCompleteLength);
            // The range must both fit the bytes on disk and reach the end of the file, or the
            // partial file cannot be completed.
            if (range != null && checkResponseRangeValid(file, range)) {
                LogUtil.d(TAG, "readFromResponse begin read from range:" + taskId);
                return readFromResponseRange(response, range);
            } else {
                LogUtil.w(TAG, "not valid, return false, and delete file:" + file.getPath());
                file.delete();
                // thrown, so that the caller does not go on to report success as well
                throw new CustomHttpException(EjoyConst.FenvevioErrorCodes.ERROR_CONTENT_RANGE_INVALID, "content range not valid");
            }
        } else {
            if (fileCompleteLength <= 0) {
                // A plain response replaces nothing already known and only supplies the length
                // when none was set.
                fileCompleteLength = getContentLengthFromResponse(response);
            }

            onFileReceivedHeader(response.headers().toMultimap());
            return super.readFromResponse(response);
        }
    }

    public void onHeadRequestResponseReceived(HeadRequestResult headResult) {
        //更新文件总长度
        LogUtil.d(TAG, "onHeadRequestResponseReceived setFileCompleteLength:" + headResult.completeSize);
        // Overwrites unconditionally, so a HEAD result of -1 marks the length as unknown again.
        fileCompleteLength = headResult.completeSize;

        onFileReceivedHeader(headResult.headersMap);
    }

    public static void updateProgressNotifyInterval(int interval) {
        // The interval is static, so it applies to every handler at once.
        ProgressController.updateProgressNotifyInterval(interval);
    }

    public abstract void onSuccess(int httpStatus, Map<String, List<String>> headersMap, File newFile);

    public abstract void onFailure(int httpStatus, Map<String, List<String>> headersMap, File oldFile);

    public abstract void onFileReceivedHeader(Map<String, List<String>> headersMap);

    @Override
    public abstract void onFailure(Throwable e);

    /**
     * Rate-limits progress notifications; the interval is shared across all instances while the
     * last notify time belongs to each instance.
     */
    public static class ProgressController {
        private static int mProgressNotifyInterval = -1;

        private long lastProgressNotifyTime = -1;

        public boolean checkIfProgress() {
            // A negative interval, the default, lets every call pass.
            if (mProgressNotifyInterval < 0) {
                return true;
            }

            long currentProgressTime = System.currentTimeMillis();
            // With interval 500, last time 1000 and now 1600, the gap 600 exceeds 500, so it
            // returns true and stores 1600; the first call compares against -1.
            if ((currentProgressTime - lastProgressNotifyTime) > mProgressNotifyInterval) {
                lastProgressNotifyTime = currentProgressTime;
                return true;
            }
            return false;
        }

        public static void updateProgressNotifyInterval(int interval) {
            LogUtil.d(TAG, "update progress notify interval >> " + interval);
            mProgressNotifyInterval = interval;
        }

        public static int getProgressNotifyInterval() {
            return mProgressNotifyInterval;
        }

    }

    public static class HeadRequestResult {
        public long completeSize = -1;
        public String eTag;
        public String lastModified;
        public String ifRangeField;

        /**
         * Prefers the ETag and falls back to the modified time when the ETag is null or empty; the
         * chosen value is stored and returned.
         */
        public String setIfRangeField(String eTag, String modifiedTime) {
            ifRangeField = eTag;
            if (TextUtils.isEmpty(eTag)) {
                ifRangeField = modifiedTime;
            }
            return ifRangeField;
        }

        public Map<String, List<String>> headersMap;
    }

    /**
     * Content-Range: bytes 1887836-2391831/12627890
     */
    public static Pair<Long, Long> parseContentRange(String contentRange, long contentLength) {
        if (TextUtils.isEmpty(contentRange)) {
            LogUtil.w(TAG, "parseContentRange content-range is empty return null");
            return null;
        }
        if (!contentRange.startsWith("bytes ")) {
            LogUtil.w(TAG, "parseContentRange failed, not start with bytes:" + contentRange);
            return null;
        }
        // -1 marks a position that the header left empty.
        long first = -1;
        long second = -1;
        String perfixBytes = "bytes ";
        int firstFromByteIndex = perfixBytes.length();
        // The search starts after the prefix, so a found dash is at index 6 or more and only -1
        // fails.
        int indexDash = contentRange.indexOf('-', firstFromByteIndex);
        if (indexDash <= 0) {
            LogUtil.w(TAG, "parseContentRange failed, not found - character:" + contentRange);
            return null;
        }

        //解析Content-Range的first-byte-pos节点
        String firstByte = contentRange.substring(firstFromByteIndex, indexDash);
        // An empty first part leaves first at -1, the suffix form such as bytes -200/1000.
        if (!TextUtils.isEmpty(firstByte)) {
            firstByte = firstByte.trim();
            try {
                first = Long.parseLong(firstByte);
            } catch (NumberFormatException e) {
                LogUtil.w(TAG, "parseContentRange failed, first:" + firstByte);
                return null;
            }
        }

        //解析Content-Range的last-byte-pos节点
        int indexSlash = contentRange.indexOf('/', indexDash);
        if (indexSlash <= 0) {
            LogUtil.w(TAG, "parseContentRange failed, no dash:" + contentRange);
            return null;
        }
        // For bytes 1887836-2391831/12627890 this yields 2391831 after 1887836; the total after
        // the slash is never parsed, and the caller's contentLength is used instead.
        String secondByte = contentRange.substring(indexDash + 1, indexSlash);
        if (!TextUtils.isEmpty(secondByte)) {
            secondByte = secondByte.trim();
            try {
                second = Long.parseLong(secondByte);
            } catch (NumberFormatException e) {
                LogUtil.w(TAG, "parseContentRange failed, Invalid last-byte-pos:" + secondByte);
                return null;
            }
        }

        //当first和second都为无效值时
        if (first == -1 && second == -1) {
            return null;
        }
        if (first == -1) {
            // For contentLength 1000 and second 200, first becomes 800.
            first = contentLength - second;
        } else if (second == -1) {
            // A missing last position means the range runs to the final byte, contentLength minus
            // one.
            second = contentLength - 1;
        }

        //当响应的second大于文件所有全长度时，修改second
        long completeLength = contentLength - 1;
        // Clamps to the last byte index; with contentLength 1000, a second of 1200 becomes 999.
        if (second > completeLength) {
            second = completeLength;
        }
        return new Pair<>(first, second);
    }

    private boolean checkResponseRangeValid(File file, Pair<Long, Long> range) {
        long current;
        if (file.exists()) {
            current = file.length();
        } else {
            current = 0;
        }
        long completeFileLength = fileCompleteLength - 1;

        // For a total of 12627890, a file of 1887836 bytes and range 1887836 to 12627889, both
        // tests hold; a range ending at 2391831 fails because it stops short of the last byte.
        boolean ret = current >= range.first && completeFileLength <= range.second;
        LogUtil.d(TAG, "checkResponseRangeValid first:" + current + ", " + range.first
                + ", second:" + completeFileLength + ", " + range.second);
        return ret;
    }

}

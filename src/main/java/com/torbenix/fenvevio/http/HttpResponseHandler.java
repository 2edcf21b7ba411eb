/*
 * Base class for HTTP callbacks that read a whole response body into memory and hand it to
 * onSuccess for 2xx codes or to onFailure otherwise. It takes both an HttpURLConnection and an
 * okhttp Response, and both pass through readFrom, which reports every chunk to onProgressChanged.
 * A stopped flag set by setStopped turns the okhttp result into the download-stopped error code.
 * The static read buffer size is also read by HttpLimitSpeed to size its per-period quotas.
 */
package com.torbenix.fenvevio.http;

import com.torbenix.fenvevio.EjoyConst;
import com.fenvevio.okhttp3.Response;
import com.fenvevio.okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public abstract class HttpResponseHandler {
    private static final String TAG = "HttpResponseHandler";
    /**
     * Public and mutable; readFrom sizes its chunks from this field, not from getReadBufferSize.
     */
    public static int BUFFER_SIZE = 8 * 1024;
    /**
     * 0 means unset, so getReadBufferSize falls back to BUFFER_SIZE.
     */
    private static int mReadBufferSize = 0;
    protected String taskId;

    protected boolean stopped = false;

    public void onProgressChanged(long now_bytes, final long total_bytes, final Map<String, List<String>> headers) {
    }

    public abstract void onSuccess(final int statusCode, final Map<String, List<String>> headers, final byte[] bytes);

    public abstract void onFailure(final int statusCode, final Map<String, List<String>> headers, final byte[] bytes);

    public abstract void onFailure(final Throwable e);

    public void onStart(final HttpURLConnection connection) {
    }

    public void onFinish(final HttpURLConnection connection) {
    }

    @SuppressWarnings("serial")
    public static class CustomHttpException extends RuntimeException {
        private int errCode;
        private String errMsg;

        public CustomHttpException(int errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }

        public int getCode() {
            return errCode;
        }

        @Override
        public String getMessage() {
            return errMsg;
        }
    }

    public abstract void onStopped();

    /**
     * Return the Content-Length header, or the body's length if the header is missing or not positive.
     */
    protected long getContentLengthFromResponse(Response response) {
        ResponseBody body = response.body();
        long contentLength;
        // A missing or malformed header makes Long.parseLong throw, which is caught as 0 so the
        // body's own length is used, and that can be -1 when it is unknown.
        try {
            String res = response.header("Content-Length");
            contentLength = Long.parseLong(res);
        } catch (Exception e) {
            contentLength = 0;
        }
        if (contentLength <= 0) {
            contentLength = body.contentLength();
        }
        return contentLength;
    }

    /**
     * Reads the Response from server and return its content as a byte[].
     */
    protected byte[] readFromResponse(Response response) throws IOException {
        long contentLength = getContentLengthFromResponse(response);
        return readFrom(response.body().byteStream(), contentLength, response.headers().toMultimap());
    }

    /**
     * The body comes from the error stream for non-2xx codes, and a null stream yields an empty
     * array; this path does not consult the stopped flag.
     */
    protected void processResponse(HttpURLConnection connection) {
        int statusCode = 0;
        byte[] responseBody = null;
        long contentLength = -1;
        Map<String, List<String>> headers = null;

        try {
            statusCode = connection.getResponseCode();
            contentLength = connection.getContentLength();
            headers = connection.getHeaderFields();

            if (statusCode >= 200 && statusCode < 300) { // Request Success
                responseBody = readFrom(connection.getInputStream(), contentLength, headers);
                onSuccess(statusCode, headers, responseBody);
            } else { // Request Failed
                responseBody = readFrom(connection.getErrorStream(), contentLength, headers);
                onFailure(statusCode, headers, responseBody);
            }
        } catch (IOException e) {
            onFailure(e);
        }
    }


    protected void processResponse(final Response response) {
        ResponseBody responseBody = null;
        try {
            responseBody = response.body();
            int statusCode = response.code();
            Map<String, List<String>> headers = response.headers().toMultimap();
            if (statusCode >= 200 && statusCode < 300) {
                byte[] bytes = readFromResponse(response);
                // The flag is checked after the whole body is read, so a stop that arrives without
                // a read error still ends in onFailure.
                if (stopped) {
                    onFailure(EjoyConst.FenvevioErrorCodes.ERROR_DOWNLOAD_TASK_STOPPED, headers, bytes);
                } else {
                    onSuccess(statusCode, headers, bytes);
                }

            } else {
                byte[] bytes = readFromResponse(response);
                onFailure(statusCode, headers, bytes);
            }

        } catch (final IOException e) {
            // A read error after setStopped is reported as the stopped error code with the message
            // cancelled, not as the IOException.
            onFailure(stopped ? new CustomHttpException(EjoyConst.FenvevioErrorCodes.ERROR_DOWNLOAD_TASK_STOPPED, "cancelled") : e);
        } finally {
            // The body is closed in every case, including after an exception.
            if (responseBody != null) {
                responseBody.close();
            }
        }
    }

    public static void updateReadBufferSize(int bufferSize) {
        mReadBufferSize = bufferSize;
    }

    /*
    * 未设置时默认为 BUFFER_SIZE
    * */
    public static int getReadBufferSize() {
        // Any value of 0 or below means no override.
        if (mReadBufferSize > 0) {
            return mReadBufferSize;
        }
        return BUFFER_SIZE;
    }

    protected byte[] readFrom(InputStream inputStream, long total_bytes, Map<String, List<String>> headers) throws IOException {
        if (null == inputStream) {
            return new byte[0];
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        long read_bytes_this_time;
        byte[] data = new byte[BUFFER_SIZE];
        // Each call to onProgressChanged gets the size of that chunk alone, not a running total,
        // so subclasses must add the values up themselves.
        while ((read_bytes_this_time = inputStream.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, (int) read_bytes_this_time);
            onProgressChanged(read_bytes_this_time, total_bytes, headers);
        }
        buffer.flush();
        buffer.close();

        return buffer.toByteArray();
    }

    public void setStopped() {
        this.stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}

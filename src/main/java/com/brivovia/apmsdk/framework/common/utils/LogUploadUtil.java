package com.brivovia.apmsdk.framework.common.utils;

import com.brivovia.apmsdk.framework.common.security.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LogUploadUtil {

    private static final int TIMEOUT_MS = 15000;

    /**
     * Posts one log envelope (JSON text) to the log server. True only when the server answers
     * 200; a failed connection throws.
     */
    public static boolean postLogToRemoteServerByBatch(String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        OutputStream out = null;
        InputStream in = null;
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] body = json.getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            out = conn.getOutputStream();
            out.write(body);
            out.flush();
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                StreamUtil.readText(in, "UTF-8");
            }
            return code == HttpURLConnection.HTTP_OK;
        } finally {
            StreamUtil.close(out);
            StreamUtil.close(in);
            conn.disconnect();
        }
    }
}

/*
 * Uploads files over HTTP POST on background threads through a lazily created singleton.
 * httpPostBinary streams a file as the raw request body and names it in a FileName header.
 * uploadFile wraps the file in a single-part multipart/form-data body with a fixed boundary and
 * hands the response text, or "exception" on failure, to the CallBack. Both methods return at
 * once, results arrive on the worker thread, and the finally blocks close streams and disconnect
 * whatever was opened.
 */
package com.ixnevio.audiomp3;

import android.util.Log;

import com.ixnevio.gamecenter.net.CallBack;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpVedioUtil {
    private static HttpVedioUtil httpVedioUtil;
    /**
     * Not used for buffering; uploadFile collects its response lines in a local variable.
     */
    String result = "";

    /**
     * Creates the instance on first call and returns that same object afterwards.
     */
    public static HttpVedioUtil getIntence() {
        if (httpVedioUtil == null) {
            httpVedioUtil = new HttpVedioUtil();
        }
        return httpVedioUtil;
    }

    private HttpVedioUtil() {

    }

    /**
     * Swallows close errors so that cleanup in finally blocks cannot throw over the original
     * outcome.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The file read is filePath + fileParamName joined without a separator; callBack is invoked
     * only when that file is missing, with filePath + "not exists", e.g. "rec/not exists".
     */
    public void httpPostBinary(final String regularpath, final String filePath, final String fileParamName, final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                FileInputStream fin = null;
                try {
                    URL url = null;
                    String fileToUpload = filePath + fileParamName;
                    if (!new File(fileToUpload).exists()) {
                        callBack.callBack(filePath + "not exists");
                        return;
                    }
                    url = new URL(regularpath);
                    connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    // The server learns the file name from this custom header, not from the body.
                    connection.addRequestProperty("FileName", fileParamName);
                    connection.setRequestProperty("content-type", "text/html");
                    OutputStream outStream = connection.getOutputStream();
                    BufferedOutputStream postOut = new BufferedOutputStream(
                            outStream);
                    File file = new File(fileToUpload);
                    fin = new FileInputStream(file);
                    byte[] buffer = new byte[1024];
                    // Copies 1024-byte chunks until read returns -1 at end of file (or 0).
                    while (true) {
                        int i = fin.read(buffer, 0, buffer.length);
                        if (i <= 0) {
                            break;
                        }
                        postOut.write(buffer, 0, i);
                    }

                    // The request body must be complete before getInputStream, which sends the
                    // request and waits for the response.
                    postOut.flush();
                    postOut.close();

                    InputStream out = connection.getInputStream();
                    // Only the first byte of the response is read; the rest is not examined.
                    out.read();

                    out.close();
                    // Closed again in finally through closeQuietly, which tolerates the second
                    // close.
                    fin.close();  //流都要手动关闭

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(fin);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();

    }


    /**
     * filePath is a full path; the part's filename is its last element, e.g. "/sd/rec/a.mp3" gives
     * "a.mp3".
     */
    public void uploadFile(final String uploadUrl, final String filePath, final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url;
                HttpURLConnection con = null;
                DataOutputStream ds = null;
                FileInputStream fStream = null;
                InputStream is = null;
                try {
                    String result = "";
                    Log.d("ixnevio", uploadUrl);
                    Log.d("ixnevio", filePath);
                    url = new URL(uploadUrl);
                    con = (HttpURLConnection) url.openConnection();
                    /* 允许Input、Output，不使用Cache */
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    /* 设置传送的method=POST */
                    con.setRequestMethod("POST");
                    /* setRequestProperty */
                    con.setRequestProperty("Connection", "Keep-Alive");
                    con.setRequestProperty("Charset", "UTF-8");
                    // The boundary "******" must match the delimiters written below: "--******",
                    // the disposition header, a blank line, the file bytes, then "\r\n--******--".
                    con.setRequestProperty("Content-Type",
                            "multipart/form-data;" + "boundary=" + "******");
                    /* 设置DataOutputStream */
                    ds = new DataOutputStream(con.getOutputStream());
                    String pathFileName = filePath;
                    /* 取得文件的FileInputStream */
                    fStream = new FileInputStream(pathFileName);
                    /* 设置每次写入1024bytes */
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    int length = -1;
                    ds.writeBytes("--******\r\n");
                    // The part carries no Content-Type header of its own.
                    ds.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + new File(pathFileName).getName() + "\"\r\n\r\n");
                    /* 从文件读取数据至缓冲区 */
                    while ((length = fStream.read(buffer)) != -1) {
                        /* 将资料写入DataOutputStream中 */
                        ds.write(buffer, 0, length);
                    }
                    ds.writeBytes("\r\n--******--\r\n");

                    fStream.close();
                    ds.flush();
                    /* 取得Response内容 */
                    is = con.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    /* 将Response内容回调给调用方 */
                    String s;
                    // readLine drops line terminators, so "ok\nid=5" arrives as "okid=5".
                    while ((s = br.readLine()) != null) {
                        result += s;
                    }
                    // If the callback itself throws, the catch below calls it a second time with
                    // "exception".
                    callBack.callBack(result);
                    result = "";
                    /* 关闭DataOutputStream */
                    ds.close();
                    is.close();
                    return ;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("ixnevio",e.toString());
                    // Any failure, such as a missing file or an HTTP error status (which makes
                    // getInputStream throw), reports the literal "exception" rather than details.
                    callBack.callBack("exception");

                } finally {
                    // Each resource may already be closed on the success path; closing it again
                    // here has no effect.
                    closeQuietly(fStream);
                    closeQuietly(is);
                    closeQuietly(ds);
                    if (con != null) {
                        con.disconnect();
                    }
                }
                // Reached only after the catch, since the success path returns earlier.
                return ;
            }
        }).start();

    }

}

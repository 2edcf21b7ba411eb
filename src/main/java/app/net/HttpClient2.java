package app.net;

import android.webkit.URLUtil;

import com.gamesec.StringDecoder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class HttpClient2 {
    public static final String defaultHeaderValue = StringDecoder.decode("");
    public static final int connectTimeout;
    public static final int readTimeout;
    public static final boolean followRedirects;

    public final ScheduledExecutorService scheduler;
    public final ExecutorService executor;

    static {
        StringDecoder.decode("");
        StringDecoder.decode("");
        connectTimeout = 10000;
        readTimeout = 10000;
        followRedirects = true;
    }

    public HttpClient2() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        executor = Executors.newCachedThreadPool();
    }

    /**
     * HTTP 请求
     */
    public final void requestAsync(final HttpMethod method, final String url, final JSONObject headers,
                                   final byte[] body, final ResponseCallback callback, final int retries, final int retryInterval) {
        if (retries < 0) {
            callback.onError(new RuntimeException(StringDecoder.decode("")));
            return;
        }

        executor.execute(() -> performRequest(callback, retries, method, url, headers, body, retryInterval));
    }

    public final void performRequest(ResponseCallback callback, int retries, HttpMethod method,
                                     String sendUrl, JSONObject headers, byte[] body, int retryInterval) {

        // mark timestamp
        final long t0 = System.currentTimeMillis();
        final RetryingCallback callback2 = new RetryingCallback(callback, retries);
        StringDecoder.decode("");
        StringDecoder.decode("");
        HttpURLConnection conn = null;

        Thread.currentThread().getId();

        try {
            URL url = new URL(sendUrl);

            // Open connection directly, bypassing any proxy
            if (URLUtil.isHttpsUrl(sendUrl)) {
                conn = (HttpsURLConnection) url.openConnection(Proxy.NO_PROXY);
            } else {
                conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            }

            conn.setConnectTimeout(headers.optInt(StringDecoder.decode(""), connectTimeout));
            conn.setReadTimeout(headers.optInt(StringDecoder.decode(""), readTimeout));
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(headers.optBoolean(StringDecoder.decode(""), followRedirects));
            conn.setRequestMethod(method.name);
            conn.setDoInput(true);

            applyHeaders(conn, headers.optJSONObject(StringDecoder.decode("")));
            if (method == HttpMethod.POST || method == HttpMethod.PUT) {
                StringDecoder.decode("");
                StringDecoder.decode("");

                conn.setDoOutput(true);
                conn.setRequestProperty(StringDecoder.decode(""), headers.optString(StringDecoder.decode(""), StringDecoder.decode("")));
                conn.setRequestProperty(StringDecoder.decode(""), Long.toString(body.length));

                StringDecoder.decode("");
                StringDecoder.decode("");
                StringDecoder.decode("");
                StringDecoder.decode("");

                // Stream the body with a fixed length instead of buffering it
                conn.setFixedLengthStreamingMode(body.length);

                StringDecoder.decode("");

                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.flush();
            }

            StringDecoder.decode("");
            StringDecoder.decode("");

            callback2.handleResponse(conn);

            StringDecoder.decode("");
            StringDecoder.decode("");

        } catch (IOException e) {
            callback2.onError(e);
            e.printStackTrace();

        } catch (Throwable t) {
            callback2.onError(t);
            t.printStackTrace();

        } finally {
            if (conn != null) conn.disconnect();
        }

        // retry
        if (callback2.pendingRetry) {
            StringDecoder.decode("");
            StringDecoder.decode("");
            long elapsed = System.currentTimeMillis() - t0;
            scheduleRetry(method, sendUrl, headers, body, callback, retries - 1, retryInterval, elapsed);
        }
    }

    public final void scheduleRetry(final HttpMethod method, final String sendUrl, final JSONObject headers, final byte[] body,
                                    final ResponseCallback callback, final int retries, final int retryInterval, long elapsed) {

        long delta = retryInterval * 1000L - elapsed;
        final long delay = delta < 0 ? 0 : delta;

        if (retries > 0) {
            scheduler.schedule(() -> requestAsync(method, sendUrl, headers, body, callback, retries, retryInterval), delay, TimeUnit.MILLISECONDS);
        } else {
            callback.onError(new RuntimeException(StringDecoder.decode("")));
        }
    }

    public static void applyHeaders(HttpURLConnection conn, JSONObject headers) {
        boolean uaSet = false;
        if (headers != null) {
            Iterator<String> iterator = headers.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.optString(key);
                if (value != null && !key.equals(StringDecoder.decode(""))) {
                    conn.setRequestProperty(key, value);
                }

                if (key.equals(StringDecoder.decode(""))) uaSet = true;
            }
        }

        if (!uaSet) {
            conn.setRequestProperty(StringDecoder.decode(""), defaultHeaderValue);
        }
    }
}

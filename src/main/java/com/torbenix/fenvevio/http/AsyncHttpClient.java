/*
 * Runs HttpClient's request, download, certificate and header calls on a thread pool instead of
 * the caller's thread. Each override wraps the matching superclass call in a Runnable and hands it
 * to safeRequest. Results reach callers only through the handler passed in, because the overrides
 * return before the work runs.
 */
package com.torbenix.fenvevio.http;

import com.torbenix.fenvevio.EjoyHttp;
import com.torbenix.fenvevio.utils.JFUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AsyncHttpClient extends HttpClient {
    private static final String TAG = "AsyncHttpClient";
    private final ExecutorService threadPool;
    /**
     * Unbounded queue: ThreadPoolExecutor only starts threads beyond the core size when the queue
     * rejects work. Here it never does, so at most 20 requests run at once and the rest wait here.
     */
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    private final FenvevioThreadFactory threadFactory = new FenvevioThreadFactory();

    public AsyncHttpClient() {
        super();
        ThreadPoolExecutor itp = new ThreadPoolExecutor(20, 20, 30, TimeUnit.SECONDS, workQueue, threadFactory);
        // Core threads may also exit after 30 idle seconds, so an idle client keeps no threads.
        itp.allowCoreThreadTimeOut(true);
        threadPool = itp;
    }

    /**
     * If execute throws, an event is uploaded with the method, URL, exception message and thread
     * count. The runnable is then put straight into workQueue, where it runs only when a worker
     * thread next polls the queue.
     */
    private void safeRequest(Runnable run, String url, String method) {
        try {
            threadPool.execute(run);
        } catch (Throwable t) {
            Map<String, String> map = new HashMap<>();
            map.put("method", method);
            map.put("url", url);
            map.put("exception", t.getMessage());
            map.put("threadNumber", String.valueOf(threadFactory.getThreadNumber()));
            JFUtil.uploadEvent("AsyncHttpClient", map);
            t.printStackTrace();
            workQueue.add(run);
        }
    }

    @Override
    public void request(final HttpRequestMethod method, final String url, final JSONObject headers, final byte[] params, final HttpResponseHandler handler) {
        safeRequest(new Runnable() {
            @Override
            public void run() {
                // The qualified super call is needed inside the anonymous class. A plain call
                // would hit this override again and queue itself endlessly.
                AsyncHttpClient.super.request(method, url, headers, params, handler);
            }
        }, url, "request");
    }

    @Override
    public void requestWithOkHttp(final HttpRequestMethod method, final String url, final JSONObject headers, final byte[] params, final HttpResponseHandler handler) {
        safeRequest(new Runnable() {
            @Override
            public void run() {
                AsyncHttpClient.super.requestWithOkHttp(method, url, headers, params, handler);
            }
        }, url, "requestWithOkHttp");
    }

    @Override
    public void downloadWithOkHttp(final HttpRequestMethod method, final String url, final JSONObject headers, final byte[] params, final EjoyHttp.EjoyFileHttpHandler handler) {
        safeRequest(new Runnable() {
            @Override
            public void run() {
                AsyncHttpClient.super.downloadWithOkHttp(method, url, headers, params, handler);
            }
        }, url, "downloadWithOkHttp");
    }

    @Override
    public void addCert(final String name, final byte[] content, final AddCAHandler handler) {
        safeRequest(new Runnable() {
            @Override
            public void run() {
                AsyncHttpClient.super.addCert(name, content, handler);
            }
        }, null, "addCert");
    }

    @Override
    public void getHeaders(final String url, final JSONObject headers, final GetHeadersHandler handler) {
        safeRequest(new Runnable() {
            @Override
            public void run() {
                AsyncHttpClient.super.getHeaders(url, headers, handler);
            }
        }, url, "getHeaders");
    }
}

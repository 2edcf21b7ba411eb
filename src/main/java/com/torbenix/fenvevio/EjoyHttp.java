/*
 * Bridges Lua-side HTTP calls to native HTTP clients. Each call arrives as a callback id, a JSON
 * object and an optional body, and its result goes back to Lua through LuaCall.onAsyncCallResponse
 * under that id. Plain requests use EjoyHttpHandler, which returns status, first header values and
 * timing. Requests with a "file" param use EjoyFileHttpHandler, which writes to disk, checks size
 * and MD5, can move the result to "dest", and reports progress and state changes. Static maps
 * keyed by task id hold weak handler references and completion listeners, so stop calls, queue
 * checks and batch bookkeeping in EjoyDownloadBatchSubmitManager can reach running downloads.
 */
package com.torbenix.fenvevio;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.torbenix.fenvevio.http.AddCAHandler;
import com.torbenix.fenvevio.http.AsyncHttpClient;
import com.torbenix.fenvevio.http.FileHttpResponseHandler;
import com.torbenix.fenvevio.http.GetHeadersHandler;
import com.torbenix.fenvevio.http.HttpClient;
import com.torbenix.fenvevio.http.HttpLimitSpeed;
import com.torbenix.fenvevio.http.HttpRequestMethod;
import com.torbenix.fenvevio.http.HttpResponseHandler;
import com.torbenix.fenvevio.http.PriorityAsyncHttpClient;
import com.torbenix.fenvevio.lua.channel.utils.JsonUtil;
import com.torbenix.fenvevio.utils.AsyncCallback;
import com.torbenix.fenvevio.utils.FileUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.tasks.TaskPool;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EjoyHttp {
    public static String HTTP_EVENT = "HTTP_EVENT";
    public static String TAG = "EJOY HTTP";
    /**
     * Weak references so this map does not keep handlers alive. Entries are added in request only
     * for file downloads with a non-empty taskId, and removed by batchStopDownloadRequest,
     * notifyTaskStopped and onTaskFinish.
     */
    static Map<String, WeakReference<HttpResponseHandler>> sTaskHandlerMap = new HashMap<>();
    /**
     * Completion listeners per task id, added by registerTaskCompleteListener.
     * EjoyFileHttpHandler.onAsyncCallResponse fires and removes them, but only for handlers
     * created with a batch submit cbid above zero.
     */
    static Map<String, Set<AsyncCallback>> sTaskCallbackMap = new HashMap<>();

    /**
     * Created lazily by getConfigedClient and then shared by every plain request, header query and
     * certificate call.
     */
    private static AsyncHttpClient clientInstance = null;
    /**
     * Stays null until a download asks for an independent pool, which is why every user of this
     * field checks it for null first.
     */
    private static PriorityAsyncHttpClient downloadClientInstance = null;

    /**
     * Maps a throwable to a negative status for Lua. The order matters: SSLException,
     * SocketTimeoutException, UnknownHostException and SocketException are all IOException
     * subclasses, and SocketTimeoutException also extends InterruptedIOException, so they must be
     * tested before their parents. A SocketTimeoutException gives -1002, not -1003 or -1006. A
     * CustomHttpException supplies its own code, and anything else falls back to -1100.
     */
    static int getErrorCode(Throwable e) {

        int code = -1100;
        if (e instanceof SSLException) {
            code = -1001;
        } else if (e instanceof SocketTimeoutException) {
            code = -1002;
        } else if (e instanceof InterruptedIOException) {
            code = -1003;
        } else if (e instanceof UnknownHostException) {
            code = -1004;
        } else if (e instanceof SocketException) {
            code = -1005;
        } else if (e instanceof IOException) {
            code = -1006;
        } else if (e instanceof HttpResponseHandler.CustomHttpException) {
            code = ((HttpResponseHandler.CustomHttpException) e).getCode();
        }
        return code;
    }
    /**
     * Queries only the response headers. If "url" is empty, no request is made and Lua never gets
     * a reply for this cbid. On success Lua receives status, url and first header values; on
     * failure it receives the negative code from getErrorCode with no headers.
     */
    public static void getHeaders(final int cbid, JSONObject json, byte[] body) {
        AsyncHttpClient httpClient = getConfigedClient();
        String url = json.optString("url");
        JSONObject params = json.optJSONObject("params");
        if (!TextUtils.isEmpty(url)) {
            final String finalUrl = url;
            httpClient.getHeaders(url, params, new GetHeadersHandler() {

                @Override
                public void onSuccess(int status, Map<String, List<String>> headers) {

                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("status", status);
                        ret.put("url", finalUrl);
                        ret.put("headers", headersToJson(headers));
                        // A failure while building the reply is swallowed, so in that case Lua
                        // gets no answer at all.
                        LuaCall.onAsyncCallResponse(cbid, ret, null);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFail(Throwable e) {
                    try {
                        int code = getErrorCode(e);
                        JSONObject ret = new JSONObject();
                        ret.put("status", code);
                        ret.put("url", finalUrl);
                        LuaCall.onAsyncCallResponse(cbid, ret, null);
                    } catch (Exception e2) {
                    }

                }
            });
        }
    }

    /**
     * If "name" is missing, the exception is printed and Lua gets a failure reply.
     */
    public static void addCert(final int cbid, JSONObject json, byte[] body) {
        AsyncHttpClient httpClient = getConfigedClient();
        try {
            // Any other exception thrown synchronously by addCert also ends in a failure reply.
            // The asynchronous result arrives later through the EjoyAddCAHandler.
            httpClient.addCert(json.getString("name"), body, new EjoyAddCAHandler(cbid));
        }catch (Exception e) {
            e.printStackTrace();
            new EjoyAddCAHandler(cbid).onFailure();
        }
    }

    //返回停止的结果
    private static void callbackStopResult(int cbid, boolean succ, String msg) {
        // Replies {succ, msg}. If building the JSON fails, the exception is swallowed and no reply
        // is sent.
        try{
            LogUtil.d(TAG, "callbackStopResult cbid:"+cbid);
            JSONObject resp = new JSONObject();
            resp.put("succ", succ);
            resp.put("msg", msg);
            LuaCall.onAsyncCallResponse(cbid, resp, null);
        }catch(JSONException e) {
        }
    }

    /**
     * Stops one or more tasks. A non-empty "taskIdArr" wins over "taskId"; with neither, Lua gets
     * succ false. Otherwise Lua always gets succ true, even when no listed task was queued or
     * running. Example: {"taskId":"a"} becomes the list ["a"].
     */
    static void stopRequest(final int cbid, JSONObject json, byte[] body) {
        final String single_task_id = json.optString("taskId");
        final JSONArray batch_task_id_param = json.optJSONArray("taskIdArr");
        final int submit_cbid = json.optInt("submit_cbid");

        JSONArray task_ids = null;
        if(batch_task_id_param != null && batch_task_id_param.length() != 0) {
            task_ids = batch_task_id_param;
        } else {
            if (TextUtils.isEmpty(single_task_id)) {//没有taskId无法停止
                LogUtil.w(TAG, "stopRequest failed, taskId is nil");
                callbackStopResult(cbid, false, "task id is null");
                return;
            }
            task_ids = new JSONArray();
            task_ids.put(single_task_id);
        }
        int size = task_ids == null ? 0 : task_ids.length();
        LogUtil.d(TAG, "stopRequest taskId arr size:" + size + ", for cbId:" + cbid+", submit_cbid:"+submit_cbid);
        //若submit_cbid对应的批量任务存在，取消这些下载任务
        String multi_task_id = EjoyDownloadBatchSubmitManager.getInstance().queryMultiTaskId(submit_cbid);
        List<String> taskIds = JsonUtil.jsonArrayToList(task_ids, String.class);
        if(!TextUtils.isEmpty(multi_task_id)) {
            LogUtil.d(TAG, "queryMultiTaskId cbid:"+submit_cbid+", multiTaskId:"+multi_task_id);
        }
        // A standalone task has no batch id, which on_submit_cancelled ignores; its task is stopped
        // the same way.
        batchStopDownloadRequest(multi_task_id, taskIds);

        try {
            JSONObject resp = new JSONObject();
            resp.put("succ", true);
            LuaCall.onAsyncCallResponse(cbid, resp, null);
        } catch (JSONException e) {
        }
    }

    /**
     * Stops in this order: cancel the batch in the manager, drop queued tasks from the priority
     * client if it exists, mark running file handlers stopped and remove their map entries, then
     * stop calls tagged with these ids. Once an entry is removed here, a later notifyTaskStopped
     * for that id finds nothing and calls no onStopped.
     */
    public static void batchStopDownloadRequest(String multi_task_id, Collection<String> task_ids) {
        EjoyDownloadBatchSubmitManager.getInstance().on_submit_cancelled(multi_task_id);//取消提交的批量任务,确认状态
        if(downloadClientInstance != null) {
            downloadClientInstance.cancelQueuedTask(task_ids);//取消队列中的任务
        }

        for (String task_id : task_ids) {
            // 移除传进来的 taskId 对应的 handler, 并设置其停止状态
            if (!TextUtils.isEmpty(task_id) && sTaskHandlerMap.containsKey(task_id)) {
                // containsKey was checked just before, so remove returns a reference. Its target
                // may already be collected, which the null check handles.
                HttpResponseHandler handler = sTaskHandlerMap.remove(task_id).get();
                if (handler != null && handler instanceof FileHttpResponseHandler) {
                    ((FileHttpResponseHandler) handler).setStopped();
                }
            }
        }
        // Runs for every id, including ones with no handler entry, so calls started through other
        // paths with the same tag are stopped too.
        HttpClient.stopCallWithTaskTags(task_ids);
    }

    /**
     * Missing keys reach the manager as empty strings via optString. The method always returns
     * true, whatever the manager does.
     */
    public static boolean updateDownloadStrategy(JSONObject json) {
        String multi_task_id = json.optString("multi_task_id");
        String strategy = json.optString("network_strategy");
        EjoyDownloadBatchSubmitManager.getInstance().updateMultiTaskIdStrategy(multi_task_id, strategy);
        return true;
    }

    /**
     * Removes the handler entry first, then calls onStopped on the handler if it is still
     * reachable. An empty id, a missing entry or a collected handler does nothing.
     */
    public static void notifyTaskStopped(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            LogUtil.d(TAG, "notifyTaskResult skip, taskid is null");
            return;
        }
        WeakReference<HttpResponseHandler> handlerReference = sTaskHandlerMap.remove(taskId);
        HttpResponseHandler handler = null;
        if (handlerReference != null) {
            handler = handlerReference.get();
        }
        if (handler != null) {
            handler.onStopped();
        }
    }

    /**
     * Dropping the entry makes isDownloadTaskDownloading report false for this id from now on. It
     * is called from EjoyFileHttpHandler.onAsyncCallResponse only for batch-submitted tasks.
     */
    public static void onTaskFinish(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        LogUtil.d(TAG, "onTaskFinish:"+taskId);
        sTaskHandlerMap.remove(taskId);
    }

    /**
     * Expects a "params" object inside json, which is read directly. An empty "file" param gives
     * an in-memory request; otherwise the parent directory is prepared, a file handler is built
     * and registered, and the transport is chosen from "use_url_connection" and
     * "use_independent_pool".
     */
    static void request(HttpRequestMethod method, final int cbid, JSONObject json, byte[] body) {

        AsyncHttpClient httpClient = getConfigedClient();
        String url = json.optString("url");
        JSONObject params = json.optJSONObject("params");

        // Above zero means the request belongs to a batch submission, so results go through
        // EjoyDownloadBatchSubmitManager instead of straight to Lua.
        int submit_cbid = json.optInt(EjoyDownloadBatchSubmitManager.BATCH_SUBMIT_CBID_KEY, 0);//提交批量下载任务 对应的cbid，用于创建EjoyFileHttpHandler
        HttpResponseHandler handler = null;
        String taskId = params.optString("taskId");

        String filePath = params.optString("file");
        if ("".equals(filePath)) {
            handler = new EjoyHttpHandler(cbid);
        } else {
            // testFile has already replied to Lua and sent the received -1 event if the directory
            // could not be made.
            Pair<File, Boolean> testRet = testFile(filePath, cbid);
            File file = testRet.first;
            boolean test = testRet.second;
            if (!test) {
                // Built only to report the failure. It is never registered in sTaskHandlerMap and
                // never started.
                handler = new EjoyFileHttpHandler(cbid, submit_cbid, file, 0, 0, "", 0, taskId, "", 0);
                if (submit_cbid > 0) {
                    ((FileHttpResponseHandler) handler).onFailure(new RuntimeException("test file failed"));
                } else {
                    JSONObject failRet = new JSONObject();
                    // For a standalone task only the state listener is told here, because testFile
                    // already answered the cbid.
                    com.torbenix.fenvevio.utils.JsonUtil.putInt(failRet, "status", EjoyConst.FenvevioErrorCodes.DOWNLOAD_FILE_PREPARE_DIR_FAILED);
                    EjoyFileHttpHandler.notifyDownloadStateChanged((EjoyFileHttpHandler) handler, DownloadStateInfo.STATE_DOWNLOAD_FAILED, failRet);
                }
                return;
            }
            // Defaults turn each feature off: checksum "" skips the MD5 check, expect_size 0 skips
            // the size check, dest "" skips the rename, and priority 0 is passed as is.
            double kbpsLimit = params.optDouble("kps_limit", 0);
            float intervalLimit = (float)params.optDouble("interval_limit", 1.0);
            String chechsum = params.optString("checksum", "");
            long expectSize = params.optLong("expect_size", 0);
            String dest_path = params.optString("dest", "");
            int priority = params.optInt("priority", 0);

            handler = new EjoyFileHttpHandler(cbid, submit_cbid, file, kbpsLimit, intervalLimit, chechsum, expectSize, taskId, dest_path, priority);
            // Registered before the download is handed to a client, so a queued task already
            // counts as downloading for isDownloadTaskDownloading and can be stopped.
            if(!TextUtils.isEmpty(taskId)) {
                sTaskHandlerMap.put(taskId, new WeakReference<>(handler));
            }
        }

        boolean use_url_connection = params.optBoolean("use_url_connection", false);
        // With use_url_connection, plain and file requests both go through httpClient.request, and
        // the pool and dnsIpMode options below are not applied.
        if(use_url_connection) {
            LogUtil.d(TAG, "request with urlconnection, use_url_connection:"+use_url_connection);
            httpClient.request(method, url, params, body, handler);
        } else {
            if(handler instanceof  EjoyFileHttpHandler) {
                EjoyFileHttpHandler fileHandler = (EjoyFileHttpHandler) handler;
                HttpClient client = httpClient;
                // The first download asking for an independent pool creates the shared priority
                // client with its thread_count. Later calls reuse it, so their "thread_count" is
                // ignored.
                if(params.optBoolean("use_independent_pool", false)) {
                    int count = params.optInt("thread_count", 0);
                    client = getPriorityAsyncHttpClient("sdk_download", count);
                }

                String dnsIpMode = params.optString("dnsIpMode");
                // Writes the default into the caller's params object, so the client sees
                // "dnsIpMode" set to "ipv6" whenever none was given.
                if(TextUtils.isEmpty(dnsIpMode)) {
                    com.torbenix.fenvevio.utils.JsonUtil.putString(params, "dnsIpMode", "ipv6");//支持ipv6的
                }
                client.downloadWithOkHttp(method, url, params, body, fileHandler);
            } else {
                LogUtil.d(TAG, "request with okhttp, use_url_connection:"+use_url_connection);
                httpClient.requestWithOkHttp(method, url, params, body, handler);
            }
        }
    }

    public static void get(final int cbid, JSONObject json, byte[] body) {
        // The incoming body is dropped on purpose: GET requests are always sent with a null body.
        request(HttpRequestMethod.GET, cbid, json, null);
    }

    public static void stop(final int cbid, JSONObject json, byte[] body) {
        stopRequest(cbid, json, body);
    }

    public static void post(final int cbid, JSONObject json, byte[] body) {
        request(HttpRequestMethod.POST, cbid, json, body);
    }


    /**
     * Hands the whole batch to EjoyDownloadBatchSubmitManager, which owns per-task progress and
     * result routing for these downloads.
     */
    public static void submit_download_list(final int cbid, JSONObject data) {
        EjoyDownloadBatchSubmitManager.getInstance().submit_download_list(cbid, data);
    }

    /**
     * The priority change runs later on the high-priority network task pool. The reply {ret:true}
     * is sent at once, even when no priority client exists, so it does not confirm the update was
     * applied.
     */
    public static void update_download_priority(final int cbid, final JSONObject data) {
        if(downloadClientInstance != null) {
            LogUtil.d(TAG, "update_download_priority begin:"+cbid);
            TaskPool.postNetworkTaskHigh(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "update_download_priority begin2:"+cbid);
                    downloadClientInstance.updatePriority(data);
                }
            });
        }
        JSONObject ret = new JSONObject();
        com.torbenix.fenvevio.utils.JsonUtil.pubObject(ret, "ret", true);
        LuaCall.onAsyncCallResponse(cbid, ret, null);
    }

    /**
     * Each setting is applied only when its key is present. The buffer size and progress interval
     * must also be positive. The global speed limit needs both "limit_speed" and "limit_interval",
     * and the interval defaults to 1.0 if its value cannot be read as a number.
     */
    public static void updateConfig(JSONObject json) {
        //一些底层配置参数更新
        if(json == null) {
            LogUtil.w(TAG, "updateConfig failed, config params is null");
            return;
        }
        LogUtil.i(TAG, "updateConfig:"+json);
        if(json.has("read_buffer_size_bytes")) {
            int size = json.optInt("read_buffer_size_bytes", 0);
            if(size > 0) {
                HttpResponseHandler.updateReadBufferSize(size);
            }
        }
        //全局下载速度限制
        if(json.has("limit_speed") && json.has("limit_interval")) {
            float speed = (float)json.optDouble("limit_speed", 0);
            float interval = (float)json.optDouble("limit_interval", 1.0);
            HttpLimitSpeed.getInstance().setLimit(speed, interval);
        }

        if(json.has("progress_notify_interval")) {
            int interval = json.optInt("progress_notify_interval", 0);
            if(interval > 0) {
                EjoyFileHttpHandler.updateProgressNotifyInterval(interval);
            }
        }
    }

    /**
     * Turns the certificate outcome into {succ:true} or {succ:false} for the same cbid. A
     * JSONException while building it means no reply.
     */
    static class EjoyAddCAHandler implements AddCAHandler {
        private int cbid;
        EjoyAddCAHandler(int cbid) {
            this.cbid = cbid;
        }

        @Override
        public void onSuccess() {
            try {
                JSONObject ret = new JSONObject();
                ret.put("succ", true);
                LuaCall.onAsyncCallResponse(cbid, ret, null);
            } catch (JSONException e) {
            }
        }

        @Override
        public void onFailure() {
            try {
                JSONObject ret = new JSONObject();
                ret.put("succ", false);
                LuaCall.onAsyncCallResponse(cbid, ret, null);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Handles in-memory requests. Every reply carries timing from httpExParamsToJson based on
     * startTime, which stays 0 if a callback fires before onStart. For example, a failure before
     * start at time 1500 reports cost 1500 and start_time 0.
     */
    static class EjoyHttpHandler extends HttpResponseHandler {

        private int cbid;
        private long startTime;

        public EjoyHttpHandler(int cbid) {
            this.cbid = cbid;
        }

        @Override
        public void onStart(HttpURLConnection conn) {
            super.onStart(conn);
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onSuccess(int status, Map<String, List<String>> headers, byte[] responseBody) {

            try {
                JSONObject ret = new JSONObject();
                ret.put("status", status);
                ret.put("headers", headersToJson(headers));
                ret.put("http_ext_params", httpExParamsToJson(startTime));
                LuaCall.onAsyncCallResponse(cbid, ret, responseBody);
            } catch (JSONException e) {
            }
        }

        @Override
        public void onFailure(int status, Map<String, List<String>> headers, byte[] errorResponse) {

            try {
                JSONObject ret = new JSONObject();
                ret.put("status", status);
                ret.put("headers", headersToJson(headers));
                ret.put("http_ext_params", httpExParamsToJson(startTime));
                LuaCall.onAsyncCallResponse(cbid, ret, errorResponse);
            } catch (JSONException e) {
            }
        }

        @Override
        public void onFailure(Throwable e) {

            try {
                JSONObject ret = new JSONObject();
                int code = getErrorCode(e);
                ret.put("status", code);
                ret.put("http_ext_params", httpExParamsToJson(startTime));
                LuaCall.onAsyncCallResponse(cbid, ret, null);
            } catch (JSONException e1) {
            }
        }

        @Override
        public void onStopped() {
            try {
                JSONObject ret = new JSONObject();
                ret.put("status", EjoyConst.FenvevioErrorCodes.ERROR_DOWNLOAD_TASK_STOPPED);
                ret.put("msg", "cancelled");
                ret.put("http_ext_params", httpExParamsToJson(startTime));
                LuaCall.onAsyncCallResponse(cbid, ret, null);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Keeps only the first value of each header, so {"Set-Cookie":["a","b"]} becomes
     * {"Set-Cookie":"a"}. Entries that throw, such as a null key or an empty value list, are
     * skipped one by one without failing the rest.
     */
    private static JSONObject headersToJson(Map<String, List<String>> map) {
        JSONObject jsonObject = new JSONObject();
        if (map != null) {
            Set<Map.Entry<String, List<String>>> entrySet = map.entrySet();
            for (Map.Entry<String, List<String>> entry : entrySet) {
                try {
                    String key = entry.getKey();
                    List<String> value = entry.getValue();
                    jsonObject.put(key, value.get(0));
                } catch (Exception e) {
                }
            }
        }
        return jsonObject;
    }

    /**
     * All values are in milliseconds. With start 1000 and now 1500 it gives cost 500, start_time
     * 1000 and event_time 1500.
     */
    private static JSONObject httpExParamsToJson(long start) {
        JSONObject httpParams = new JSONObject();
        try {
            long now = System.currentTimeMillis();
            httpParams.put("cost", now - start);
            httpParams.put("start_time", start);
            httpParams.put("event_time", now);
        } catch (Exception e) {
        }
        return httpParams;
    }

    private static AsyncHttpClient getConfigedClient() {
        if(clientInstance == null) {
            clientInstance = new AsyncHttpClient();
        }
        return clientInstance;
    }

    /**
     * The name and scheduler_size only matter on the first call that creates the instance; later
     * calls return it unchanged.
     */
    private static PriorityAsyncHttpClient getPriorityAsyncHttpClient(String name, int scheduler_size) {
        if(downloadClientInstance == null) {
            downloadClientInstance = new PriorityAsyncHttpClient(name, scheduler_size);
        }
        return downloadClientInstance;
    }

    /**
     * Returns false whenever the priority client has never been created, so tasks run on the
     * general client never report as queued.
     */
    public static boolean isDownloadTaskInQueue(String taskId) {
        //检测某个下载任务是否还在等待下载中
        if(EjoyHttp.downloadClientInstance == null) {
            LogUtil.w(TAG, "isDownloadTaskInQueue failed, instance is nil, taskId:"+taskId);
            return false;
        }
        boolean ret = EjoyHttp.downloadClientInstance.isTaskInQueue(taskId);
        LogUtil.d(TAG, "isTaskInQueue:"+ret+", taskId:"+taskId);
        return ret;
    }

    /**
     * True as long as the task's map entry exists, including while the task waits in a queue and
     * even after its weak reference has been cleared.
     */
    public static boolean isDownloadTaskDownloading(String taskId) {
        //检测某个下载任务是否还在下载中
        return EjoyHttp.sTaskHandlerMap.containsKey(taskId);
    }

    /**
     * A Set, so registering the same listener twice for one task still fires it only once. A null
     * task id is allowed as a HashMap key.
     */
    public static void registerTaskCompleteListener(String taskId, AsyncCallback listener) {
        //注册任务完成事件，当下载失败或成功时走 AsyncCallback 回调
        Set<AsyncCallback> lst = sTaskCallbackMap.get(taskId);
        if(lst == null) {
            lst = new HashSet<>();
            sTaskCallbackMap.put(taskId, lst);
        }
        lst.add(listener);
    }

    /**
     * Builds {"task_id_priority_map": {taskId: 1}} and hands it to the priority client. The true
     * result only means the client existed, not that the task was found.
     */
    public static boolean updateTaskPriority(String taskId) {
        //提升指定下载的优先级，注意：不是队列中的无效
        if(EjoyHttp.downloadClientInstance == null) {
            LogUtil.w(TAG, "updateTaskPriority failed, instance is nil, taskId:"+taskId);
            return false;
        }
        JSONObject json = new JSONObject();
        JSONObject t = new JSONObject();
        com.torbenix.fenvevio.utils.JsonUtil.pubObject(json, "task_id_priority_map", t);
        com.torbenix.fenvevio.utils.JsonUtil.putInt(t, taskId, 1);
        EjoyHttp.downloadClientInstance.updatePriority(json);
        return true;
    }

    /**
     * Makes sure the target file's parent directory exists. mkdirs is tried first; on API 26 and
     * above Files.createDirectories is tried again if that fails, and it also succeeds when the
     * directory now exists. On failure Lua gets the prepare-dir error status, then an HTTP_EVENT
     * with received -1 for the same cbid, and the pair carries false.
     */
    private static Pair<File, Boolean> testFile(String filePath, int cbid) {
        File f = new File(filePath);
        File d = f.getParentFile();
        boolean ret = true;
        if(!d.exists()) {
            ret = d.mkdirs();
        }
        String data = null;
        if(!ret) {
            FenveVio.getInstance().getAppCtx().getExternalFilesDir("");
            FenveVio.getInstance().getAppCtx().getFilesDir();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    java.nio.file.Path path = Files.createDirectories(d.toPath());
                    if(path != null) {
                        ret = true ;
                    }
                }

            } catch (Throwable e) {
                data = d.getPath();
                // The exception class, message, text, file path and parent path are joined and
                // sent as "message", so Lua can see why directory creation failed.
                data = "name >> " + e.getClass().getName() + ", m >> " + e.getMessage() +
                        ", s >> " + e.toString() + ", f >> " + filePath +
                        ", d >> " + data;
                e.printStackTrace();
            }
        }
        // Succeeds on either path, so the retry's result overrides a failed mkdirs.
        if(ret) {
            return new Pair<>(f, true);
        }
        try {
            JSONObject ret1 = new JSONObject();
            ret1.put("status", EjoyConst.FenvevioErrorCodes.DOWNLOAD_FILE_PREPARE_DIR_FAILED);
            ret1.put("message", TextUtils.isEmpty(data) ? "FILE_ERROR" : data);
            LuaCall.onAsyncCallResponse(cbid, ret1, null);

            JSONObject ret2 = new JSONObject();
            ret2.put("file", f.getPath());
            ret2.put("received", -1);
            Log.w(TAG, "test failed:" + f.getPath());
            FenveVio.getInstance().onLuaCallback(EjoyHttp.HTTP_EVENT, cbid, ret2, null);
        } catch (JSONException e) {
        }
        return new Pair<>(f, false);
    }

    //监听下载状态变化
    public interface DownloadStateChangeListener {
        /**
         * Receives the task id and that task's DownloadStateInfo instance. The same object is
         * reused and mutated across calls until the task completes.
         */
        void onDownloadStateChanged(String taskId, DownloadStateInfo stateInfo);
    }

    /**
     * Mutable per-task progress and result snapshot. The state is compared by reference (==), so
     * it must be set to one of the constants below, not to an equal string built elsewhere.
     */
    public static class DownloadStateInfo {
        public String state = STATE_UNKNOWN;
        public long totalSize = 0;
        public long downloadingSize = 0;
        public int percent = 0;
        public boolean percentChanged = false;
        public String errMsg;
        public int errCode;
        public long lastUpdateTime = 0;

        public static final String STATE_DOWNLOADING = "downloading";
        public static final String STATE_DOWNLOAD_FAILED = "failed";
        public static final String STATE_DOWNLOAD_COMPLETE = "complete";
        public static final String STATE_UNKNOWN = "unknown";

        /**
         * Complete forces 100 percent; a total of 0 or less gives 0 with percentChanged false.
         * Otherwise percent is truncated, so 512 of 2048 gives 25, and percentChanged is true only
         * when that differs from the previous value.
         */
        public void updateDownloadingSize(long currSize, long totalSize) {
            this.downloadingSize = currSize;
            this.totalSize = totalSize;
            if (this.state == STATE_DOWNLOAD_COMPLETE) {
                this.percent = 100;
                this.percentChanged = true;
            } else if (totalSize <= 0) {
                this.percentChanged = false;
                this.percent = 0;
            } else {
                int p = (int) ((float) currSize / (float) totalSize * 100);
                this.percentChanged = !(p == this.percent);
                this.percent = p;
            }
        }

        public void setLastUpdateTime(long time) {
            this.lastUpdateTime = time;
        }
    }

    static DownloadStateChangeListener mDownloadStateListener;
    /**
     * Forwards to EjoyFileHttpHandler's static field, so there is one listener for all downloads
     * and a new registration replaces the old one.
     */
    public static void registerDownloadStateChangeListener(DownloadStateChangeListener lis) {
        EjoyFileHttpHandler.registerDownloadStateChangeListener(lis);
    }
    /**
     * Download handler. Every terminal callback (success, HTTP failure, exception, stop) builds a
     * JSON result, routes it either straight to Lua or through the batch manager, sends the
     * received -1 end event, and then updates the state listener.
     */
    public static class EjoyFileHttpHandler extends FileHttpResponseHandler {

        private int cbid;
        public long expectSize;
        private String checksum;
        private long startTime;
        private String destPath;
        private int batch_submit_cbid;
        /**
         * One entry per task id. Only completion removes it, so a failed task keeps its info
         * object, and a later run with the same id reuses it, old error fields included.
         */
        private static ConcurrentHashMap<String, DownloadStateInfo> unfinishDownloadStateMap = new ConcurrentHashMap<>();
        static private DownloadStateChangeListener mDownloadStateListener;
        /**
         * Replaces any previous listener; null turns state notifications off, because
         * notifyDownloadStateChanged returns early.
         */
        public static void registerDownloadStateChangeListener(DownloadStateChangeListener lis) {
            LogUtil.d(EjoyHttp.TAG, "registerDownloadStateChangeListener:"+lis);
            mDownloadStateListener = lis;
        }
        public EjoyFileHttpHandler(int cbid, int batch_submit_cbid, File file, double kbpsLimit, float intervalLimit, String checksum, long expectSize, String taskId, String dest, int priority) {
            super(file, kbpsLimit, intervalLimit, taskId, priority);
            this.cbid = cbid;
            this.batch_submit_cbid = batch_submit_cbid;
            this.checksum = checksum;
            this.expectSize = expectSize;
            this.destPath = dest;
        }

        @Override
        public void onStart(HttpURLConnection conn) {
            super.onStart(conn);
            startTime = System.currentTimeMillis();
        }

        /**
         * Standalone tasks reply to Lua directly. Batch tasks first look up the task id for this
         * cbid, then report either a result or a cancellation to the manager, fire the task's
         * completion listeners once (success is any 2xx, so 200 succeeds and -1002 fails), remove
         * them, and finally drop the handler entry.
         */
        private void onAsyncCallResponse(int cbid, final int status, JSONObject result) {
            if(this.batch_submit_cbid <= 0) {
                LuaCall.onAsyncCallResponse(cbid, result, null);
            } else {
                String task_id = EjoyDownloadBatchSubmitManager.getInstance().getDownloadingTaskIdByCbid(cbid);
                if(status != EjoyConst.FenvevioErrorCodes.ERROR_DOWNLOAD_TASK_STOPPED) {//非取消状态
                    EjoyDownloadBatchSubmitManager.getInstance().onAsyncCallResponse(this.batch_submit_cbid, cbid, result);
                } else {
                    EjoyDownloadBatchSubmitManager.getInstance().onDownloadCancelled(this.batch_submit_cbid, cbid);
                }
                boolean success = status >= 200 && status < 300;
                //通知注册任务完成的回调信息
                Set<AsyncCallback> callbackSet = sTaskCallbackMap.get(task_id);
                if(callbackSet != null) {
                    for(AsyncCallback call : callbackSet) {
                        if(success) {
                            call.onSuccess(null);
                        } else {
                            call.onFail(status, null);
                        }
                    }
                    sTaskCallbackMap.remove(task_id);//移除
                }
                onTaskFinish(task_id);
            }
        }

        /**
         * Standalone events always go to Lua. For batch tasks, only non-lossable events are
         * forwarded to the manager, and lossable ones such as the received -1 end event are
         * dropped.
         */
        private void onLuaCallback(String event, int cbid, JSONObject result, boolean is_lossable) {
            if(this.batch_submit_cbid <= 0) {
                FenveVio.getInstance().onLuaCallback(event, cbid, result, null);
            } else if(!is_lossable) {//不丢包
                EjoyDownloadBatchSubmitManager.getInstance().onLuaCallback(this.batch_submit_cbid, event, cbid, result);
            }
        }

        /**
         * An empty checksum skips the MD5 comparison, although the MD5 is still computed and
         * logged. A positive expectSize requires the file length to match exactly, so expectSize
         * 1024 with a 1000-byte file fails. The comparison uses equals, so case must match what
         * FileUtil.md5 returns.
         */
        private boolean checkFileValid(File file) {
            boolean checksumValid, fileExist;
            String md5 = FileUtil.md5(file);
            checksumValid = TextUtils.isEmpty(checksum) || (checksum.equals(md5));
            long size = file.length();
            fileExist = (expectSize <= 0) ||(expectSize > 0 && size > 0 && expectSize == size);
            boolean ret = checksumValid && fileExist;
            LogUtil.d(EjoyHttp.TAG, "checkFileValid:"+ret+", path:"+file.getPath()+", md5:"+md5+", expectMd5:"+checksum+", realSize:"+size+", expectSize:"+expectSize);
            return ret;
        }

        private boolean isSupportRenameDownloadingFile() {
            return !TextUtils.isEmpty(this.destPath);
        }

        /**
         * Moves the finished file to destPath, creating the parent directory if needed; a failure
         * there is only logged. If the first rename fails, the existing file at destPath is
         * deleted before a second try, so when that also fails the old file is already gone.
         */
        private boolean renameDownloadingFile(File f) {
            //替换当前下载文件
            File tmpFile = new File(this.destPath);
            File parentFile = tmpFile.getParentFile();
            if(!parentFile.exists()) {
                boolean ret = parentFile.mkdirs();
                if(!ret) {
                    LogUtil.w(EjoyHttp.TAG, "renameDownloadingFile make dirs failed:"+parentFile.getPath());
                }
            }
            if(f.renameTo(tmpFile)) {
                return true;
            } else {//可能文件存在，先删除原文件
                tmpFile.delete();
                return f.renameTo(tmpFile);
            }
        }
        @Override
        public void onSuccess(int status, Map<String, List<String>> headers, File entity) {
            JSONObject jsonObject = new JSONObject();
            try {
                //文件md5校验
                if(!checkFileValid(entity)) {
                    status = EjoyConst.FenvevioErrorCodes.ERROR_FILE_MD5_MISMATCH;
                    jsonObject.put("status", status);
                } else {
                    if(isSupportRenameDownloadingFile()) {//需要替换当前的下载中文件
                        boolean ret = renameDownloadingFile(entity);
                        jsonObject.put("rename_ret", ret);
                        if(!ret) {
                            status = EjoyConst.FenvevioErrorCodes.ERROR_RENAME_DOWNLOADING;
                        }
                        jsonObject.put("status", status);//替换失败时返回的状态为失败
                    } else {
                        jsonObject.put("status", status);
                    }
                }
                jsonObject.put("headers", headersToJson(headers));
                jsonObject.put("http_ext_params", httpExParamsToJson(startTime));
                jsonObject.put("total_size", this.fileCompleteLength);
                onAsyncCallResponse(cbid, status, jsonObject);
                sendProgressFinished();
            } catch (JSONException e) {
                return;
            }
            if(status == EjoyConst.FenvevioErrorCodes.ERROR_FILE_MD5_MISMATCH || status == EjoyConst.FenvevioErrorCodes.ERROR_RENAME_DOWNLOADING) {
                notifyDownloadStateChanged(this, DownloadStateInfo.STATE_DOWNLOAD_FAILED, jsonObject);
            } else {
                notifyDownloadStateChanged(this, DownloadStateInfo.STATE_DOWNLOAD_COMPLETE, jsonObject);
            }
        }

        @Override
        public void onFailure(int status, Map<String, List<String>> headers, File errorResponse) {

            JSONObject jsonObject = new JSONObject();
            try {
                // Client errors delete the partial file, except 408, 429 and 499, which keep it.
                // So a 404 removes the file while a 429 leaves it in place.
                if(status >= 400 && status < 500 && status != 408 && status != 429 && status != 499) {
                    //客户端错误，删除已下载的文件
                    LogUtil.w(EjoyHttp.TAG, "onFailure, its 4xx error, need remove file:"+status+", path:"+errorResponse.getPath());
                    this.file.delete();
                }

                jsonObject.put("status", status);
                jsonObject.put("headers", headersToJson(headers));
                jsonObject.put("http_ext_params", httpExParamsToJson(startTime));
                onAsyncCallResponse(cbid, status, jsonObject);
                sendProgressFinished();
            } catch (JSONException e) {
                return;
            }
            notifyDownloadStateChanged(this, DownloadStateInfo.STATE_DOWNLOAD_FAILED, jsonObject);
        }

        @Override
        public void onFailure(Throwable e) {
            JSONObject jsonObject = new JSONObject();
            try {
                int code = getErrorCode(e);
                jsonObject.put("status", code);
                jsonObject.put("msg", e.getMessage());
                jsonObject.put("http_ext_params", httpExParamsToJson(startTime));
                onAsyncCallResponse(cbid, code, jsonObject);
                sendProgressFinished();
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }
            notifyDownloadStateChanged(this, DownloadStateInfo.STATE_DOWNLOAD_FAILED, jsonObject);
        }

        @Override
        public void onStopped() {
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", EjoyConst.FenvevioErrorCodes.ERROR_DOWNLOAD_TASK_STOPPED);
                ret.put("msg", "cancelled");
                ret.put("http_ext_params", httpExParamsToJson(startTime));
                onAsyncCallResponse(cbid, EjoyConst.FenvevioErrorCodes.ERROR_DOWNLOAD_TASK_STOPPED, ret);
                sendProgressFinished();
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            notifyDownloadStateChanged(this, DownloadStateInfo.STATE_DOWNLOAD_FAILED, ret);
        }

        @Override
        public void onFileReceivedHeader(Map<String, List<String>> headers) {
            try{
                JSONObject json1 = new JSONObject();
                json1.put("file", this.file.getPath());
                json1.put("received", 0);
                json1.put("total", this.fileCompleteLength);
                JSONObject json2 = new JSONObject();
                json1.put("type", "header");
                json1.put("ext", json2);
                json2.put("headers", headersToJson(headers));
                onLuaCallback(EjoyHttp.HTTP_EVENT, cbid, json1, false);
            }catch(JSONException e) {
            }
        }

        @Override
        public void onProgressChanged(long completeLength, long totalLength, Map<String, List<String>> headers) {
            if(progressController.checkIfProgress()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("file", this.file.getPath());
                    jsonObject.put("received", completeLength);
                    jsonObject.put("total", totalLength);
                    jsonObject.put("http_ext_params", httpExParamsToJson(startTime));
                    FenveVio.getInstance().onLossableLuaCallback(EjoyHttp.HTTP_EVENT, cbid, jsonObject, null);
                } catch (JSONException e) {
                    return;
                }
                notifyDownloadStateChanged(this, DownloadStateInfo.STATE_DOWNLOADING, jsonObject);
            }
        }

        /**
         * The received -1 event marks the end of transfer for Lua. Because it is sent as lossable,
         * batch-submitted tasks never forward it.
         */
        private void sendProgressFinished() {
            try{
                JSONObject ret = new JSONObject();
                ret.put("file", this.file.getPath());
                ret.put("received", -1);
                onLuaCallback(EjoyHttp.HTTP_EVENT, cbid, ret, true);
            }catch(JSONException e) {
            }
        }
        /**
         * Without a listener or task id nothing is recorded. Complete passes fileCompleteLength as
         * both sizes and then drops the entry; failed copies "status" and "msg" into errCode and
         * errMsg; downloading computes percent from "received", so 512 against 2048 gives 25.
         */
        private static void notifyDownloadStateChanged(EjoyFileHttpHandler handler, String state, JSONObject result) {
            if(mDownloadStateListener == null || TextUtils.isEmpty(handler.taskId)) {
                return;
            }
            DownloadStateInfo info = unfinishDownloadStateMap.get(handler.taskId);
            if(info == null) {
                info = new DownloadStateInfo();
                unfinishDownloadStateMap.put(handler.taskId, info);
            }
            // The state is set before updateDownloadingSize so the complete branch there forces
            // 100 percent.
            info.state = state;
            if(DownloadStateInfo.STATE_DOWNLOAD_COMPLETE == state) {
                info.updateDownloadingSize(handler.fileCompleteLength, handler.fileCompleteLength);
                mDownloadStateListener.onDownloadStateChanged(handler.taskId, info);
                unfinishDownloadStateMap.remove(handler.taskId);//from unfinishDownloadStateMap
            } else if(DownloadStateInfo.STATE_DOWNLOAD_FAILED == state) {
                int msgCode = result.optInt("status");
                String errMsg = result.optString("msg");
                info.errCode = msgCode;
                info.errMsg = errMsg;
                LogUtil.d(EjoyHttp.TAG, "notifyDownloadStateChanged:"+state+", taskId: "+handler.taskId+", download listener:"+mDownloadStateListener+", errCode:"+msgCode+", errMsg:"+errMsg);
                mDownloadStateListener.onDownloadStateChanged(handler.taskId, info);
            } else if(DownloadStateInfo.STATE_DOWNLOADING == state) {
                long downloadingSize = result.optLong("received", 0);
                info.updateDownloadingSize(downloadingSize, handler.fileCompleteLength);
                mDownloadStateListener.onDownloadStateChanged(handler.taskId, info);
            }
        }

    }

}

/*
 * Submits many downloads from Lua as one batch under a multi-task id, tracks each unfinished item,
 * and merges per-item callbacks into batched messages to Lua. submit_download_list starts a
 * handler thread on first use, then on a network task reads the list (an inline JSON array or a
 * JSON file read item by item). It issues one EjoyHttp GET per item and records the item in three
 * maps, keyed by task id, relative path and item cbid. onAsyncCallResponse and onLuaCallback queue
 * results keyed by item cbid, and onHandleSendMsgToLua on the handler thread drains them into one
 * BATCH_SUBMIT_EVENT per batch cbid. onNetworkStatusChanged stops wifi-only batches on a switch to
 * mobile network, and onResume reports those stops to Lua.
 */
package com.torbenix.fenvevio;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.JsonReader;

import com.torbenix.fenvevio.apmhelper.EjoyNetworkInfo;
import com.torbenix.fenvevio.apmhelper.EjoyOnSdkListener;
import com.torbenix.fenvevio.http.FileHttpResponseHandler;
import com.torbenix.fenvevio.http.HttpRequestMethod;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.JsonUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.StringUtil;
import com.torbenix.fenvevio.utils.tasks.TaskPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as a single instance from getInstance. It implements EjoyOnSdkListener so that init can
 * register it for network status changes. init must have run before onAsyncCallResponse or
 * onLuaCallback is called, because both post to mThreadHandler.
 */
public class EjoyDownloadBatchSubmitManager implements EjoyOnSdkListener {
    String TAG = "EjoyDownloadBatchSubmitManager";
    private static final String BATCH_SUBMIT_EVENT = "BATCH_SUBMIT_EVENT";
    /**
     * Fallback flush delay, used when ProgressController reports an interval of zero or less.
     */
    private static final int DEFAULT_BATCH_NOTIFY_INTERVAL_MS = 500;
    private static final String NETWORK_STRATEGY_WIFI_ONLY = "wifi_only";
    /**
     * The only message the handler thread receives; handleMessage ignores msg.what and always runs
     * a flush attempt.
     */
    private static final int MSG_SEND_BATCH_MSG_TO_LUA = 101;
    /**
     * Key under which the batch cbid is written into every per-item request JSON.
     */
    public static String BATCH_SUBMIT_CBID_KEY = "batch_submit_cbid";
    private static EjoyDownloadBatchSubmitManager sInstance;
    private HandlerThread mHandlerThread = null;
    private Handler mThreadHandler = null;
    /**
     * Network kind seen at init or at the last change, so onNetworkStatusChanged reacts only when
     * the kind flips.
     */
    private boolean mLastIsMobileNetwork = false;
    /**
     * Multi-task ids stopped by onNetworkStatusChanged that are still waiting to be reported to
     * Lua by onResume.
     */
    private ConcurrentHashMap<String, Boolean> mNativeStoppedMultiTaskIds = new ConcurrentHashMap<>();
    /**
     * Used as a set: values are always true. It holds ids whose batch was submitted with
     * network_strategy wifi_only.
     */
    private final ConcurrentHashMap<String, Boolean> mWifiOnlyMultiTaskIds = new ConcurrentHashMap<>();

    /**
     * Maps a multi-task id to the task ids of its items that are not yet finished; each set is
     * guarded by synchronizing on the set itself.
     */
    private final ConcurrentHashMap<String,Set<String>> mMultiTaskIdSetMap = new ConcurrentHashMap<>();
    /**
     * Maps a multi-task id to its batch cbid; entries are removed only by on_submit_cancelled.
     */
    private final ConcurrentHashMap<String, Integer> mMultiTaskIdcbIdMap = new ConcurrentHashMap<>();

    /**
     * Pending progress events keyed by item cbid. A newer event for the same item replaces the
     * older one, so only the latest is sent at each flush.
     */
    private final ConcurrentHashMap<Integer, BatchLuaCallbackAction> mEventActionCache = new ConcurrentHashMap<>();

    /**
     * Pending final responses keyed by item cbid, flushed together with the events.
     */
    private final ConcurrentHashMap<Integer, BatchLuaCallbackAction> mCallbackActionCache = new ConcurrentHashMap<>();

    /**
     * Holds true while a batch's submission loop runs. Removing the entry makes the loop abort at
     * its next per-item check, and it lets onDownloadFinished drop an emptied task set.
     */
    private final ConcurrentHashMap<String, Boolean> mSubmittingMultiTaskIdState = new ConcurrentHashMap<>();

    /**
     * Unfinished items by task id; kept in step with the two maps below, since they are filled
     * together in cacheIncompleteRequest and cleared together.
     */
    private final ConcurrentHashMap<String, RequestItem> mInCompleteRequestItemMap = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<String,String> mInCompleteToPathTaskIdMap = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<Integer,String> mInCompleteCbidTaskIdMap = new ConcurrentHashMap<>();

    private EjoyDownloadBatchSubmitManager() {
    }

    public static class RequestItem {
        public int cbid;
        public String dest; // 完整的路径
        public String multiTaskId;
        public String to; // 最终下载到的相对路径
        public String path;
        public String taskId;
        /**
         * Missing fields fall back to optInt/optString defaults (0 or empty string). The parsed
         * cbid, taskId and to become the keys of the three unfinished-item maps.
         */
        public static RequestItem parse(JSONObject object,String destPrefix,String multiTaskId){
            RequestItem requestItem = new RequestItem();
            requestItem.cbid = object.optInt("cbid");
            requestItem.dest = object.optString("dest");
            requestItem.path = object.optString("path");
            requestItem.taskId = object.optString("taskId");
            requestItem.multiTaskId = multiTaskId;
            // destPrefix is matched literally by replaceFirst. For example, dest
            // "/data/res/a/b.png" with prefix "/data/res" leaves "/a/b.png" before trimSeparator.
            String toRelative = requestItem.dest.replaceFirst(Pattern.quote(destPrefix),"");
            // The trimmed relative path is the key that getDownloadingTaskIdByPath looks up.
            requestItem.to = StringUtil.trimSeparator(toRelative);
            return requestItem;
        }
    }


    /**
     * Runs only on the handler thread, started either by a queued message or by a posted runnable,
     * so mLastSendMsgTime is touched from one thread only.
     */
    private void onHandleSendMsgToLua(){
        // Drops any delayed retry so at most one deferred flush stays queued; a flush that goes
        // ahead makes the retry needless.
        mThreadHandler.removeMessages(MSG_SEND_BATCH_MSG_TO_LUA);
        long curTime = System.currentTimeMillis();
        int interval = getNotifyInterval();

        // Defers the flush while the SDK is passive and stopped, or when the last flush was 100 ms
        // ago or less and fewer than 20 responses wait. Example: a flush ran at t=1000 and a call
        // at t=1050 finds 5 responses, so it is retried after the interval (500 ms by default).
        // With 20 responses waiting it flushes at once.
        if((FenveVio.getInstance().isPassiveMode() && FenveVio.getInstance().isStopped()) ||
           ((curTime - mLastSendMsgTime) <= 100 && mCallbackActionCache.size() < 20)){
            mThreadHandler.sendEmptyMessageDelayed(MSG_SEND_BATCH_MSG_TO_LUA, interval);
            return;
        }

        // Updated only when a flush really proceeds, so deferred attempts do not extend the
        // throttle window.
        mLastSendMsgTime = curTime;


        // Groups all pending actions by batch cbid, so each batch gets a single Lua callback.
        Map<Integer,ArrayList<BatchLuaCallbackAction>> gMap = new HashMap<>();

        // Locks the same object the producers lock, so no put can slip in between the copy and the
        // clear and be lost.
        synchronized (mCallbackActionCache) {
            if (!mCallbackActionCache.isEmpty()) {
                for (Integer key : mCallbackActionCache.keySet()) {
                    BatchLuaCallbackAction pair = mCallbackActionCache.get(key);
                    ArrayList<BatchLuaCallbackAction> list = gMap.get(pair.batchSubmitCbid);

                    if (list == null) {
                        list = new ArrayList<>();
                        gMap.put(pair.batchSubmitCbid, list);
                    }
                    list.add(pair);

                }
                mCallbackActionCache.clear();
            }
        }

        // Events are appended after responses in each group. Within each of the two passes the
        // order follows map iteration, not arrival.
        synchronized (mEventActionCache) {
            if (!mEventActionCache.isEmpty()) {
                for (Integer key : mEventActionCache.keySet()) {
                    BatchLuaCallbackAction pair = mEventActionCache.get(key);
                    ArrayList<BatchLuaCallbackAction> list = gMap.get(pair.batchSubmitCbid);

                    if (list == null) {
                        list = new ArrayList<>();
                        gMap.put(pair.batchSubmitCbid, list);
                    }

                    list.add(pair);
                }
                mEventActionCache.clear();
            }
        }

        LogUtil.d(TAG,"onHandleSendMsgToLua send to lua, passive:" + FenveVio.getInstance().isPassiveMode() + ", isStop:" + FenveVio.getInstance().isStopped());

        // Sends one message per batch cbid:
        // {"list":[{cb_type,cbid,msg}...],"type":"download_progress_changed"}. Final ASYNC_CALL
        // responses travel in the same list as progress events.
        if (!gMap.isEmpty()) {
            for (int batchCbId : gMap.keySet()) {
                ArrayList<BatchLuaCallbackAction> list = gMap.get(batchCbId);
                JSONArray array = new JSONArray();

                for (BatchLuaCallbackAction pair : list) {
                    JSONObject iObj = new JSONObject();
                    JsonUtil.putString(iObj,"cb_type",pair.cb_type);
                    JsonUtil.putInt(iObj,"cbid",pair.cbid);
                    JsonUtil.putString(iObj,"msg",pair.msg);
                    array.put(iObj);
                }

                JSONObject aJsonOBj = new JSONObject();
                LogUtil.d(TAG, "onHandleSendMsgToLua size:" + array.length() + ", for submit_cbid:" + batchCbId
                        + ", size:" + array.length());
                JsonUtil.pubObject(aJsonOBj, "list", array);
                JsonUtil.pubObject(aJsonOBj, "type", "download_progress_changed");
                FenveVio.getInstance().onLuaCallback(BATCH_SUBMIT_EVENT, batchCbId, aJsonOBj, null);
            }
        }
    }

    /**
     * Returns at once once the thread exists, so every submission can call it. The first call
     * creates the looper thread and records the current network kind as the baseline for change
     * detection. It then registers this object for network changes and starts monitoring.
     */
    private void init(){
        if(mHandlerThread != null){
            return;
        }
        mHandlerThread = new HandlerThread("dl_batch_submit_thread");
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                onHandleSendMsgToLua();
            }
        };
        mLastIsMobileNetwork = isMobileNetwork(DeviceInfoUtil.getNetworkType(FenveVio.getInstance().getAppCtx()));
        LogUtil.d(TAG,"init mLastIsMobileNetwork:" + mLastIsMobileNetwork);

        FenveVio.getInstance().registerNetworkStatusChanged(this);
        FenveVio.getInstance().networkMonitorStart();
    }

    /**
     * Lazily creates the single instance, using a second check inside the class lock so that
     * concurrent first calls create only one.
     */
    public static EjoyDownloadBatchSubmitManager getInstance(){
            if(sInstance == null){
                synchronized (EjoyDownloadBatchSubmitManager.class){
                    if(sInstance == null){
                        sInstance = new EjoyDownloadBatchSubmitManager();
                    }
                }
            }
            return sInstance;
    }


    /**
     * Only the wifi_only strategy marks the batch; any other value, including empty, removes an
     * earlier mark. submit_download_list calls this after all items are issued.
     */
    public void updateMultiTaskIdStrategy(String multiTaskId,String networkStrategy){
        if(NETWORK_STRATEGY_WIFI_ONLY.equals(networkStrategy)){
            synchronized (mWifiOnlyMultiTaskIds) {
                if (!mWifiOnlyMultiTaskIds.containsKey(multiTaskId)) {
                    LogUtil.d(TAG,"cache wifionly multitask id:" + multiTaskId);
                    mWifiOnlyMultiTaskIds.put(multiTaskId, true);
                }
            }
        } else {
            LogUtil.d(TAG,"not wifionly skip multitask id:" + multiTaskId +
                    ", networkStrategy:" + networkStrategy);
            synchronized (mWifiOnlyMultiTaskIds) {
                mWifiOnlyMultiTaskIds.remove(multiTaskId);
            }
        }
    }

    /**
     * The submitting flag and the cbid mapping are set on the caller's thread before the task is
     * posted, so a cancel that arrives before the task starts is seen by the first check. Missing
     * opts are treated as empty, which gives an empty multi-task id.
     */
    public void submit_download_list(final int cbid,final JSONObject data){
        init();
        JSONObject opts = data.optJSONObject("opts");
        opts = opts == null ? new JSONObject() : opts;
        final String multiTaskId = opts.optString("multi_task_id");
        mSubmittingMultiTaskIdState.put(multiTaskId,true);
        mMultiTaskIdcbIdMap.put(multiTaskId,cbid);
        final JSONObject fOpts = opts;
        // The list is read and the requests are issued on a high-priority TaskPool network task,
        // not on the caller's thread.
        TaskPool.postNetworkTaskHigh(new Runnable() {
            @Override
            public void run() {
                // Cancelled before any item was sent: the caller gets ERROR_DOWNLOAD_TASK_STOPPED
                // and nothing is tracked.
                if(!mSubmittingMultiTaskIdState.containsKey(multiTaskId) || !mSubmittingMultiTaskIdState.get(multiTaskId)){
                    LogUtil.d(TAG, "submit_download_list cancelled1:" + cbid);
                    JSONObject eObj = new JSONObject();
                    JsonUtil.pubObject(eObj, "ret", false);
                    JsonUtil.putInt(eObj, "code", EjoyConst.FenvevioErrorCodes.ERROR_DOWNLOAD_TASK_STOPPED);
                    JsonUtil.putString(eObj,"msg","submit cancelled");
                    LuaCall.onAsyncCallResponse(cbid, eObj, null);
                    return;
                }
                JSONArray list = data.optJSONArray("list");

                Iterator<JSONObject> listIt = null;
                // With no inline list, the file named by "file" is read as a JSON array through
                // JsonArrReaderIterator, with each element built by the callback below.
                if(list == null){
                    String jsonArrFormFile = data.optString("file");
                    listIt = new JsonUtil.JsonArrReaderIterator(jsonArrFormFile, new JsonUtil.OnParseJsonArrReaderItem() {

                        @Override
                        public JSONObject onParseJsonArrItem(JsonReader reader) {
                            JSONObject itemObj = new JSONObject();
                            try {
                                while (reader.hasNext()) {
                                    String name = reader.nextName();
                                    if ("file".equals(name)) {
                                        JsonUtil.pubObject(itemObj, name , reader.nextString());
                                    } else if ("dest".equals(name)) {
                                        JsonUtil.pubObject(itemObj, name, reader.nextString());
                                    } else if ("checksum".equals(name)) {
                                        JsonUtil.pubObject(itemObj, name , reader.nextString());
                                    } else if("encode_path".equals(name)) {
                                        JsonUtil.pubObject(itemObj, name , reader.nextString());
                                    } else if("path".equals(name)){
                                        JsonUtil.pubObject(itemObj, name , reader.nextString());
                                    } else if("taskId".equals(name)){
                                        JsonUtil.pubObject(itemObj,name,reader.nextString());
                                    } else if("priority".equals(name)){
                                        int iv = reader.nextInt();
                                        JsonUtil.putInt(itemObj, name, iv);
                                    } else if("expect_size".equals(name)) {
                                        long lv = reader.nextLong();
                                        JsonUtil.putLong(itemObj, name, lv);
                                    } else if("cbid".equals(name)){
                                        long lv = reader.nextLong();
                                        JsonUtil.putLong(itemObj, name, lv);
                                    } else if("dnsIpMode".equals(name)){
                                        String sv = reader.nextString();
                                        JsonUtil.putString(itemObj, name, sv);
                                    } else if("thread_count".equals(name)){
                                        int iv = reader.nextInt();
                                        JsonUtil.putInt(itemObj, name, iv);
                                    } else if("kps_limit".equals(name)){
                                        int iv = reader.nextInt();
                                        JsonUtil.putInt(itemObj, name, iv);
                                    } else if("headers".equals(name)){
                                        reader.beginObject();
                                        JSONObject headerObj = new JSONObject();
                                        JsonUtil.putJSONObject(itemObj,name,headerObj);
                                        while (reader.hasNext()){
                                            String n = reader.nextName();
                                            if("range".equals(n)){
                                                JsonUtil.putString(headerObj,n,reader.nextString());
                                            } else {
                                                reader.skipValue();
                                            }
                                        }
                                        reader.endObject();
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                            } catch (IOException e) {
                                LogUtil.e("parseRequestItem failed:" + e.getMessage());
                                return null;
                            }
                            return itemObj;
                        }
                    });
                } else {
                    listIt = new JsonUtil.JsonArrayIterator<JSONObject>(list);
                }

                // An empty list is rejected with ERR_PARAM_INVALID before any state for the batch
                // is created.
                if(listIt.hasNext()){
                    String networkStrategy = fOpts.optString("network_strategy");
                    JSONObject fileExt = data.optJSONObject("file_ext");
                    String baseUrl = "";
                    String destPrefix = "";
                    if(fileExt != null){
                        baseUrl = fileExt.optString("base_url");
                        destPrefix = fileExt.optString("dest_parent_path");
                    }
                    long t1 = System.currentTimeMillis();
                    // Counts items for the completion log only; it includes an item that then
                    // fails to parse.
                    AtomicInteger count = new AtomicInteger(0);
                    String multiFile = data.optString("file");
                    Set<String> taskIdSet = new HashSet<>();
                    // Registered before any request is issued, so items that finish during the
                    // loop can still be removed from the set.
                    mMultiTaskIdSetMap.put(multiTaskId,taskIdSet);
                    while (listIt.hasNext()){
                        // Checked before every item. Requests already issued are not stopped here,
                        // and the caller gets ERROR_DOWNLOAD_TASK_STOPPED.
                        if(!mSubmittingMultiTaskIdState.containsKey(multiTaskId) || !mSubmittingMultiTaskIdState.get(multiTaskId)){
                            LogUtil.d(TAG, "submit_download_list cancelled2:" + cbid);
                            JSONObject eObj = new JSONObject();
                            JsonUtil.pubObject(eObj, "ret", false);
                            JsonUtil.putInt(eObj, "code", EjoyConst.FenvevioErrorCodes.ERROR_DOWNLOAD_TASK_STOPPED);
                            JsonUtil.putString(eObj,"msg","submit cancelled");

                            LuaCall.onAsyncCallResponse(cbid, eObj, null);
                            return;
                        }
                        count.incrementAndGet();
                        JSONObject it = listIt.next();
                        // A null item means the file element could not be parsed. The batch is no
                        // longer submitting, and its set is dropped only if no item was recorded
                        // yet; remove(key, value) removes it only while it still maps to this set.
                        if (it == null) {
                            LogUtil.w("next item is null, now return");
                            mSubmittingMultiTaskIdState.remove(multiTaskId);
                            synchronized (taskIdSet) {
                                if (taskIdSet.isEmpty()) {
                                    mMultiTaskIdSetMap.remove(multiTaskId, taskIdSet);
                                }
                            }
                            JSONObject eObj = new JSONObject();
                            JsonUtil.pubObject(eObj, "ret", false);
                            JsonUtil.putInt(eObj, "code", EjoyConst.FenvevioErrorCodes.DOWNLOAD_LIST_JSON_PARSE_FAILED);
                            JsonUtil.putString(eObj, "msg", "parse download list item failed");
                            LuaCall.onAsyncCallResponse(cbid, eObj, null);
                            return;
                        }
                        int itemCbid = it.optInt("cbid");
                        String encodePath = it.optString("encode_path");
                        JSONObject request = new JSONObject();
                        // The item URL is base_url from file_ext joined with the item's
                        // encode_path.
                        JsonUtil.putString(request, "url", StringUtil.joinPath(baseUrl, encodePath));
                        JsonUtil.pubObject(request, BATCH_SUBMIT_CBID_KEY, cbid);
                        JSONObject downloadParams = new JSONObject();

                        // opts are copied first and item keys second, so an item value overrides
                        // the batch value. Example: opts priority 1 and item priority 5 give 5.
                        Iterator<String> optsKeys = fOpts.keys();
                        while (optsKeys.hasNext()) {
                            String key = optsKeys.next();
                            JsonUtil.pubObject(downloadParams, key, fOpts.opt(key));
                        }
                        Iterator<String> listItKeys = it.keys();
                        while (listItKeys.hasNext()) {
                            String key = listItKeys.next();
                            JsonUtil.pubObject(downloadParams, key, it.opt(key));
                        }
                        // 针对每个下载
                        JsonUtil.pubObject(downloadParams, "use_independent_pool", true);
                        JsonUtil.putJSONObject(request, "params", downloadParams);
                        // The item's own cbid is the request cbid, which is why the callbacks and
                        // the tracking maps are keyed by item cbid.
                        EjoyHttp.request(HttpRequestMethod.GET, itemCbid, request, null);
                        // Tracking is recorded after the request is issued, and the task id is
                        // added to the batch set under the set's lock.
                        RequestItem requestItem = cacheIncompleteRequest(it,destPrefix,multiTaskId);
                        synchronized (taskIdSet){
                            taskIdSet.add(requestItem.taskId);
                        }
                    }

                    // The strategy is applied once the whole list is issued, so the batch only
                    // then becomes subject to the mobile-network stop.
                    updateMultiTaskIdStrategy(multiTaskId,networkStrategy);

                    // From here on, onDownloadFinished may drop the batch set once its last item
                    // finishes.
                    mSubmittingMultiTaskIdState.remove(multiTaskId);
                    // native 执行完成.
                    long t2 = System.currentTimeMillis();
                    LogUtil.d(TAG, "submit_download_list complete size>:" + count.get() + ", cost:" + (t2 - t1));
                    JSONObject eObj = new JSONObject();
                    JsonUtil.pubObject(eObj, "ret", true);
                    LuaCall.onAsyncCallResponse(cbid, eObj, null);
                } else {
                    LogUtil.e(TAG,"submit_download_list failed, list is empty");
                    JSONObject eObj = new JSONObject();
                    JsonUtil.pubObject(eObj,"ret",false);
                    JsonUtil.putInt(eObj,"code", EjoyConst.FileErrorCodes.ERR_PARAM_INVALID);
                    JsonUtil.pubObject(eObj,"msg","list is empty");
                    LuaCall.onAsyncCallResponse(cbid, eObj, null);
                }
            }
        });
    }

    /**
     * Linear scan for the first id mapped to this batch cbid; returns null when none matches.
     */
    public String queryMultiTaskId(int cbid){
        Set<String> keySet = mMultiTaskIdcbIdMap.keySet();
        for(String m : keySet){
            if(mMultiTaskIdcbIdMap.get(m) == cbid){
                return m;
            }
        }
        return null;
    }

    /**
     * A null or empty id does nothing. Removing the submitting flag first makes a running
     * submission loop abort at its next item.
     */
    public void on_submit_cancelled(String multiTaskId){
        if(!TextUtils.isEmpty(multiTaskId)){
            mSubmittingMultiTaskIdState.remove(multiTaskId);
            mMultiTaskIdcbIdMap.remove(multiTaskId);
            LogUtil.d(TAG,"on_submit_cancelled: multiTaskId:" + multiTaskId);
        } else {
            return;
        }
        if(!TextUtils.isEmpty(multiTaskId)){
            // Drops the batch set and its wifi-only mark, then removes every unfinished item of
            // the batch from the three lookup maps. The downloads themselves are not stopped here.
            Set<String> sets = mMultiTaskIdSetMap.remove(multiTaskId);
            synchronized (mWifiOnlyMultiTaskIds){
                mWifiOnlyMultiTaskIds.remove(multiTaskId);
            }
            if (sets != null) {
                 synchronized (sets){
                     Iterator<String> kIt = sets.iterator();
                     while (kIt.hasNext()){
                         String taskId = kIt.next();
                         RequestItem requestItem = mInCompleteRequestItemMap.remove(taskId);
                         if(requestItem != null){
                             mInCompleteToPathTaskIdMap.remove(requestItem.to);
                             mInCompleteCbidTaskIdMap.remove(requestItem.cbid);
                         }
                     }
                 }
            }
        }
    }

    /**
     * The progress notify interval, when positive, doubles as the delay for deferred flushes.
     */
    private int getNotifyInterval() {
        int interval = FileHttpResponseHandler.ProgressController.getProgressNotifyInterval();
        if (interval > 0) {
            return interval;
        }
        return DEFAULT_BATCH_NOTIFY_INTERVAL_MS;
    }


    /**
     * Adds the batch cbid that onHandleSendMsgToLua groups actions by.
     */
    private static class BatchLuaCallbackAction extends FenveVio.LuaCallbackAction {
        public int batchSubmitCbid;
        public BatchLuaCallbackAction(int batchSubmitCbid,String cb_type, int cbid, String msg, byte[] ext){
            super(cb_type, cbid, msg, ext);
            this.batchSubmitCbid = batchSubmitCbid;
        }
    }

    private long mLastSendMsgTime  = 0;

    /**
     * Queues the item's final response and drops any pending progress event for the same item, so
     * no older progress follows it. It then posts a flush attempt, which is still subject to the
     * throttle, and clears the item's tracking.
     */
    public void onAsyncCallResponse(int batchCbId,int cbid, JSONObject eObj){

       synchronized (mCallbackActionCache){
           BatchLuaCallbackAction action = new BatchLuaCallbackAction(batchCbId,"ASYNC_CALL",cbid,eObj.toString(),null);
           mCallbackActionCache.put(cbid,action);
       }
       synchronized (mEventActionCache){
           mEventActionCache.remove(cbid);
       }

       mThreadHandler.post(new Runnable() {
           @Override
           public void run() {
               onHandleSendMsgToLua();
           }
       });
       onDownloadFinished(cbid);
    }
    /**
     * Only clears tracking; no message is queued for Lua.
     */
    public void onDownloadCancelled(int batchCbId,int cbid){
        onDownloadFinished(cbid);
    }

    /**
     * Follows cbid to task id to item, and removes each link. Example: in a 3-item batch, after
     * the third item finishes the set is empty, so the set is dropped once the submission loop has
     * ended. While the loop runs, the set is kept because more ids are still being added.
     */
    private void onDownloadFinished(int cbid){
        String taskId = mInCompleteCbidTaskIdMap.remove(cbid);
        if(taskId != null){
            RequestItem requestItem = mInCompleteRequestItemMap.remove(taskId);
            if(requestItem != null){
                mInCompleteToPathTaskIdMap.remove(requestItem.to);
                Set<String> idSet = mMultiTaskIdSetMap.get(requestItem.multiTaskId);
                if(idSet!= null){
                    synchronized (idSet){
                        idSet.remove(taskId);
                        if(idSet.size() == 0 && !mSubmittingMultiTaskIdState.containsKey(requestItem.multiTaskId)){
                            LogUtil.d(TAG,"all task finished, clear cache, mid:" + requestItem.multiTaskId);
                            mMultiTaskIdSetMap.remove(requestItem.multiTaskId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces any pending event for the same item cbid, so many progress updates between flushes
     * collapse into the latest one.
     */
    public void onLuaCallback(int batchCbId,String event,int cbid,JSONObject eObj){
        synchronized (mEventActionCache){
            BatchLuaCallbackAction action = new BatchLuaCallbackAction(batchCbId,event,cbid,eObj.toString(),null);
            mEventActionCache.put(cbid, action);
        }
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                onHandleSendMsgToLua();
            }
        });
    }

    /**
     * Discards unsent responses and events; a flush already queued on the handler thread then
     * finds nothing to send.
     */
    public void clearCallbackMsg(){
        LogUtil.d(TAG,"clearCallbackMsg received");
        synchronized (mCallbackActionCache) {
           mCallbackActionCache.clear();
        }
        synchronized (mEventActionCache){
            mEventActionCache.clear();
        }
    }

    /**
     * Returns null once the item has finished or been cancelled, or if its batch was cancelled.
     */
    public String getDownloadingTaskIdByPath(String path){
        return mInCompleteToPathTaskIdMap.get(path);
    }
    public String getDownloadingTaskIdByCbid(int cbid){
        return mInCompleteCbidTaskIdMap.get(cbid);
    }

    public RequestItem getRequestItemByTaskId(String taskId){
        return mInCompleteRequestItemMap.get(taskId);
    }

    @Override
    public void onNetworkStatusChanged(EjoyNetworkInfo networkInfo) {
        int type = DeviceInfoUtil.getNetworkType(FenveVio.getInstance().getAppCtx());
        boolean curIsMobileNetwork = isMobileNetwork(type);
        if(mLastIsMobileNetwork != curIsMobileNetwork){
            LogUtil.d(TAG,"onNetworkStatusChanged:" + type + ", last is mobile net:" + mLastIsMobileNetwork
            + ", cur ismobile:" + curIsMobileNetwork);
            mLastIsMobileNetwork = curIsMobileNetwork;
            if(curIsMobileNetwork){
                boolean processMobileNetworkChangeInNative =
                        FenveVio.getInstance().isPassiveMode() && FenveVio.getInstance().isStopped();
                LogUtil.d(TAG,"onNetworkStatusChanged its mobile network" +
                        ", processMobileNetworkChangeInNative:" + processMobileNetworkChangeInNative);
                if(processMobileNetworkChangeInNative){
                    // For each wifi-only batch, its set is removed and any remaining task ids are
                    // stopped in one call. The id is marked for onResume even when no set or task
                    // remains, but it stays in mWifiOnlyMultiTaskIds.
                    Set<String> multiTaskIds = mWifiOnlyMultiTaskIds.keySet();
                    for(String multiTaskId : multiTaskIds){
                        Set<String> taskIdSet = mMultiTaskIdSetMap.remove(multiTaskId);
                        if(taskIdSet != null && taskIdSet.size() > 0){
                            synchronized (taskIdSet) {
                                EjoyHttp.batchStopDownloadRequest(multiTaskId,taskIdSet);
                            }
                        }
                        synchronized (mNativeStoppedMultiTaskIds) {
                            mNativeStoppedMultiTaskIds.put(multiTaskId, true);
                        }
                    }
                } else {
                    LogUtil.d(TAG,"no need process mobile network in native");
                }
            }
        }
    }


    /**
     * A repeated taskId, path or cbid overwrites the earlier entry, so the later item wins that
     * lookup.
     */
    private RequestItem cacheIncompleteRequest(JSONObject item,String prefix,String multiTaskId){
        RequestItem requestItem = RequestItem.parse(item, prefix,multiTaskId);
        mInCompleteRequestItemMap.put(requestItem.taskId,requestItem);
        mInCompleteToPathTaskIdMap.put(requestItem.to,requestItem.taskId);
        mInCompleteCbidTaskIdMap.put(requestItem.cbid,requestItem.taskId);
        return requestItem;
    }

    /**
     * Sends one download_state_changed event per stopped batch, with batch cbid 0 and stop_reason
     * net_strategy_not_satisfied. It then clears the set, so each stop is reported only once.
     */
    public void onResume(){
        LogUtil.d(TAG,"onResume received");
        synchronized (mNativeStoppedMultiTaskIds) {
            Set<String> ids = mNativeStoppedMultiTaskIds.keySet();
            if(ids.size() == 0){
                LogUtil.d(TAG,"onResume mNativeStoppedMultiCbIds size is 0");
                return;
            }
            for(String id: ids){
                JSONObject event = new JSONObject();
                JSONObject data = new JSONObject();
                JsonUtil.pubObject(data, "stop_reason", "net_strategy_not_satisfied");
                JsonUtil.putString(data,"multi_task_id",id);
                JsonUtil.pubObject(event, "data", data);
                JsonUtil.pubObject(event, "state", "stopped");
                JsonUtil.pubObject(event, "type", "download_state_changed");
                FenveVio.getInstance().onLuaCallback(BATCH_SUBMIT_EVENT, 0, event, null);
                LogUtil.d(TAG,"onResume and send back multiTaskId:" + id);
            }
            mNativeStoppedMultiTaskIds.clear();
        }
    }

    // 2 and 3 are the mobile network types reported by DeviceInfoUtil.getNetworkType
    private boolean isMobileNetwork(int netWorkState){
        if(netWorkState == 2 || netWorkState == 3){
            return true;
        } else {
            return false;
        }
    }
}

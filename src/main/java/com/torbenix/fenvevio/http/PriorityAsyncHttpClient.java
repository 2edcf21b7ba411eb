/*
 * Runs HTTP requests and downloads on a fixed-size thread pool whose queue orders tasks by
 * priority, highest first, and by submission order among equals. Each call wraps the inherited
 * request in a PriorityTask inside a PriorityFutureTask, caches a weak reference to it under its
 * task id, and hands it to the pool through safeRequest. The cache lets cancelQueuedTask drop
 * waiting tasks and lets updatePriority move them within the queue. Pool size comes from
 * getThreadCount, which combines a configured count, the speed-limit state and whether any
 * high-priority download is waiting. updatePoolThreadCount applies that size whenever one of these
 * inputs changes.
 */
package com.torbenix.fenvevio.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torbenix.fenvevio.EjoyHttp;
import com.torbenix.fenvevio.utils.JFUtil;
import com.torbenix.fenvevio.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PriorityAsyncHttpClient extends HttpClient implements HttpLimitSpeed.OnLimitSpeedStateChanged {

    private static final String TAG                   = "PriorityAsyncHttpClient";
    private static final int MAX_NORMAL_PRIORITY_THREAD_COUNT_FOR_SPEED_LIMIT = 5;
    private static final int MAX_NORMAL_PRIORITY_THREAD_COUNT_FOR_SPEED_NO_LIMIT = 10;
    private static final int MAX_HIGHT_PRIORITY_THREAD_COUNT = 5;
    private static final int MSG_PURGE_WORK_QUEUE     = 101;
    private static final int INITIAL_CAPACITY         = 1000;

    /**
     * Tasks above this value count as high priority for downloads and for updatePriority; a
     * missing "priority" param falls back to it.
     */
    public static final int     PRIORITY_LOWEST       = 0;

    /**
     * Ids of high-priority tasks still waiting in the queue; while it is non-empty the pool keeps
     * MAX_HIGHT_PRIORITY_THREAD_COUNT extra threads.
     */
    private Map<String, Boolean> mHighPriorityTaskIdInWorkQueue = new ConcurrentHashMap<String, Boolean>();
    /**
     * Maps task ids to their submitted tasks for cancel and reprioritise lookups; entries go when
     * the request finishes or the task is cancelled from the queue, and a cleared reference is
     * treated as not found.
     */
    private final Map<String, WeakReference<PriorityFutureTask>> mCacheTaskRef = Collections.synchronizedMap(new HashMap<String, WeakReference<PriorityFutureTask>>());

    private HandlerThread mHandlerThread;
    private PurgeEventHandler mHandler;

    /**
     * A value of zero or less means the speed-based default is used.
     */
    private int mLuaSetThreadCount = 0;
    private boolean mIsLimitSpeed = false;

    private volatile boolean mHasHighPriorityTask = false;

    /**
     * Counter shared by all tasks, giving each one a submission index for tie-breaking in the
     * queue.
     */
    private long mDownloadTaskIndex = 0;
    private final FenvevioThreadFactory threadFactory;
    private final ThreadPoolExecutor threadPool;
    /**
     * Unbounded queue feeding the pool; its comparator casts every element, so only
     * PriorityFutureTask objects may be put in it.
     */
    private final PriorityBlockingQueue<Runnable> workQueue = new PriorityBlockingQueue<Runnable>(INITIAL_CAPACITY,
            new Comparator<Runnable>() {
                @Override
                public int compare(Runnable lhs, Runnable rhs) {
                    PriorityFutureTask lhsTask = (PriorityFutureTask)lhs;
                    PriorityFutureTask rhsTask = (PriorityFutureTask)rhs;
                    // The reversed difference puts higher priority first: lhs 3 and rhs 1 give 1 -
                    // 3 = -2, so lhs comes out before rhs.
                    int priorityDiff = rhsTask.task.getPriority() - lhsTask.task.getPriority();
                    if (priorityDiff == 0)
                    {
                        // Equal priorities fall back to the smaller index first, keeping first-in
                        // first-out order within a level.
                        if (lhsTask.task.getTaskIndex() - rhsTask.task.getTaskIndex() < 0) {
                            return -1;
                        }
                        return 1;
                    }
                    return priorityDiff;
                }
            });
    /**
     * Size last applied to the pool, compared under the pool lock so that redundant resizes are
     * skipped.
     */
    private volatile int mPoolThreadCount = 0;

    public PriorityAsyncHttpClient(String downloadThreadName, int downloadThreadCount) {
        this.threadFactory = new FenvevioThreadFactory(downloadThreadName, 1);
        mLuaSetThreadCount = downloadThreadCount;
        mIsLimitSpeed = HttpLimitSpeed.getInstance().isLimitSpeed();
        int poolThreadCount = getThreadCount();
        mPoolThreadCount = poolThreadCount;
        LogUtil.d(TAG, "PriorityAsyncHttpClient lua set count:" + mLuaSetThreadCount + ", real count:" + poolThreadCount);
        // Core and maximum sizes are equal, so the pool never grows beyond the core count and
        // extra tasks wait in the priority queue.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(poolThreadCount,
                poolThreadCount, 60L,
                TimeUnit.SECONDS, workQueue,
                threadFactory);
        // Idle core threads exit after 60 seconds, so an unused client holds no worker threads.
        threadPool.allowCoreThreadTimeOut(true);
        this.threadPool = threadPool;

        mHandlerThread = new HandlerThread(downloadThreadName);
        mHandlerThread.start();
        mHandler = new PurgeEventHandler(mHandlerThread.getLooper());

        // From here on, onLimitSpeedStateChanged can resize the pool.
        HttpLimitSpeed.getInstance().registerLimitSpeedChanged(this);

    }

    /**
     * Worked example: with the speed limit on and no configured count the result is 5; with a
     * configured count of 3 and a high-priority task waiting it is 3 + 5 = 8.
     */
    private int getThreadCount() {
        int nDefaultThreadCount = MAX_NORMAL_PRIORITY_THREAD_COUNT_FOR_SPEED_NO_LIMIT;
        if (mIsLimitSpeed) {
            nDefaultThreadCount = MAX_NORMAL_PRIORITY_THREAD_COUNT_FOR_SPEED_LIMIT;
        }
        int nPoolThreadCount = nDefaultThreadCount;
        if (mLuaSetThreadCount > 0)
        {
            LogUtil.d(TAG, "getThreadCount lua already set thread count:" + mLuaSetThreadCount);
            nPoolThreadCount = mLuaSetThreadCount;
        }
        else {
            LogUtil.d(TAG, "getThreadCount lua not set thread count, use default:" + nDefaultThreadCount);
        }
        if (mHasHighPriorityTask)
        {
            //当前有高优先级任务，额外增加线程数
            nPoolThreadCount += MAX_HIGHT_PRIORITY_THREAD_COUNT;
            LogUtil.d(TAG, "getThreadCount has high priority task thread count:" + nPoolThreadCount);
        }
        LogUtil.d(TAG, "getThreadCount:" + nPoolThreadCount);
        return nPoolThreadCount;
    }

    private void updatePoolThreadCount()
    {
        // Locking on the pool keeps concurrent callers from interleaving the read of
        // mPoolThreadCount with the two size setters.
        synchronized (threadPool) {
            int curThreadCount = getThreadCount();
            if (curThreadCount == mPoolThreadCount) {
                LogUtil.d(TAG, "updatePoolThreadCount skip, thread count is same:" + curThreadCount);
                return;
            }
            // Growing raises the maximum before the core, and shrinking lowers the core before the
            // maximum, so the core never exceeds the maximum at any step; ThreadPoolExecutor
            // rejects a maximum below the core with IllegalArgumentException.
            if (curThreadCount > mPoolThreadCount) {
                threadPool.setMaximumPoolSize(curThreadCount);
                threadPool.setCorePoolSize(curThreadCount);
            } else {
                threadPool.setCorePoolSize(curThreadCount);
                threadPool.setMaximumPoolSize(curThreadCount);
            }
            LogUtil.d(TAG, "updatePoolThreadCount succ count:" + curThreadCount + ", before:" + mPoolThreadCount);
            mPoolThreadCount = curThreadCount;
        }
    }

    /**
     * A new configured count of zero or less switches back to the default; an unchanged value
     * returns without touching the pool.
     */
    public void onUpdateThreadCount(int luaSetThreadCount) {
        if (mLuaSetThreadCount == luaSetThreadCount) {
            return;
        }
        LogUtil.d(TAG, "onUpdateThreadCount changed, curr:" + mLuaSetThreadCount + ", new:" + luaSetThreadCount);
        mLuaSetThreadCount = luaSetThreadCount;
        updatePoolThreadCount();
    }

    /**
     * Runs on the client's own HandlerThread; on MSG_PURGE_WORK_QUEUE it has the pool drop
     * cancelled futures still sitting in the queue.
     */
    private class PurgeEventHandler extends Handler {
        public PurgeEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PURGE_WORK_QUEUE:
                    LogUtil.d(TAG, "MSG_PURGE_WORK_QUEUE received");
                    threadPool.purge();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Carries the priority and index that the comparator reads, and runs the wrapped request;
     * priority is mutable so updatePriority can change it while the task is out of the queue.
     */
    private class PriorityTask implements Runnable {
        public int priority;
        public String taskId;
        public Runnable runnable;
        public boolean isRunning = false;
        public long taskIndex;

        public PriorityTask(Runnable runnable, int priority, String taskId) {
            this.priority = priority;
            this.taskId = taskId;
            this.runnable = runnable;
            // Post-increment reads the shared counter first, so successive tasks get 0, 1, 2 and
            // so on.
            this.taskIndex = mDownloadTaskIndex++ % Long.MAX_VALUE;
        }

        private long getTaskIndex() {
            return taskIndex;
        }

        @Override
        public void run() {
            isRunning = true;
            // Once a worker picks the task up it is no longer waiting, so its id leaves the
            // high-priority set, which may shrink the pool.
            if (mHighPriorityTaskIdInWorkQueue.containsKey(taskId)) {
                onHighPriorityTaskDequeue(taskId);
            }
            // Throwables from the request are caught and printed, so both the worker thread and
            // the future finish normally.
            try {
                this.runnable.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        public int getPriority() {
            return this.priority;
        }

        public boolean isRunning() {
            return isRunning;
        }
    }

    /**
     * Wrapper that is the unit actually queued, cancelled and removed; it completes with a null
     * result.
     */
    private class PriorityFutureTask extends FutureTask<PriorityFutureTask>
    {
        private PriorityTask task;
        public String name;
        public PriorityFutureTask(PriorityTask task) {
            super(task, null);
            this.task = task;
        }

        public String taskId() {
            return this.task.taskId;
        }
    };

    /**
     * Tasks with an empty id still run but are not cached, so they cannot be cancelled or
     * reprioritised.
     */
    private void safeRequest(PriorityFutureTask task, String url, String method) {
        try {
            if (!TextUtils.isEmpty(task.taskId())) {
                mCacheTaskRef.put(task.taskId(), new WeakReference<PriorityFutureTask>(task));
            }
            // execute starts a worker while the pool is below its core size and otherwise queues
            // the task; the catch covers anything it throws, such as a rejection.
            this.threadPool.execute(task);
        } catch (Throwable throwable) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("method", method);
            data.put("url", url);
            // The failure report carries the method, URL, exception message and the thread
            // factory's thread number.
            data.put("exception", throwable.getMessage());
            data.put("threadNumber", String.valueOf(threadFactory.getThreadNumber()));
            JFUtil.uploadEvent(TAG, data);
            throwable.printStackTrace();
            //提交失败，暂时将其放回线程等待队列，等待后续执行
            this.workQueue.offer(task);
        }
    }

    @Override
    public void request(final HttpRequestMethod method, final String url, final JSONObject params, final byte[] content, final HttpResponseHandler handler) {
        // A missing "priority" gives PRIORITY_LOWEST, and a missing "taskId" gives an empty
        // string, which skips caching.
        final int nTaskPriority = params.optInt("priority", PRIORITY_LOWEST);
        final String taskId = params.optString("taskId");

        PriorityTask task = new PriorityTask(
                new Runnable() {
                    @Override
                    public void run() {
                        PriorityAsyncHttpClient.super.request(method, url, params, content, handler);
                        // Removing the id after the inherited call returns ends isTaskInQueue
                        // reporting it and stops later cancel or reprioritise lookups from finding
                        // it.
                        mCacheTaskRef.remove(taskId);
                    }
                },
                nTaskPriority,
                taskId);

        PriorityFutureTask futureTask = new PriorityFutureTask(task);
        safeRequest(futureTask, url, "request");
    }

    @Override
    public void requestWithOkHttp(final HttpRequestMethod method, final String url, final JSONObject params, final byte[] content, final HttpResponseHandler handler) {
        final int nTaskPriority = params.optInt("priority", PRIORITY_LOWEST);
        final String taskId = params.optString("taskId");

        PriorityTask task = new PriorityTask(
                new Runnable() {
                    @Override
                    public void run() {
                        PriorityAsyncHttpClient.super.requestWithOkHttp(method, url, params, content, handler);
                        mCacheTaskRef.remove(taskId);
                    }
                },
                nTaskPriority,
                taskId);

        PriorityFutureTask futureTask = new PriorityFutureTask(task);
        safeRequest(futureTask, url, "requestWithOkHttp");
    }

    @Override
    public void downloadWithOkHttp(final HttpRequestMethod method, final String url, final JSONObject params, final byte[] content, final EjoyHttp.EjoyFileHttpHandler handler) {
        final int priority = params.optInt("priority", PRIORITY_LOWEST);
        final String taskId = params.optString("taskId");

        PriorityTask task = new PriorityTask(
                new Runnable() {
                    @Override
                    public void run() {
                        // Clears this id from the high-priority set when the download starts,
                        // which PriorityTask.run has also checked; a second call for an absent id
                        // only reruns the emptiness check.
                        if (priority > PRIORITY_LOWEST)
                            onHighPriorityTaskDequeue(taskId);
                        PriorityAsyncHttpClient.super.downloadWithOkHttp(method, url, params, content, handler);

                        mCacheTaskRef.remove(taskId);
                    }
                },
                priority,
                taskId);

        // Registering before submission lets the pool grow before the task reaches the queue;
        // request and requestWithOkHttp never add to the high-priority set.
        if (priority > PRIORITY_LOWEST) {
            onHighPriorityTaskEnqueue(taskId);
        }

        PriorityFutureTask futureTask = new PriorityFutureTask(task);
        safeRequest(futureTask, url, "downloadWithOkHttp");
    }

    /**
     * Returns true only for the call that switches the flag on and grows the pool; later ids are
     * just recorded.
     */
    public boolean onHighPriorityTaskEnqueue(String taskId) {
            mHighPriorityTaskIdInWorkQueue.put(taskId, true);
            if (!mHasHighPriorityTask) {
                mHasHighPriorityTask = true;
                LogUtil.d(TAG, "download received priority task count changed:" + mHasHighPriorityTask);
                updatePoolThreadCount();

                return true;
            }
        return false;
    }

    /**
     * Returns true only when the last waiting id is removed and the flag is cleared, which shrinks
     * the pool by the extra threads.
     */
    public boolean onHighPriorityTaskDequeue(String taskId) {
            if (mHighPriorityTaskIdInWorkQueue.containsKey(taskId)) {
                mHighPriorityTaskIdInWorkQueue.remove(taskId);
            }
            if (mHighPriorityTaskIdInWorkQueue.size() == 0 && mHasHighPriorityTask) {
                mHasHighPriorityTask = false;
                LogUtil.d(TAG, "download begin priority task count changed:" + mHasHighPriorityTask);
                updatePoolThreadCount();

                return true;
            }
        return false;
    }

    public void cancelQueuedTask(Collection<String> cancelList) {
        Iterator<String> iter = cancelList.iterator();
        while (iter.hasNext()) {
            String taskid = iter.next();
            WeakReference<PriorityFutureTask> taskRef = mCacheTaskRef.get(taskid);
            if (taskRef == null)
                continue;

            final PriorityFutureTask task = taskRef.get();
            if (task == null) continue;

            // cancel(false) does not interrupt a running request; a task already running is not
            // found in the queue, so its cache entry stays until its runnable removes it.
            task.cancel(false);
            if (this.workQueue.remove(task)) {
                mCacheTaskRef.remove(taskid);
                onHighPriorityTaskDequeue(taskid);
            }
        }
    }

    /**
     * Expects a "task_id_priority_map" object mapping task ids to new priorities; ids that are not
     * cached or whose task was collected are skipped, and a non-numeric value counts as
     * PRIORITY_LOWEST.
     */
    public void updatePriority(JSONObject priorityOption) {
        JSONObject priorityMap = priorityOption.optJSONObject("task_id_priority_map");
        if (priorityMap == null) {
            LogUtil.w(TAG, "updatePriority skip for task_id_priority_map is nil");
            return;
        }
        long beginTime = System.currentTimeMillis();
        for (Iterator<String> iter = priorityMap.keys(); iter.hasNext(); ) {
            String taskid = iter.next();
            int nPriority = priorityMap.optInt(taskid, PRIORITY_LOWEST);
            WeakReference<PriorityFutureTask> taskRef = mCacheTaskRef.get(taskid);
            if (taskRef == null)
                continue;
            final PriorityFutureTask task = taskRef.get();
            if (task == null)
                continue;
            int nLastPriority = task.task.priority;
            // PriorityBlockingQueue does not reorder when an element's priority changes. So a
            // waiting task is removed before its priority changes and submitted again to take
            // its new place.
            boolean isQueued = this.workQueue.remove(task);
            task.task.priority = nPriority;
            // Only a raise on a task that is still waiting adds it to the high-priority set; for a
            // running task only the field changes.
            if (nPriority > nLastPriority) {
                if (isQueued) {
                    onHighPriorityTaskEnqueue(taskid);
                }
                LogUtil.d(TAG, "updatePriority taskid:" + taskid + ", priority:" + nPriority + ", last:" + nLastPriority
                        + ", size:" + mHighPriorityTaskIdInWorkQueue.size());
            }
            else {
                LogUtil.d(TAG, "updatePriority skip priority not changes or smaller than last, cur:" + nPriority
                        + ", last:" + nLastPriority);
            }
            if (isQueued) {
                // Re-submitting the removed task puts it back at the place its new priority gives;
                // the task id stands in the url slot of any failure report.
                safeRequest(task, task.task.taskId, "updatePriority");
            }
        }
        // If any high-priority ids are still waiting after the batch, the flag is forced on and
        // the pool resized; updatePoolThreadCount does nothing when the size is unchanged.
        if (mHighPriorityTaskIdInWorkQueue.size() > 0) {
            mHasHighPriorityTask = true;
            updatePoolThreadCount();
        }
        long endTime = System.currentTimeMillis();
        LogUtil.d(TAG, "updatePriority complete, size:" + priorityMap.length() + ", cost:" + (endTime - beginTime)
                + ", hasHigherPriorityTask:" + mHasHighPriorityTask);
    }

    /**
     * True from submission until the request finishes or the task is cancelled from the queue, so
     * a running task also counts; an id whose reference was cleared still reports true.
     */
    public boolean isTaskInQueue(String taskId) {
        boolean isContain = mCacheTaskRef.containsKey(taskId);
        LogUtil.d(TAG, "isTaskInQueue:" + isContain + ", taskId:" + taskId);
        return  isContain;
    }

    @Override
    public void onLimitSpeedStateChanged(boolean isLimitSpeed) {
        LogUtil.d(TAG, "onLimitSpeedStateChanged:" + isLimitSpeed + ", begin updatePoolThreadCount");
        mIsLimitSpeed = isLimitSpeed;
        updatePoolThreadCount();
    }
}

/*
 * Runs background work on two executors: a network pool sized from the CPU core count, and a
 * single-thread file executor. Both executors take waiting tasks from a priority queue. Each post
 * method first checks the RuntimeState shutdown flag and returns silently if it is set. Otherwise
 * it wraps the Runnable in a PriorityTask, which orders tasks by Priority.mValue and then by
 * creation sequence. When debug mode is on, each task carries a caller name read from the current
 * stack.
 */
package com.torbenix.fenvevio.utils.tasks;

import android.text.TextUtils;

import com.torbenix.fenvevio.utils.DeviceInfoUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class TaskPool {

    private static boolean sDebugMode = false;

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    // 获取发送网络任务的调用名称, 方便调试时看名称才知道在哪做的操作
    private static String guessTaskName(StackTraceElement[] traces, int deep) {
        String name = "";
        if (traces.length > deep) {
            StackTraceElement e = traces[deep];
            name = e.getClassName();
            // If the name has no dot, lastIndexOf returns -1, so the substring starts at 0 and
            // keeps the whole name.
            name = name.substring(name.lastIndexOf(".") + 1, name.length());
            String guessResult = null;
            if (name.startsWith("RemotePropertySource")) {
                guessResult = guessTaskName(traces, 9);
            } else if (name.startsWith("SdkRequest")) {
                guessResult = guessTaskName(traces, 11);
            }

            if (!TextUtils.isEmpty(guessResult)) {
                return guessResult;
            } else {
                return String.format("%s.%s[ln:%d]", name, e.getMethodName(), e.getLineNumber());
            }
        }
        return name;
    }

    private static String guessTaskName() {
        // Outside debug mode the stack is never captured and every task name is "".
        return sDebugMode ? guessTaskName(Thread.currentThread().getStackTrace(), 5) : "";
    }


    private static int sCpuNumbers = DeviceInfoUtil.getNumCores();

    //根据不同的CPU核心数，确定核心线程池的初始大小.
    private static final int CORE_NET_THREAD_COUNT = sCpuNumbers <= 4 ? 4 : sCpuNumbers;
    //最大线程数.

    private static final int MAX_NET_THREAD_COUNT = 16;

    public static long getMaxNetThreadCount() {
        return MAX_NET_THREAD_COUNT;
    }

    /**
     * Given in seconds and used as the keep-alive time of both executors.
     */
    private static final long MAX_IDLE_TIME = 60;

    private static PriorityBlockingQueue<Runnable> sNetworkQueue = new PriorityBlockingQueue();

    /**
     * The queue is an unbounded PriorityBlockingQueue, so it never rejects an offer.
     * ThreadPoolExecutor therefore starts new threads only up to the core size. Priority ordering
     * only affects tasks that wait in the queue.
     */
    private static ThreadPoolExecutor sNetworkTaskPool = new ThreadPoolExecutor(
            Math.min(CORE_NET_THREAD_COUNT, MAX_NET_THREAD_COUNT),
            MAX_NET_THREAD_COUNT,
            MAX_IDLE_TIME, TimeUnit.SECONDS,
            sNetworkQueue,
            new SDKThreadFactory("fenvevio-net-pool-", null));

    /**
     * A single worker runs file tasks one at a time, each time taking the highest-priority waiting
     * task.
     */
    private static ExecutorService sFileExecutor = new ThreadPoolExecutor(
            1, 1,
            MAX_IDLE_TIME, TimeUnit.SECONDS,
            new PriorityBlockingQueue(),
            new SDKThreadFactory("fenvevio-file-pool-", null));

    static {
        // 设置核心线程数会超时退出，如果不设置则会存在一直有空闲线程。
        sNetworkTaskPool.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolExecutor getNetworkTaskPool() {
        return sNetworkTaskPool;
    }

    /**
     * 返回网络队列的请求数.
     */
    public static long getNetTaskCount() {
        // Counts only queued tasks; tasks already running are not included.
        return sNetworkQueue.size();
    }


    /**
     * 加入高优先级网络请求.
     */
    public static void postNetworkTaskHigh(Runnable netRunnable) {
        postNetworkTask(netRunnable, Priority.HIGH);
    }

    /**
     * 加入普通优先级网络请求.
     */
    public static void postNetworkTaskNormal(Runnable netRunnable) {
        postNetworkTask(netRunnable, Priority.NORMAL);
    }

    /**
     * 加入低优先级网络请求.
     */
    public static void postNetworkTaskLow(Runnable netRunnable) {
        postNetworkTask(netRunnable, Priority.LOW);
    }

    public static void postNetworkTask(Runnable netRunnable, Priority priority) {
        // After shutdown the runnable is dropped without an exception and never runs.
        if (RuntimeState.instance().isShutdown()) {
            return;
        }
        String taskName = guessTaskName();
        sNetworkTaskPool.execute(new NetPriorityTask(taskName, netRunnable, priority));
    }


    public static void postFileTask(Runnable fileRunnable) {
        // File tasks posted without a priority are queued as HIGH.
        postFileTask(fileRunnable, Priority.HIGH);
    }

    /**
     * 加入低优先级磁盘任务.
     */
    public static void postFileTaskLow(Runnable fileRunnable) {
        postFileTask(fileRunnable, Priority.LOW);
    }

    private static void postFileTask(Runnable fileRunnable, Priority priority) {
        if (RuntimeState.instance().isShutdown()) {
            return;
        }
        String taskName = guessTaskName();
        sFileExecutor.execute(new PriorityTask(taskName, fileRunnable, priority));
    }


    /**
     * 任务列队中的基类：提供优先级排序关系.
     */
    static class PriorityTask extends FutureTask<Void> implements Comparable<PriorityTask> {

        protected Priority priority;

        protected String name;

        protected long postTime = 0;

        private static final AtomicLong sSequence = new AtomicLong();

        /**
         * The counter is shared by every PriorityTask, network or file. Equal priorities therefore
         * run in posting order: tasks numbered 5 and 7 at NORMAL compare as 5 before 7.
         */
        private final long sequence = sSequence.getAndIncrement();

        public PriorityTask(String name, Runnable r, Priority priority) {
            // FutureTask runs r with a null result. An exception thrown by r is stored in the
            // future rather than thrown on the pool thread.
            super(r, null);
            this.priority = priority;
            this.name = name;
            this.postTime = System.currentTimeMillis();
        }

        //这里要遵循：任务优先级高的在前.
        @Override
        public int compareTo(PriorityTask another) {
            if (this == another) {
                return 0;
            }
            if (another == null) {
                // bigger in head
                return -1;
            }
            // A lower mValue sorts first and runs first. Equal priorities run in the order
            // they were posted.
            if (this.priority.mValue < another.priority.mValue) {
                return -1;
            } else if (this.priority.mValue == another.priority.mValue) {
                return Long.compare(this.sequence, another.sequence);
            } else {
                return 1;
            }
        }
    }

    /**
     * 网络请求的任务.
     */
    static class NetPriorityTask extends PriorityTask {

        public NetPriorityTask(String name, Runnable r, Priority pro) {
            super(name, r, pro);
        }
    }

}

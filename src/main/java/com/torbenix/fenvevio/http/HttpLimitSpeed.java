/*
 * Paces downloads by splitting time into periods of limitTimeInterval milliseconds, each with a
 * budget of limitDownLoadBytes bytes, through one shared instance. A reading thread calls
 * checkSleep before reading and waits the returned milliseconds, then calls receiveBytes after
 * each read to charge the bytes it got. The first checkSleep after a period ends resets every
 * per-period counter under the object lock. Each period also caps how many downloads may begin,
 * split between priority 0 and higher priorities once a higher-priority task is seen. Listeners
 * hear when limiting switches on or off.
 */
package com.torbenix.fenvevio.http;

import com.torbenix.fenvevio.utils.LogUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载速度限制
 */

public class HttpLimitSpeed {
    private static final String TAG = "HttpLimitSpeed";
    private static final int MIN_SLEEP_TIME = 100;
    // 存在高优先级任务时，低优先级任务在每个周期内的最大并行数
    private static final int LOW_TASK_COUNT_WITH_HIGH_DOWNLOAD = 2;

    private volatile int limitDownLoadBytes;// 每个周期内允许下载的字节数
    private volatile long limitTimeInterval; // 毫秒

    /**
     * End of the current period in epoch milliseconds; 0 until the first period starts.
     */
    private volatile long finishLimitTime = 0;
    private AtomicInteger curDownLoadBytes = new AtomicInteger(0);
    // 限速 speed: kb/s, time: 秒
    private double mLimitSpeed = -1;
    private boolean mLastLimitSpeed = false;
    private double mIntervalTime = 1;

    // 当开启完全下载时，先保存之前的速度设置，后面需要重置回来
    private double mLastSaveLimitSpeed = -1;
    private double mLastSaveIntervalTime = 1;

    // 当前周期内开始接收数据的 低/高优先级任务 数量
    private AtomicInteger mToReceiveBytesTaskCountLow = new AtomicInteger(0);
    private AtomicInteger mToReceiveBytesTaskCountHigh = new AtomicInteger(0);

    /**
     * Share of the start quota kept for priority 0 while higher-priority tasks exist: 1 when the
     * total quota is at most 2, otherwise 2.
     */
    private volatile int mMaxDownloadTaskCountNormal = 0;
    /**
     * Total downloads allowed to begin this period, set at each period reset and raised by
     * receiveBytes on short reads.
     */
    private volatile AtomicInteger mMaxDownloadTaskCount = new AtomicInteger(0);
    private volatile boolean mCurrentPeriodHasHighTask = false;
    /**
     * Chooses which quota split applies; copied from the previous period at reset and set as soon
     * as a higher-priority task asks.
     */
    private volatile boolean nNextPeriodDefaultHasHighTask = false;

    /**
     * Example with a total quota of 5 and a normal share of 2: once a higher-priority task is
     * seen, priority 0 gets 2 and higher priorities get 3; otherwise priority 0 gets all 5 and
     * higher priorities get 0.
     */
    private int getTaskCountForPriority(int nPriority) {
        if (!mCurrentPeriodHasHighTask && nPriority > 0) {
            // 检查当前阶段是否有high下载任务
            mCurrentPeriodHasHighTask = true;
            nNextPeriodDefaultHasHighTask = mCurrentPeriodHasHighTask;
        }
        if (nNextPeriodDefaultHasHighTask) {
            if (nPriority == 0) {
                return mMaxDownloadTaskCountNormal;
            } else {
                return mMaxDownloadTaskCount.get() - mMaxDownloadTaskCountNormal;
            }
        } else {
            if (nPriority == 0) {
                return mMaxDownloadTaskCount.get();
            } else {
                return 0;
            }
        }
    }

    // 单例模式
    private static HttpLimitSpeed s_instance = new HttpLimitSpeed();

    public static HttpLimitSpeed getInstance() {
        return s_instance;
    }

    /**
     * limit_speed :kb/秒 double
     * <p>
     * interval_thread: 秒: double
     */
    public void setLimit(double limit_speed, double interval_thread) {
        // A zero speed is ignored and keeps the old settings; a negative speed gives a negative
        // byte budget, which turns pacing off in receiveBytes and checkSleep.
        if (limit_speed == 0) {
            return;
        }
        limitTimeInterval = (long) (interval_thread * 1000);
        // Example: 100 kb/s over 0.5 s gives 100 * 1024 * 0.5 = 51200 bytes per period and a 500
        // ms interval.
        limitDownLoadBytes = (int) (limit_speed * 1024 * interval_thread);

        mLimitSpeed = limit_speed;
        mIntervalTime = interval_thread;
        notifyLimitSpeedStateChanged(limit_speed > 0);
        LogUtil.i(TAG, " kps_limit: " + limit_speed + ", interval_limit:"
                + interval_thread + ", limitDownLoadBytes:" + limitDownLoadBytes + ", limitTimeInterval:" + limitTimeInterval);
    }

    /**
     * 统计当前周期内接收的字节数；读取量不足半个缓冲区时，本周期允许的任务数加一。
     */
    public void receiveBytes(int nPriority, int nBufferSize) {
        // Bytes are counted only while a positive budget is set.
        if (limitDownLoadBytes > 0) {
            curDownLoadBytes.addAndGet(nBufferSize);
            // With the default 8192-byte buffer, a read of 4096 bytes or fewer lets one more
            // download begin this period.
            if (nBufferSize <= HttpResponseHandler.getReadBufferSize() / 2) {
                mMaxDownloadTaskCount.addAndGet(1);
            }
        }
    }

    /**
     * 返回sleep的时间，单位为毫秒（ms）, 返回为0说明不需要sleep。
     */
    public long checkSleep(int nPriority, boolean downloadBegin) {
        if (limitDownLoadBytes <= 0) {
            return 0;
        }

        long now = System.currentTimeMillis();

        long reSleepNeeded;
        // Once the budget is spent, the caller waits until the period ends; if that moment has
        // passed the value is not positive and the code falls through to start a new period.
        if (curDownLoadBytes.get() >= limitDownLoadBytes) {
            // 说明已经超带宽了
            reSleepNeeded = finishLimitTime - now;
        } else if (downloadBegin) {
            int nTPriorityTaskCount;
            if (nPriority > 0) {
                nTPriorityTaskCount = mToReceiveBytesTaskCountHigh.get();
            } else {
                nTPriorityTaskCount = mToReceiveBytesTaskCountLow.get();
            }

            // Too many downloads of this priority have already begun this period, so this one
            // waits for the next.
            if (nTPriorityTaskCount > getTaskCountForPriority(nPriority)) {
                reSleepNeeded = finishLimitTime - now;
            } else {
                reSleepNeeded = 0;
            }
        } else {
            reSleepNeeded = 0;
        }

        if (reSleepNeeded > 0) {
            return reSleepNeeded;
        }

        // The period end is checked again inside the lock so only one thread resets the counters
        // when several arrive together.
        synchronized (this) { // 周期重置需要加锁，避免多个线程同时重置
            now = System.currentTimeMillis(); // 重新获取当前时间
            if (finishLimitTime != 0 && now < finishLimitTime) { // 当前周期尚未结束
            } else {
                // 开始新的周期，重置周期内的数据
                finishLimitTime = now + limitTimeInterval;

                curDownLoadBytes.set(0);
                mToReceiveBytesTaskCountLow.set(0);
                mToReceiveBytesTaskCountHigh.set(0);

                nNextPeriodDefaultHasHighTask = mCurrentPeriodHasHighTask;
                mCurrentPeriodHasHighTask = false;

                int nBufferSize = HttpResponseHandler.getReadBufferSize();
                // Example: a 51200-byte budget with an 8192-byte buffer allows 51200 / 8192 = 6
                // starts.
                mMaxDownloadTaskCount.set(limitDownLoadBytes / nBufferSize);
                mMaxDownloadTaskCountNormal = mMaxDownloadTaskCount.get() <= 2 ? 1 : LOW_TASK_COUNT_WITH_HIGH_DOWNLOAD;
            }
        }

        // A start is counted only once it is admitted, and after any reset, so it is charged to
        // the period that is now running.
        if (downloadBegin) {
            if (nPriority > 0) {
                mToReceiveBytesTaskCountHigh.incrementAndGet();
            } else {
                mToReceiveBytesTaskCountLow.incrementAndGet();
            }
        }
        return 0;
    }

    /**
     * 切换成完全模式
     */
    public void openFullDownload() {
        LogUtil.d(TAG, "openFullDownload begin");
        // The current settings are saved first so recoverLastDownloadLimitBeforeOpenFull can
        // restore them.
        mLastSaveLimitSpeed = mLimitSpeed;
        mLastSaveIntervalTime = mIntervalTime;
        // A negative speed turns pacing off and reports the unlimited state to listeners.
        this.setLimit(-1, 1);
    }

    /**
     * 恢复开启完全模式之前的下载速度
     */
    public void recoverLastDownloadLimitBeforeOpenFull() {
        LogUtil.d(TAG, "resetLastDownloadLimit begin");
        // If full download was never opened, the saved speed is -1 and this call leaves pacing
        // off.
        this.setLimit(mLastSaveLimitSpeed, mLastSaveIntervalTime);
    }

    /**
     * Being a HashSet, registering the same listener twice keeps one entry, and the notification
     * order is unspecified.
     */
    private Set<OnLimitSpeedStateChanged> listeners = new HashSet<OnLimitSpeedStateChanged>();

    public interface OnLimitSpeedStateChanged {
        void onLimitSpeedStateChanged(boolean isLimit);
    }

    public void registerLimitSpeedChanged(OnLimitSpeedStateChanged listeners) {
        this.listeners.add(listeners);
    }

    public void notifyLimitSpeedStateChanged(boolean isLimit) {
        // Listeners are called only when the state flips; since it starts false, turning pacing
        // off before ever turning it on notifies no one.
        if (mLastLimitSpeed == isLimit) {
            LogUtil.d(TAG, "notifyLimitSpeedStateChanged skip, limit speed state not change:" + isLimit);
            return;
        }

        mLastLimitSpeed = isLimit;
        for (OnLimitSpeedStateChanged temp : listeners) {
            temp.onLimitSpeedStateChanged(isLimit);
        }
    }

    public boolean isLimitSpeed() {
        return mLastLimitSpeed;
    }
}

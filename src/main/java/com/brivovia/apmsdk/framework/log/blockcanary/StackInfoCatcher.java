/*
 * Runs a background thread that records a snapshot of the main thread's stack about every 1.5
 * seconds and keeps the latest 64. A local broadcast gives a block's start and finish times. The
 * receiver finds the earliest kept snapshot timed within that window and, if it mentions the
 * payment package, logs it with the block's length. stopTrace ends the sampling loop and
 * unregisters the receiver.
 */
package com.brivovia.apmsdk.framework.log.blockcanary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.apmsdk.framework.common.utils.PackageUtil;
import com.brivovia.apmsdk.framework.log.Logger;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p><b>类名：</b>StackInfoCatcher</p>
 * <p><b>描述：</b>堆栈捕获对象</p>
 */
public class StackInfoCatcher extends Thread {

    private Context mContext;

    //大小
    private static final int SIZE = 64;

    //是否退出
    private volatile boolean stop = false;

    /**
     * Written only by the sampling thread; its starting value of 0 makes the first pass take a
     * snapshot at once.
     */
    private long mLastTime = 0;

    //堆栈信息
    private CopyOnWriteArrayList<StackTraceInfo> mList = new CopyOnWriteArrayList<>();

    private BroadcastReceiver mBroadcastReceiver;

    public StackInfoCatcher(Context context) {
        mContext = context;
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    // Both times default to 0; no snapshot matches 0, since each one is timed from
                    // currentTimeMillis.
                    long endTime = intent.getLongExtra("block_finish_time", 0);
                    long startTime = intent.getLongExtra("block_happen_time", 0);

                    StackTraceInfo temp = getInfoByTime(endTime, startTime);
                    // Only stacks mentioning com.brivovia.payment are reported, tagged with the
                    // top activity and timed as finish minus start.
                    if(temp != null && !TextUtils.isEmpty(temp.mLog) && temp.mLog.contains("com.brivovia.payment")) {
                        // Example: start 10000 and finish 12500 give a duration of 2500.
                        Logger.logWithDuration(PackageUtil.getTopActivity(mContext), endTime - startTime, temp.mLog, true, CommonVars.GAME_ID);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        };
        localBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("com.brivovia.apmsdk.log.blockcanary"));
    }

    @Override
    public void run() {
        super.run();
        while (!stop) {
            try {
                // Example: a snapshot at 1000 means the next one comes on the first 100 ms check
                // after 2500, around 2600.
                if (System.currentTimeMillis() - mLastTime > 1500) {
                    mLastTime = System.currentTimeMillis();
                    StackTraceInfo temp = new StackTraceInfo();
                    temp.mTime = mLastTime;
                    temp.mLog = stackTraceToString(Looper.getMainLooper().getThread().getStackTrace());
                    mList.add(temp);
                }
                // One snapshot is added per pass at most and one removed here, so the list stays
                // at 64 after this step.
                if (mList.size() > SIZE) {
                    mList.remove(0);
                }
                // An interrupt is caught below and the loop goes on; only the stop flag ends it.
                sleep(100);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The list is in time order, so the oldest matching snapshot is returned; both bounds are
     * inclusive.
     */
    private StackTraceInfo getInfoByTime(long endTime, long startTime) {
        synchronized (this) {
            Iterator<StackTraceInfo> iterator = mList.iterator();

            while (iterator.hasNext()) {
                StackTraceInfo next = iterator.next();
                if(next.mTime >= startTime && next.mTime <= endTime) {
                    return next;
                }
            }
            return null;
        }
    }

    private String stackTraceToString(StackTraceElement[] stackTraces) {
        StringBuilder string = new StringBuilder();
        if (stackTraces != null && stackTraces.length > 0) {
            for (int i = 0; i < stackTraces.length; i++) {
                // An empty or null stack gives an empty string, which the receiver ignores.
                string.append("<br>at ").append(stackTraces[i].toString());
            }
        }

        return string.toString();
    }

    //堆栈跟踪退出
    public void stopTrace() {
        try {
            // Volatile, so the sampler sees the change on its next check, within about 100 ms.
            stop = true;
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
            localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}

package com.brivovia.apmsdk.framework.log.blockcanary;

import android.content.Context;
import android.content.Intent;
import android.util.Printer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Times each message of the main looper (set as its message logging) and reports one that runs
 * for BLOCK_THRESHOLD_MS or more with the local broadcast that StackInfoCatcher receives.
 */
public class BlockMonitor implements Printer {

    static final long BLOCK_THRESHOLD_MS = 2000;

    private final Context mContext;
    private long mStartTime = 0;

    public BlockMonitor(Context context) {
        mContext = context;
    }

    @Override
    public void println(String x) {
        if (x.startsWith(">>>>> Dispatching")) {
            mStartTime = System.currentTimeMillis();
        } else if (x.startsWith("<<<<< Finished") && mStartTime > 0) {
            long endTime = System.currentTimeMillis();
            if (endTime - mStartTime >= BLOCK_THRESHOLD_MS) {
                Intent intent = new Intent("com.brivovia.apmsdk.log.blockcanary");
                intent.putExtra("block_happen_time", mStartTime);
                intent.putExtra("block_finish_time", endTime);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
            mStartTime = 0;
        }
    }
}

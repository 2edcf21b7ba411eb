package com.torbenix.fenvevio.utils.tasks;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of a pool "prefix" + N, in the given group (may be null).
 */
public class SDKThreadFactory implements ThreadFactory {
    private final String mPrefix;
    private final ThreadGroup mGroup;
    private final Thread.UncaughtExceptionHandler mHandler;
    private final AtomicInteger mThreadNumber = new AtomicInteger(0);

    public SDKThreadFactory(String prefix, ThreadGroup group) {
        this(prefix, group, null);
    }

    public SDKThreadFactory(String prefix, ThreadGroup group, Thread.UncaughtExceptionHandler handler) {
        mPrefix = prefix;
        mGroup = group;
        mHandler = handler;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(mGroup, r, mPrefix + mThreadNumber.incrementAndGet());
        if (mHandler != null) {
            thread.setUncaughtExceptionHandler(mHandler);
        }
        return thread;
    }

    // number of threads created so far
    public int getThreadNumber() {
        return mThreadNumber.get();
    }
}

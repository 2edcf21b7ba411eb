package com.torbenix.fenvevio.http;

import com.torbenix.fenvevio.utils.tasks.SDKThreadFactory;

/**
 * Thread factory of the http pools: named threads with a given java thread priority.
 */
public class FenvevioThreadFactory extends SDKThreadFactory {
    private final int mThreadPriority;

    public FenvevioThreadFactory() {
        this("fenvevio-http-", Thread.NORM_PRIORITY);
    }

    public FenvevioThreadFactory(String namePrefix, int threadPriority) {
        super(namePrefix, null);
        mThreadPriority = threadPriority;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = super.newThread(r);
        thread.setPriority(mThreadPriority);
        return thread;
    }
}

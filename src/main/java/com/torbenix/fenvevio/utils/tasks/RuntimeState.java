package com.torbenix.fenvevio.utils.tasks;

/**
 * Whether the SDK runtime has been shut down; task pools drop new work once it has.
 */
public class RuntimeState {
    private static final RuntimeState sInstance = new RuntimeState();

    private volatile boolean mShutdown = false;

    public static RuntimeState instance() {
        return sInstance;
    }

    public boolean isShutdown() {
        return mShutdown;
    }
}

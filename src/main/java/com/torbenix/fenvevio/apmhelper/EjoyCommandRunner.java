package com.torbenix.fenvevio.apmhelper;

import com.torbenix.fenvevio.utils.tasks.SDKThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs network commands one at a time on its own thread (made on the first command).
 * cancel() aborts the command in progress; shutdownNow() stops the runner.
 */
class EjoyCommandRunner {
    private ExecutorService mExecutor;
    private Future<?> mCurrent;

    synchronized void start() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor(new SDKThreadFactory("fenvevio-net-cmd-", null));
        }
    }

    synchronized void execute(Runnable command) {
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mCurrent = mExecutor.submit(command);
        }
    }

    synchronized void cancel() {
        if (mCurrent != null) {
            mCurrent.cancel(true);
            mCurrent = null;
        }
    }

    synchronized void shutdownNow() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
        mCurrent = null;
    }
}

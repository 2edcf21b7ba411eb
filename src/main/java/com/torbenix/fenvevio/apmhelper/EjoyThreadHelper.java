/*
 * Static threading helpers: a small thread pool, a main-thread Handler, and a background
 * HandlerThread created on first use and shared as a singleton. After release, handlers bound to
 * the old background looper must be replaced, which backgroundHandler does by comparing loopers.
 */
package com.torbenix.fenvevio.apmhelper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EjoyThreadHelper {
    /**
     * The queue is unbounded, so the pool never grows past its one core thread and tasks run one
     * at a time in the order they were submitted.
     */
    private static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
            1,
            2,1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private static Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Handler sBackgroundHandler = new Handler(getBackgroundLooper());

    public static void executeOnThreadPool(Runnable runnable) {
        threadPoolExecutor.execute(runnable);
    }


    public static void runOnUiThread(Runnable r) {
        sMainHandler.post(r);
    }

    public static void runOnUiThread(Runnable r, int delaymillis) {
        sMainHandler.postDelayed(r, delaymillis);
    }

    public static void runOnBackgroundLooper(Runnable r) {
        backgroundHandler().post(r);
    }

    public static void runOnBackgroundLooper(Runnable r, int delaymillis) {
        backgroundHandler().postDelayed(r, delaymillis);
    }

    /**
     * release quits the looper and the next getInstance creates a new thread, so the cached
     * handler is rebuilt when its looper no longer matches.
     */
    private static synchronized Handler backgroundHandler() {
        Looper looper = getBackgroundLooper();
        if (sBackgroundHandler.getLooper() != looper) {
            sBackgroundHandler = new Handler(looper);
        }
        return sBackgroundHandler;
    }

    public static void removeCallbacksFromBackgroundLooper(Runnable r) {
        sBackgroundHandler.removeCallbacks(r);
    }

    /**
     * HandlerThread.getLooper blocks until the thread has prepared its looper.
     */
    public static Looper getBackgroundLooper() {
        return BackgroundLooper.getInstance().getLooper();
    }

    /**
     * After this the pool rejects new tasks, and the next background call starts a new looper
     * thread.
     */
    public static void release() {
        threadPoolExecutor.shutdown();
        BackgroundLooper.getInstance().release();
    }

    static class BackgroundLooper extends HandlerThread {
        private static volatile BackgroundLooper instance = null;
        private BackgroundLooper(final String name, final int priority) {
            super(name, priority);
        }
        /**
         * Double-checked locking on a volatile field ensures only one thread is created and
         * started before it is published.
         */
        public static BackgroundLooper getInstance() {
            if(instance == null) {
                synchronized (BackgroundLooper.class) {
                    if(instance == null) {
                        BackgroundLooper looper = new BackgroundLooper(
                                "EjoyBackgroundLooper",Process.THREAD_PRIORITY_BACKGROUND);
                        looper.start();
                        instance = looper;
                    }
                }
            }
            return instance;
        }
        public void release(){
            if (instance != null){
                // quit drops any pending messages, delayed ones included.
                instance.quit();
                instance = null;
            }
        }
    }
}

/*
 * Runs one-shot delays requested from Lua and, when each fires, answers its callback id with an
 * empty JSON object. once converts "interval" from seconds to milliseconds and picks a path by
 * "ver". "v2" posts to a lazily created main-thread Handler, so the callback runs on the UI
 * thread. Any other value uses a lazily created shared java.util.Timer, whose single background
 * thread runs the tasks one after another.
 */
package com.torbenix.fenvevio;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class EjoyTimer {

    /**
     * One Timer, and so one background thread, is shared by all non-v2 delays; a slow callback
     * holds up the tasks after it.
     */
    private static Timer timer;
    private static Handler mainHandler;

    public static void once(final int cbid, JSONObject jsonObject, byte[] bytes) {
        double intervalSec;
        try {
            intervalSec = jsonObject.optDouble("interval");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Seconds to milliseconds, truncated: 1.5 becomes 1500 and 0.0004 becomes 0. A missing
        // interval reads as NaN, which casts to 0, so the callback fires almost at once.
        long interval = (long) (intervalSec * 1000);
        String ver = jsonObject.optString("ver");

        if ("v2".equals(ver)) {
            timer_once_v2(interval, new TimerCallback() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        LuaCall.onAsyncCallResponse(cbid, jsonObject, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            timer_once(interval, new TimerCallback() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        LuaCall.onAsyncCallResponse(cbid, jsonObject, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void timer_once(long delay, final TimerCallback callback) {
        if (timer == null) {
            timer = new Timer();
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.run();
                }
            }
        }, delay);
    }

    public static void timer_once_v2(long delay, final TimerCallback callback) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        // A TimerTask is a Runnable, so it can be posted to the Handler, which runs it on the main
        // thread after the delay.
        mainHandler.postDelayed(new TimerTask() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.run();
                }
            }
        }, delay);
    }

    public interface TimerCallback {
        void run();
    }
}

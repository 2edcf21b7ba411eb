package com.torbenix.fenvevio;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered listeners when the app goes to the background (no started activity left)
 * and comes back to the foreground (first started activity).
 */
public class CoverageChecker implements Application.ActivityLifecycleCallbacks {

    public interface CoverageListener {
        void onEnterBackground();

        void onEnterForeground();
    }

    private static final List<CoverageListener> sListeners = new ArrayList<CoverageListener>();
    private int mStarted = 0;

    public CoverageChecker(Application app) {
    }

    public static void registerCoverageListener(CoverageListener listener) {
        synchronized (sListeners) {
            if (listener != null && !sListeners.contains(listener)) {
                sListeners.add(listener);
            }
        }
    }

    private static List<CoverageListener> listeners() {
        synchronized (sListeners) {
            return new ArrayList<CoverageListener>(sListeners);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStarted++ == 0) {
            for (CoverageListener listener : listeners()) {
                listener.onEnterForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mStarted > 0 && --mStarted == 0) {
            for (CoverageListener listener : listeners()) {
                listener.onEnterBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

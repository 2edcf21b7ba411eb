/*
 * Tracks screen rotation for an activity and reports the orientation, together with a cutout
 * padding, to a Callback. The constructor posts an initial report to UIHandler. start registers a
 * DisplayListener, and each display change is posted to UIHandler, mapped from rotation to an
 * ActivityInfo orientation constant, and forwarded only when it differs from the last orientation
 * seen. screenOrientation and safeInsetPadding are shared between the initial report and the
 * listener, and stop unregisters the listener so that start can run again.
 */
package com.torbenix.fenvevio.cutout.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.Surface;

import com.torbenix.fenvevio.cutout.CutoutGetter;
import com.torbenix.fenvevio.cutout.CutoutInfo;
import com.torbenix.fenvevio.utils.UIHandler;

public class DisplayCutoutInfoChangedMonitor {
    private Activity activity;
    private Callback callback;
    private DisplayManager displayManager = null;
    private DisplayManager.DisplayListener displayListener = null;
    private boolean hasStarted = false;
    private int safeInsetPadding = 0;
    /**
     * Holds -1 until the first orientation is recorded, so the first real orientation always
     * counts as a change.
     */
    private int screenOrientation = -1;

    public DisplayCutoutInfoChangedMonitor(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;

        // Posting with zero delay runs the first report later on the UIHandler rather than inside
        // the constructor; the callback and activity are checked again at that point.
        UIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initCutoutInfo();
            }
        }, 0);
    }

    private void initCutoutInfo() {
        if (callback != null && activity != null && !activity.isFinishing()) {
            int orientation = ScreenUtil.getOrientation(activity);
            updateSafeInsetPadding(orientation);
            callback.updateView(orientation, safeInsetPadding);
        }
    }

    private void updateSafeInsetPadding(int newOrientation) {
        // The orientation is recorded even when the padding is left unchanged, so onNotify can
        // compare against it on the next change.
        screenOrientation = newOrientation;

        // Once a positive padding has been found, later orientations reuse it and the cutout info
        // is not fetched again.
        if (safeInsetPadding > 0) {
            return;
        }

        CutoutInfo cutoutInfo = CutoutGetter.getInstance().getCutoutInfo(activity);
        int cutoutType = cutoutInfo.getCutoutType();
        // Only cutout type 1 yields a padding; any other type resets it to 0.
        if (cutoutType != 1) {
            safeInsetPadding = 0;
            return;
        }

        if (cutoutInfo.getSafeInsetArea() == null) {
            return;
        }

        // Orientation constants pick the safe-inset slot: 0 (landscape) picks slot 0, 8 (reverse
        // landscape) slot 2, 9 (reverse portrait) slot 3, and 1 (portrait) slot 1. Any other
        // value, such as -1, leaves the padding unchanged.
        if (newOrientation == 0) {
            safeInsetPadding = cutoutInfo.getSafeInsetArea()[0];

        } else if (newOrientation == 8) {
            safeInsetPadding = cutoutInfo.getSafeInsetArea()[2];

        } else if (newOrientation == 9) {
            safeInsetPadding = cutoutInfo.getSafeInsetArea()[3];

        } else if (newOrientation == 1) {
            safeInsetPadding = cutoutInfo.getSafeInsetArea()[1];
        }
    }

    public void start() {
        // Guards against registering a second listener while one is active.
        if (hasStarted) {
            return;
        }
        if (callback == null || activity == null || activity.isFinishing()) {
            return;
        }
        hasStarted = true;
        displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        displayListener = new DisplayManager.DisplayListener() {
            private void onNotify(int displayId) {
                Display display = displayManager.getDisplay(displayId);
                int nextOrientation;
                // Map display rotation to the matching screen orientation value
                if (display != null) {
                    // Rotation 0 maps to 1 (portrait), 1 to 0 (landscape), 2 to 9 (reverse
                    // portrait) and 3 to 8 (reverse landscape), which matches
                    // ScreenUtil.getOrientation; for example, rotation 3 becomes orientation 8 and
                    // reads safe-inset slot 2.
                    int rotation = display.getRotation();
                    if (rotation == Surface.ROTATION_0) {
                        nextOrientation = 1;
                    } else if (rotation == 1) {
                        nextOrientation = 0;
                    } else if (rotation == 2) {
                        nextOrientation = 9;
                    } else if (rotation == 3) {
                        nextOrientation = 8;
                    } else {
                        nextOrientation = -1;
                    }
                } else {
                    nextOrientation = -1;
                }

                // Display-change events that leave the rotation the same do not reach the
                // callback.
                if (screenOrientation == nextOrientation) {
                    return;
                }

                updateSafeInsetPadding(nextOrientation);

                callback.updateView(nextOrientation, safeInsetPadding);
            }

            @Override
            public void onDisplayAdded(int i) {
            }

            @Override
            public void onDisplayChanged(final int i) {
                // Deferred to UIHandler so that the rotation is read and the callback runs there,
                // after the event itself has returned.
                UIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onNotify(i);
                    }
                }, 0);
            }

            @Override
            public void onDisplayRemoved(int i) {
            }
        };
        displayManager.registerDisplayListener(displayListener, UIHandler.get());
    }

    /**
     * Clearing hasStarted even when nothing was registered lets a later start register afresh.
     */
    public void stop() {
        if (hasStarted && displayListener != null && displayManager != null) {
            displayManager.unregisterDisplayListener(displayListener);
            displayListener = null;
        }
        hasStarted = false;
    }

    public interface Callback {
        void updateView(int orientation, int holePaddingToTop);
    }
}

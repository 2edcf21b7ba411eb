/*
 * Static helpers that work out an activity's screen orientation and whether its window covers the
 * whole display. getOrientation prefers a fixed requested orientation and otherwise derives one
 * from the display rotation. isFullScreen uses getOrientation to pick which edge of the visible
 * frame to test.
 */
package com.torbenix.fenvevio.cutout.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtil {
    private static final String TAG = "ScreenUtil";

    public static int getOrientation(Activity activity) {
        // Requests such as unspecified or sensor are not among the four fixed values, so for those
        // the physical rotation decides.
        int orientation = activity.getRequestedOrientation();
        if (isRequestOrientationRecognized(orientation)) {
            return orientation;
        }

        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            case Surface.ROTATION_180:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

            case Surface.ROTATION_270:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

            // ROTATION_90, and any unexpected value, maps to landscape.
            default:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    public static boolean isFullScreen(Activity activity) {
        boolean isFullScreen = false;
        View decorView = activity.getWindow().getDecorView();

        int viewWidth = decorView.getMeasuredWidth();
        int viewHeight = decorView.getMeasuredHeight();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        // The decor view is measured against the real display size, which includes system
        // decorations, so a window that fills it is full screen without any further checks.
        if (viewHeight >= dm.heightPixels && viewWidth >= dm.widthPixels) {
            isFullScreen = true;
        }

        if (!isFullScreen) {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            int orientation = getOrientation(activity);
            // getOrientation only returns these four values, so one case always applies. For a
            // portrait window showing a status bar, for example, rect.top equals the bar height,
            // which is not 0, so the result is false.
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    isFullScreen = rect.bottom == rect.top + dm.heightPixels;
                    break;

                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    // In landscape, the window counts as full screen when the visible frame starts
                    // at the left edge of the display.
                    isFullScreen = rect.left == 0;
                    break;

                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    isFullScreen = rect.right == rect.left + dm.widthPixels;
                    break;

                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    isFullScreen = rect.top == 0;
            }
        }
        CutoutLog.d(TAG, "isFullScreen: " + isFullScreen);
        return isFullScreen;
    }
    
    private static boolean isRequestOrientationRecognized(int requestOrientation) {
        return requestOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
               || requestOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
               || requestOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
               || requestOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }
}

/*
 * Turns raw sensor angles from OrientationEventListener into ActivityInfo orientation constants,
 * and calls back only when the derived constant changes. Angles within 10 degrees of 0, 90, 180 or
 * 270 snap to a constant. All other angles keep the previous value, so small tilts produce no
 * callbacks. Events arrive only after the base class's enable() is called.
 */
package com.torbenix.fenvevio.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

public class ScreenOrientatedMonitor extends OrientationEventListener {
    /**
     * 方向改变的回调函数
     */
    public interface Callback { void orientationChange(int orientation); }

    public ScreenOrientatedMonitor(Context context, Callback cb) {
        super(context);
        callback = cb;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // orientation: 0~360 旋转角度
        int lastOrientation = currentOrientation;
        currentOrientation = -1;

        // 竖屏方向
        if (orientation > 350 || (orientation != ORIENTATION_UNKNOWN && orientation < 10)) {
            // ORIENTATION_UNKNOWN is excluded from the low-angle test, so a flat or unreadable
            // sensor never maps to portrait. For example, 355 and 5 both give portrait.
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        // 横屏方向
        if (orientation > 80 && orientation < 100) { // 逆时针横屏
            // Example mappings: 95 gives LANDSCAPE, 185 gives REVERSE_PORTRAIT, and 270 gives
            // REVERSE_LANDSCAPE. 45 matches nothing and stays -1.
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (orientation > 170 && orientation < 190) { // 倒转竖屏
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else if (orientation > 260 && orientation < 280) { // 顺时针横屏
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }

        // 如果经过判断，屏幕方向信息没变，则忽略本次变化
        if(currentOrientation == -1) {
            // An angle outside every window, such as 45, restores the last value, so no callback
            // fires.
            currentOrientation = lastOrientation;
        }

        // 当前的屏幕方向信息不一致时，回调新的方向信息
        if (lastOrientation != currentOrientation) {
            // Only a real change reaches the callback. Until the first snap, both values are -1
            // and nothing fires.
            callback.orientationChange(currentOrientation);
        }
    }

    private final int SENSOR_ANGLE = 10;
    /**
     * -1 means no orientation has been derived yet.
     */
    private int currentOrientation = -1;
    private final Callback callback;
}

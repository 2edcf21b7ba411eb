/*
 * Base for per-vendor cutout lookups, where each subclass names itself through getTag and answers
 * getCutoutInfo. Shared helpers read the status bar height and the visible window size.
 * calculateCutoutWithRotation turns one or two notch sizes measured in portrait into regions and
 * safe insets for the current orientation. The window edges are taken as 0, so all positions are
 * relative to the visible frame.
 */
package com.torbenix.fenvevio.cutout.strategies;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Rect;

import com.torbenix.fenvevio.cutout.CutoutInfo;
import com.torbenix.fenvevio.cutout.CutoutInfo.Region;
import com.torbenix.fenvevio.cutout.utils.CutoutLog;
import com.torbenix.fenvevio.cutout.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class CutoutStrategy {

    public abstract String getTag();

    protected static int getStatusBarHeight(Context context) {

        Resources resources = context.getResources();
        // Looks up the platform dimension by name; if the resource is not found the id is 0 and
        // the height stays 0.
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public abstract CutoutInfo getCutoutInfo(Activity activity);

    protected WinSizeInfo getWindowSize(Activity activity) {
        WinSizeInfo winSizeInfo = new WinSizeInfo();

        // 相对于分屏窗口的显示区域
        Rect localRect = new Rect();
        // Only the size of the visible frame is kept; the frame's own offset on screen is dropped.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
        winSizeInfo.width = localRect.right - localRect.left;
        winSizeInfo.height = localRect.bottom - localRect.top;
        // Edge offsets are fixed at 0, so every region coordinate and safe inset computed from
        // this starts at the frame's origin.
        winSizeInfo.left = 0;
        winSizeInfo.top = 0;
        winSizeInfo.right = 0;
        winSizeInfo.bottom = 0;

        return winSizeInfo;
    }

    /**
     * Returns {shorter side of the visible window, status bar height}, which is the portrait
     * {width, height} shape calculateCutoutWithRotation expects; a 1080 x 2200 frame with an 80 px
     * bar gives {1080, 80}.
     */
    protected int[] getStatusBarSize(Activity activity) {
        int[] sizes = new int[2];
        WinSizeInfo winSizeInfo = getWindowSize(activity);
        int statusBarHeight = getStatusBarHeight(activity);

        sizes[0] = Math.min(winSizeInfo.width, winSizeInfo.height);
        sizes[1] = statusBarHeight;
        return sizes;
    }

    /**
     * @param activity 当前Activity
     * @param rect     竖屏时cutout的宽和高
     * @return 按当前屏幕方向计算出的刘海信息
     */
    protected CutoutInfo calculateCutoutWithRotation(Activity activity, int[] rect) {
        // Wraps a single {width, height} pair so the list version handles it.
        List<int[]> rects = new ArrayList<>();
        rects.add(rect);
        return calculateCutoutWithRotation(activity, rects);
    }

    /**
     * Precondition: rects holds at least one entry. Exactly two entries add a second region on the
     * edge opposite the first, while one entry, or three or more, uses only the first.
     */
    protected CutoutInfo calculateCutoutWithRotation(Activity activity, List<int[]> rects) {
        Region region1 = new Region();

        List<Region> cutoutRegions = new ArrayList<Region>();
        cutoutRegions.add(region1);
        // Order is left, top, right, bottom, matching CutoutInfo.
        int[] safeInsets = new int[4];

        WinSizeInfo winSizeInfo = getWindowSize(activity);
        int orientation = ScreenUtil.getOrientation(activity);

        boolean hasSecondCutout = false;
        Region region = null;
        if (rects.size() == 2) {
            region = new Region();
            hasSecondCutout = true;
            cutoutRegions.add(region);
        }
        int[] rect1 = rects.get(0);
        int[] rect2 = null;
        if (hasSecondCutout) {
            rect2 = rects.get(1);
        }

        // Each pair is {width, height} as measured in portrait, so the landscape cases swap them:
        // the notch's portrait height becomes the region width along the side edge.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                CutoutLog.d(getTag(), "SCREEN_ORIENTATION_LANDSCAPE");
                // Landscape puts the first notch on the left edge, centred vertically; with a 2200
                // x 1080 frame and {324, 80}, region1 is x 0, y 378, 80 wide and 324 high, and the
                // left inset is 80.
                region1.x = winSizeInfo.left;
                region1.y = winSizeInfo.top + (winSizeInfo.height - rect1[0]) / 2;
                region1.width = rect1[1];
                region1.height = rect1[0];
                if (hasSecondCutout) {
                    region.x = winSizeInfo.left + winSizeInfo.width - rect2[1];
                    region.y = winSizeInfo.top + (winSizeInfo.height - rect2[0]) / 2;
                    region.width = rect2[1];
                    region.height = rect2[0];
                }
                safeInsets[0] = winSizeInfo.left + rect1[1];
                safeInsets[1] = winSizeInfo.top;
                safeInsets[2] = winSizeInfo.right;
                if (hasSecondCutout) {
                    safeInsets[2] += rect2[1];
                }
                safeInsets[3] = winSizeInfo.bottom;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                //反向竖屏
                CutoutLog.d(getTag(), "SCREEN_ORIENTATION_REVERSE_PORTRAIT");
                region1.x = winSizeInfo.left + (winSizeInfo.width - rect1[0]) / 2;
                // Reverse portrait puts the first notch on the bottom edge and any second one on
                // the top.
                region1.y = winSizeInfo.top + winSizeInfo.height - rect1[1];
                region1.width = rect1[0];
                region1.height = rect1[1];
                if (hasSecondCutout) {
                    region.x = winSizeInfo.left + (winSizeInfo.width - rect2[0]) / 2;
                    region.y = winSizeInfo.top;
                    region.width = rect2[0];
                    region.height = rect2[1];
                }
                safeInsets[0] = winSizeInfo.left;
                safeInsets[1] = winSizeInfo.top;
                if (hasSecondCutout) {
                    safeInsets[1] += rect2[1];
                }
                safeInsets[2] = winSizeInfo.right;
                safeInsets[3] = winSizeInfo.bottom + rect1[1];
                break;
            // LANDSCAPE (0) plus 8 equals the value of SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE + 8: //SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                //反向横屏
                CutoutLog.d(getTag(), "SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
                // The first notch sits on the right edge; with a 2200-wide frame and {324, 80}, x
                // is 2200 - 80 = 2120.
                region1.x = winSizeInfo.left + winSizeInfo.width - rect1[1];
                region1.y = winSizeInfo.top + (winSizeInfo.height - rect1[0]) / 2;
                region1.width = rect1[1];
                region1.height = rect1[0];
                if (hasSecondCutout) {
                    region.x = winSizeInfo.left;
                    region.y = winSizeInfo.top + (winSizeInfo.height - rect2[0]) / 2;
                    region.width = rect2[1];
                    region.height = rect2[0];
                }
                safeInsets[0] = winSizeInfo.left;
                if (hasSecondCutout) {
                    safeInsets[0] += rect2[1];
                }
                safeInsets[1] = winSizeInfo.top;
                // The right inset is the notch height alone, without adding the right offset.
                safeInsets[2] = rect1[1];
                safeInsets[3] = winSizeInfo.bottom;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                CutoutLog.d(getTag(), "SCREEN_ORIENTATION_PORTRAIT");
                // Portrait centres the first notch horizontally on the top edge; a 1080-wide frame
                // and {324, 80} give x (1080 - 324) / 2 = 378, y 0 and a top inset of 80.
                region1.x = winSizeInfo.left + (winSizeInfo.width - rect1[0]) / 2;
                region1.y = winSizeInfo.top;
                region1.width = rect1[0];
                region1.height = rect1[1];
                if (hasSecondCutout) {
                    region.x = winSizeInfo.left + (winSizeInfo.width - rect2[0]) / 2;
                    region.y = winSizeInfo.top + winSizeInfo.height - rect2[1];
                    region.width = rect2[0];
                    region.height = rect2[1];
                }
                safeInsets[0] = winSizeInfo.left;
                safeInsets[1] = winSizeInfo.top + rect1[1];
                safeInsets[2] = winSizeInfo.right;
                safeInsets[3] = winSizeInfo.bottom;
                if (hasSecondCutout) {
                    safeInsets[3] += rect2[1];
                }
                break;
            default:
                // 其他方向不计算，区域与安全边距均为0
                break;
        }
        CutoutLog.d(getTag(), "after calculate, region: x" + region1.x + ", y:" + region1.y + ", w:" + region1.width +
                ", h:" + region1.height + ", safe area: left:" + safeInsets[0] + ", top:" + safeInsets[1] +
                ", right:" + safeInsets[2] + ", bottom:" + safeInsets[3]);

        // The type is EXIST in every orientation, even the default case where the region and
        // insets stay all zero.
        return new CutoutInfo(CutoutInfo.CUTOUT_TYPE_EXIST, cutoutRegions, safeInsets);
    }

    /**
     * Visible-window size in pixels; getWindowSize fills only width and height and leaves the four
     * edge offsets at 0.
     */
    public static class WinSizeInfo {
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int width;
        public int height;
    }
}

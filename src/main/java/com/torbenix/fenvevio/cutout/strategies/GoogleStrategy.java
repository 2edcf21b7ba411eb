/*
 * Reads the cutout from the platform DisplayCutout of the activity's root window insets, available
 * from 9.0. When the insets or the cutout are absent it reports no cutout with zero insets.
 * Otherwise the type depends on whether any bounding rectangle exists, and the safe insets come
 * straight from DisplayCutout.
 */
package com.torbenix.fenvevio.cutout.strategies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.torbenix.fenvevio.cutout.CutoutInfo;

import java.util.ArrayList;
import java.util.List;

public class GoogleStrategy extends CutoutStrategy {

    @Override
    public CutoutInfo getCutoutInfo(Activity activity) {
        // 官方从9.0开始提供的判断方式
        CutoutInfo cutoutInfo;

        WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Root insets are null while the decor view is not attached to a window, and that case is
        // reported as no cutout.
        if (windowInsets != null) {
            @SuppressLint({"NewApi", "LocalSuppress"}) DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            int cutoutType;
            if (displayCutout == null) {
                // Rebuilt from the no-cutout defaults: null regions and four zero insets.
                CutoutInfo cutoutInfoNotExist = CutoutInfo.getNoCutoutInfo(activity);
                cutoutInfo = new CutoutInfo(CutoutInfo.CUTOUT_TYPE_NOT_EXIST,
                cutoutInfoNotExist.getCutoutRegions(), cutoutInfoNotExist.getSafeInsetArea());
            } else {
                List<android.graphics.Rect> cutoutRects = displayCutout.getBoundingRects();
                cutoutType = cutoutRects != null && cutoutRects.size() > 0 ? CutoutInfo.CUTOUT_TYPE_EXIST : CutoutInfo.CUTOUT_TYPE_NOT_EXIST;

                // Insets go in left, top, right, bottom order to match CutoutInfo.
                cutoutInfo = new CutoutInfo(cutoutType, toRegionList(cutoutRects), new int[]{
                        displayCutout.getSafeInsetLeft(),
                        displayCutout.getSafeInsetTop(),
                        displayCutout.getSafeInsetRight(),
                        displayCutout.getSafeInsetBottom()

                });
            }
        } else {
            CutoutInfo cutoutInfoNotExist = CutoutInfo.getNoCutoutInfo(activity);
            cutoutInfo = new CutoutInfo(CutoutInfo.CUTOUT_TYPE_NOT_EXIST,
                    cutoutInfoNotExist.getCutoutRegions(), cutoutInfoNotExist.getSafeInsetArea());
        }
        return cutoutInfo;
    }

    @Override
    public String getTag() {
        return "GoogleStrategy";
    }

    /**
     * Converts each Rect from edge coordinates to x, y, width and height, so Rect(378, 0, 702, 80)
     * gives x 378, y 0, width 324, height 80; null or empty input gives null rather than an empty
     * list.
     */
    private List<CutoutInfo.Region> toRegionList(List<android.graphics.Rect> cutoutRects) {
        int size = cutoutRects != null ? cutoutRects.size() : 0;
        if (size == 0) {
            return null;
        }

        List<CutoutInfo.Region> regions = new ArrayList<>(size);
        // 9.0的坐标，以左上角为原点
        for (Rect rect : cutoutRects) {
            CutoutInfo.Region r = new CutoutInfo.Region();
            r.x = rect.left;
            r.y = rect.top;
            r.width = rect.right - rect.left;
            r.height = rect.bottom - rect.top;
            regions.add(r);
        }
        return regions;
    }
}

package com.torbenix.fenvevio.cutout.strategies;

import android.app.Activity;

import com.torbenix.fenvevio.cutout.CutoutInfo;
import com.torbenix.fenvevio.cutout.utils.CutoutLog;

import java.util.ArrayList;

/**
 * Base of the vendor strategies, which report whether a notch exists and its portrait size.
 */
public abstract class LocalCutoutStrategy extends CutoutStrategy {

    protected abstract boolean hasNotchInScreen(Activity activity);

    /**
     * @return {width, height} of the notch in portrait, or null / {0, 0} when unknown
     */
    protected abstract int[] getNotchSize(Activity activity);

    /**
     * No notch gives NOT_EXIST. A notch of unknown size gives UNKNOWN, so that CutoutGetter falls
     * back to its default strategy.
     */
    @Override
    public CutoutInfo getCutoutInfo(Activity activity) {
        if (!hasNotchInScreen(activity)) {
            CutoutLog.d(getTag(), "no notch in screen");
            return CutoutInfo.getNoCutoutInfo(activity);
        }
        int[] size = getNotchSize(activity);
        if (size == null || size.length < 2 || (size[0] == 0 && size[1] == 0)) {
            CutoutLog.w(getTag(), "notch size unknown");
            return new CutoutInfo(CutoutInfo.CUTOUT_TYPE_UNKNOWN, new ArrayList<CutoutInfo.Region>(), new int[4]);
        }
        CutoutLog.d(getTag(), "notch size: " + size[0] + "x" + size[1]);
        return calculateCutoutWithRotation(activity, size);
    }
}

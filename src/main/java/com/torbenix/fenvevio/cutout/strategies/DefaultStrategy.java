package com.torbenix.fenvevio.cutout.strategies;

import android.app.Activity;

import com.torbenix.fenvevio.cutout.CutoutInfo;

/**
 * Used when no vendor strategy knows the screen: no cutout, the whole window is safe.
 */
public class DefaultStrategy extends CutoutStrategy {

    @Override
    public String getTag() {
        return "DefaultStrategy";
    }

    @Override
    public CutoutInfo getCutoutInfo(Activity activity) {
        return CutoutInfo.getNoCutoutInfo(activity);
    }
}

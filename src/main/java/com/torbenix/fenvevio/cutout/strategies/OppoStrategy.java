/*
 * Detects an OPPO notch through a system feature flag and sizes it from a table keyed by display
 * resolution, falling back to the status bar size.
 */
package com.torbenix.fenvevio.cutout.strategies;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class OppoStrategy extends LocalCutoutStrategy {

    private Map<String, int[]> screenSizeMap;
    /**
     * Set by hasNotchInScreen and read by getNotchSize, so the fallback only works after
     * hasNotchInScreen has run.
     */
    private boolean mHashNotch = false;

    public OppoStrategy() {
        screenSizeMap = new HashMap<String, int[]>();

        screenSizeMap.put("1080_2280", new int[] { 324, 80 });
    }

    @Override
    protected boolean hasNotchInScreen(Activity activity) {
        PackageManager m = activity.getPackageManager();
        mHashNotch = m.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        return mHashNotch;
    }

    @Override
    public int[] getNotchSize(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The key is the shorter and longer pixel sides joined by an underscore, so it matches in
        // any orientation: 2280 x 1080 gives 1080_2280.
        String key = Math.min(metrics.widthPixels, metrics.heightPixels) + "_" + Math.max(metrics.widthPixels, metrics.heightPixels);

        int[] result = screenSizeMap.get(key);
        // An unlisted resolution without the notch flag returns null.
        if (result == null) {
            if (mHashNotch) {
                return getStatusBarSize(activity);
            }
        }
        return result;
    }

    @Override
    public String getTag(){
        return "OppoStrategy";
    }
}

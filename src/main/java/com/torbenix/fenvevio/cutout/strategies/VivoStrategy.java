/*
 * Implements cutout detection for Vivo devices by asking the vendor's FtFeature class, through
 * reflection, whether the notch and round-corner features are present. getCutoutInfo tries the
 * round-corner path first and builds a cutout from the corner radius when the screen's
 * aspect-ratio bucket has a table entry; otherwise it falls back to the inherited flow. Both size
 * tables are keyed by the integer part of long side divided by short side. mHasNotch links
 * hasNotchInScreen to getNotchSize, which falls back to the status bar size only after a notch has
 * been detected.
 */
package com.torbenix.fenvevio.cutout.strategies;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.torbenix.fenvevio.cutout.CutoutInfo;
import com.torbenix.fenvevio.cutout.utils.CutoutLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class VivoStrategy extends LocalCutoutStrategy {
    private static final int MASK_HAS_NOTCH = 0x00000020;
    private static final int MASK_HAS_ROUND_CORNER = 0x00000008;

    /**
     * Keyed by the aspect-ratio bucket from getAspectRatio; each value is a pair in dp that
     * getNotchSize converts to pixels.
     */
    SparseArray<int[]> vivoNotchSizeArr = new SparseArray();
    SparseArray<Integer> vivoCornerSizeArr = new SparseArray();
    {
        // floor(19.3 / 9) = floor(2.14) = 2, so these entries serve every screen whose long side
        // is at least twice, but less than three times, its short side.
        int sh19 = (int) Math.floor(19.3 / 9);
        vivoNotchSizeArr.put(sh19, new int[] { 100, 27 });
        vivoCornerSizeArr.put(sh19, 24);
    }
    
    /**
     * Holds the result of the last hasNotchInScreen call and stays false until that method runs.
     */
    private boolean mHasNotch = false;

    @Override
    public CutoutInfo getCutoutInfo(Activity activity) {
        // A corner result wins over the notch result; a null from the corner path, when no radius
        // is known for this ratio, drops through to the parent.
        if (hasRoundCornerInScreen(activity)) {
            CutoutInfo cornerInfo = getCutoutInfoWithCorner(activity);
            if(cornerInfo != null)
                return cornerInfo;
        }
        
        return super.getCutoutInfo(activity);
    }

    @Override
    protected boolean hasNotchInScreen(Activity activity) {
        mHasNotch = hasFeatureInVivo(activity, MASK_HAS_NOTCH);
        return mHasNotch;
    }

    protected boolean hasRoundCornerInScreen(Activity activity) {
        return hasFeatureInVivo(activity, MASK_HAS_ROUND_CORNER);
    }

    @Override
    protected int[] getNotchSize(Activity activity) {
        // A table hit takes priority even if no notch was detected; with density 3, the entry
        // {100, 27} becomes {300, 81} px.
        int[] notchSize = vivoNotchSizeArr.get(getAspectRatio(activity));
        if(notchSize != null)
            return new int[]{ dpToPx(activity, notchSize[0]), dpToPx(activity, notchSize[1]) };
        
        if (mHasNotch)
            return getStatusBarSize(activity);

        return null;
    }
    
    @Override
    public String getTag() {
        return "VivoStrategy";
    }
    
    private int dpToPx(Context activity, int dpSize) {
        // Converts with the activity's display density, then truncates toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, activity.getResources().getDisplayMetrics());
    }

    private CutoutInfo getCutoutInfoWithCorner(Activity activity) {
        // A default of 0 means that ratios without an entry return null here.
        int cornerNum = vivoCornerSizeArr.get(getAspectRatio(activity), 0);
        if(cornerNum > 0) {
            int radius = dpToPx(activity, cornerNum);
            WinSizeInfo sizeInfo = getWindowSize(activity);
            // The same array object is added twice, spanning the short side with the corner radius
            // as its depth; for a 1080x2340 window at density 3 with radius 24 dp, that is {1080,
            // 72}.
            int min = Math.min(sizeInfo.width, sizeInfo.height);
            int[] rectNotch = new int[] { min, radius };
            List<int[]> cutoutRects = new ArrayList<int[]>(2);
            cutoutRects.add(rectNotch);
            cutoutRects.add(rectNotch);
            
            return calculateCutoutWithRotation(activity, cutoutRects);
        }
        return null;
    }
    
    private int getAspectRatio(Activity activity) {
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(outMetrics);
        int min = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
        int max = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
        // Integer division bucket: 1080x2340 gives 2.17, which becomes 2 and hits the table, while
        // 1080x1920 gives 1.78, which becomes 1 and misses.
        int ratio = (int) Math.floor((double)max / min);
        return ratio;
    }

    private boolean hasFeatureInVivo(Activity activity, int mask) {
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // The method is invoked with the Class object as receiver, which Java ignores for a
            // static method; the result is unboxed to a boolean.
            ret = (boolean) get.invoke(ftFeature, mask);
        } catch (ClassNotFoundException e) {
            ret = false;
            CutoutLog.e(getTag(), "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            ret = false;
            CutoutLog.e(getTag(), "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            ret = false;
            CutoutLog.e(getTag(), "hasNotchInScreen Exception");
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }
    
}

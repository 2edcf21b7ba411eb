/*
 * Resolves the display cutout (notch) for an Activity through one shared instance. A per-model
 * manual entry, once set by setManualCutoutInfo, takes priority, and only its safe insets are
 * rotated for the current orientation. Otherwise, windowed screens and devices below 8.0 report no
 * cutout. Full-screen ones pick a strategy once, by API level and then by manufacturer, and cache
 * it in mCurrentCutoutStrategy. They fall back to DefaultStrategy when no strategy matches or the
 * match answers UNKNOWN.
 */
package com.torbenix.fenvevio.cutout;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;

import com.torbenix.fenvevio.cutout.strategies.CutoutStrategy;
import com.torbenix.fenvevio.cutout.strategies.DefaultStrategy;
import com.torbenix.fenvevio.cutout.strategies.GoogleStrategy;
import com.torbenix.fenvevio.cutout.strategies.HuaweiStrategy;
import com.torbenix.fenvevio.cutout.strategies.OppoStrategy;
import com.torbenix.fenvevio.cutout.strategies.VivoStrategy;
import com.torbenix.fenvevio.cutout.strategies.XiaomiStrategy;
import com.torbenix.fenvevio.cutout.utils.CutoutLog;
import com.torbenix.fenvevio.cutout.utils.ScreenUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取刘海信息
 *
 */

public class CutoutGetter {

    private static final String TAG = "CutoutGetter";

    /**
     * Single shared instance, so state set on it (manual info, cached strategy, debug flag)
     * applies to every caller.
     */
    private static final CutoutGetter sInstance = new CutoutGetter();
    private final CutoutStrategy mDefaultCutoutStrategy = new DefaultStrategy();
    /**
     * Cached strategy chosen on the first full-screen query on 8.0 or later; it stays null until
     * then and is not cleared afterwards.
     */
    private CutoutStrategy mCurrentCutoutStrategy;

    //手动设置的刘海信息
    private CutoutInfo mModelCutoutInfo = null;
    /**
     * Only stored and returned by the accessors below; the lookup path does not read it.
     */
    private boolean mDebuggable = false;

    public static CutoutGetter getInstance() {
        return sInstance;
    }

    /**
     * 设置人工的刘海信息
     *
     * @param cutoutInfo 以机型为键的刘海信息
     */
    public void setManualCutoutInfo(JSONObject cutoutInfo) {
        if (cutoutInfo == null){
            return;
        }

        // Without a model name no key can match, so the manual info stays unset.
        if (TextUtils.isEmpty(Build.MODEL)){
            return;
        }

        Iterator<String> keys = cutoutInfo.keys();
        while (keys.hasNext()){
            String model = keys.next();
            // Keys are matched against the device model ignoring case. Only the first match is
            // considered, and an entry whose type is missing or UNKNOWN leaves any earlier manual
            // info in place.
            if (Build.MODEL.equalsIgnoreCase(model)){
                JSONObject cutoutInfoJson = cutoutInfo.optJSONObject(model);
                CutoutInfo temp = CutoutInfo.fromJson(cutoutInfoJson);
                if (temp != null && temp.getCutoutType() != CutoutInfo.CUTOUT_TYPE_UNKNOWN){
                    mModelCutoutInfo = CutoutInfo.fromJson(cutoutInfoJson);
                }
                break;
            }
        }
    }

    /**
     * Keeps the type and regions as given and only rotates the four safe insets {left, top, right,
     * bottom} by a step count chosen per orientation; regions are not moved.
     */
    private CutoutInfo fixCutoutInfo(Activity activity, CutoutInfo cutoutInfo){
        int cutoutType = cutoutInfo.getCutoutType();
        List<CutoutInfo.Region> cutoutRegions = cutoutInfo.getCutoutRegions();
        int[] safeInsetArea = cutoutInfo.getSafeInsetArea();
        int orientationOffset = 0;
        int orientation = ScreenUtil.getOrientation(activity);
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                //横屏,手机从正常屏幕到横屏时刘海在左边,所以偏移3次
                orientationOffset = 3;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                //倒屏
                orientationOffset = 2;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                //反向横屏,手机全面屏从正常屏幕到反向横屏时刘海在右边,所以偏移1次
                orientationOffset = 1;
                break;
            // Any orientation not listed is treated as portrait, leaving the insets unrotated.
            default:
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                //正常竖屏
                orientationOffset = 0;
                break;
        }
        // For example, insets {0, 80, 0, 0} with offset 3 become {80, 0, 0, 0}, so the top inset
        // moves to the left side.
        int[] newSafeInsets = rotateNumbers(safeInsetArea, orientationOffset);

        return new CutoutInfo(cutoutType, cutoutRegions, newSafeInsets);
    }

    /**
     * 获取刘海信息
     *
     * @param activity 当前Activity
     * @return 刘海信息
     */
    public CutoutInfo getCutoutInfo(Activity activity) {
        // Manual info bypasses the full-screen and API checks below and is re-rotated on each
        // call, so its stored insets must describe portrait.
        if (mModelCutoutInfo != null){
            return fixCutoutInfo(activity, mModelCutoutInfo);
        }

        CutoutInfo result;

        // 是否是全面屏，不管是横屏还是竖屏
        if (!ScreenUtil.isFullScreen(activity)) {
            CutoutLog.d(TAG, "is not full screen mode");
            result = CutoutInfo.getNoCutoutInfo(activity);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // 8.0以下，无法直接判断是否真实有cutout，假定一定没有cutout
            CutoutLog.d(TAG, "the sdk version is lower than 8.0, then return all safe region");
            result = CutoutInfo.getNoCutoutInfo(activity);
        } else {
            // 说明：
            // 由于可能存在并发问题，会导致不同的Cutout实现时，更新了mCurrentCutoutStrategy，影响前面另一个未执行完的strategy。
            // 所以这里接受多次get和执行，先缓存，保证执行流程的每次CutoutStrategy都是同一个
            CutoutStrategy currentCutoutStrategy = mCurrentCutoutStrategy;
            // A cached strategy is used as is, even if it now answers UNKNOWN; the default
            // fallback only happens on the first lookup.
            if (null != currentCutoutStrategy) {
                // 已有已匹配的Cutout实现，则直接执行匹配的Cutout实现方法
                result = currentCutoutStrategy.getCutoutInfo(activity);
            } else {
                // 尚无匹配的Cutout实现，则依次尝试各种Cutout的实现
                mCurrentCutoutStrategy = tryGetStrategy();
                currentCutoutStrategy = mCurrentCutoutStrategy;
                CutoutInfo cutoutInfo = null;
                if (null != currentCutoutStrategy) {
                    cutoutInfo = currentCutoutStrategy.getCutoutInfo(activity);
                }

                // A null strategy (an unlisted manufacturer below 9.0) or an UNKNOWN answer both
                // land in the default branch, and the default then stays cached.
                if (cutoutInfo != null && cutoutInfo.getCutoutType() != CutoutInfo.CUTOUT_TYPE_UNKNOWN) {
                    result = cutoutInfo;
                } else {
                    // 尝试各种必要的Cutout的实现，但均返回UNKNOWN等信息。或者并未找到厂商对应的实现方式
                    // 此时使用默认的实现
                    mCurrentCutoutStrategy = mDefaultCutoutStrategy;
                    result = mCurrentCutoutStrategy.getCutoutInfo(activity);
                }
            }
        }
        return result;
    }

    public void setDebuggable(boolean debuggable) {
        mDebuggable = debuggable;
    }

    public boolean isDebuggable() {
        return mDebuggable;
    }

    /**
     * 分别尝试使用各个厂商的实现
     * @return 返回各厂商对应的实现方法，如无，则返回null
     */
    private CutoutStrategy tryGetStrategy() {
        CutoutStrategy cutoutStrategy;
        // On 9.0 or later the platform strategy is chosen whatever the manufacturer; below that
        // the manufacturer string must match exactly, including case.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // google的返回结果是权威的，可以立即返回结果，不必再调用其他实现
            cutoutStrategy = new GoogleStrategy();
        } else if ("HUAWEI".equals(Build.MANUFACTURER)) {
            cutoutStrategy = new HuaweiStrategy();
        } else if ("OPPO".equals(Build.MANUFACTURER)) {
            cutoutStrategy = new OppoStrategy();
        } else if ("vivo".equals(Build.MANUFACTURER)) {
            cutoutStrategy = new VivoStrategy();
        } else if ("Xiaomi".equals(Build.MANUFACTURER)) {
            cutoutStrategy = new XiaomiStrategy();
        } else {
            cutoutStrategy = null;
        }
        return cutoutStrategy;
    }

    /*
     * 旋转一个int数组中的int
     */
    private int[] rotateNumbers(int[] nums, int k) {
        // Moves each element k places to the right with wraparound, so element i lands at (i + k)
        // % len; with len 4 and k 1, {a, b, c, d} becomes {d, a, b, c}.
        int len = nums.length;
        if(len > 0 && k < len){
            int[] newArray = new int[nums.length];
            for (int i = 0; i < len; i++) {
                newArray[(i + k) % len] = nums[i];
            }

            return newArray;
        }
        // An empty array, or a k that is not below its length, yields four zeros instead of a
        // rotation.
        return new int[4];
    }
}

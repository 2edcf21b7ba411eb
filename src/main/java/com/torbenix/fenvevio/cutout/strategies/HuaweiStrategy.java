/*
 * Answers the notch questions for Huawei devices by calling the vendor's HwNotchSizeUtil through
 * reflection, so the code still loads and runs where that class is absent. A notch counts only
 * when the device reports one and the user setting display_notch_status still shows it. The size
 * comes from the same vendor class, falling back to {0, 0}.
 */
package com.torbenix.fenvevio.cutout.strategies;

import android.app.Activity;
import android.provider.Settings;

import com.torbenix.fenvevio.cutout.utils.CutoutLog;

import java.lang.reflect.Method;

public class HuaweiStrategy extends LocalCutoutStrategy {

    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";
    private static final int NOTCH_STATUS_DEFAULT = 0; // 默认，开启状态显示刘海
    private static final int NOTCH_STATUS_HIDE = 1; // 隐藏刘海状态:状态栏和应用下方显示长条黑色区域

    @Override
    protected boolean hasNotchInScreen(Activity activity) {
        Class HwNotchSizeUtil;
        Method get;
        boolean ret = false;
        int notchStatus = 0;
        try {
            HwNotchSizeUtil = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The static method is invoked with the class as receiver, which reflection ignores
            // for static methods; any failure leaves ret false.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            CutoutLog.e(getTag(), "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            CutoutLog.e(getTag(), "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            CutoutLog.e(getTag(), "hasNotchInScreen Exception");
        }

        if(ret){
            try {
                // A missing setting reads as 0, the shown state, while a hidden notch (1) makes
                // the method return false.
                notchStatus = Settings.Secure.getInt(activity.getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            } catch (Exception e) {
                e.printStackTrace();
                CutoutLog.w(getTag(), "get notch status failed:" + e.getMessage());
            }
        }
        return ret && notchStatus == NOTCH_STATUS_DEFAULT;
    }

    @Override
    protected int[] getNotchSize(Activity activity) {
        int[] ret = new int[] { 0, 0 };
        try {

            Class HwNotchSizeUtil = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The vendor array is returned as is; on any failure the initial {0, 0} is returned
            // from the finally block.
            ret = (int[]) get.invoke(HwNotchSizeUtil);

        } catch (ClassNotFoundException e) {
            CutoutLog.e(getTag(), "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            CutoutLog.e(getTag(), "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            CutoutLog.e(getTag(), "getNotchSize Exception");
        } finally {
            return ret;
        }
    }

    @Override
    public String getTag(){
        return "HuaweiStrategy";
    }
}

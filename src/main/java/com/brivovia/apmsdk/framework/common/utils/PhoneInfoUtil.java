package com.brivovia.apmsdk.framework.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfoUtil {

    /**
     * The SIM's MCC+MNC digits, e.g. "46000", or "" without a SIM.
     */
    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

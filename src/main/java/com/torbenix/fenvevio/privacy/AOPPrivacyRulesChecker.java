/*
 * Decides whether a gated API call should reuse its cached result, by checking whether the last
 * real call happened within a time limit. A limit of zero or less is replaced by a default that
 * depends on a static run mode, which setAppRunStatus sets for all callers.
 */
package com.torbenix.fenvevio.privacy;

import com.torbenix.fenvevio.utils.LogUtil;

public class AOPPrivacyRulesChecker {
    private final static String TAG = "AOPPrivacyRulesChecker";

    private static final long API_CALL_LIMIT_TIMEOUT_MILLS_FOREGROUND = 2 * 60 * 1000L; // 2m, ms
    private static final long API_CALL_LIMIT_TIMEOUT_MILLS_BACKGROUND = 5 * 60 * 1000L; // 5m, ms

    public final static String APP_RUN_IN_FOREGROUND = "foreground";
    public final static String APP_RUN_IN_BACKGROUND = "background";
    private static String mAppRunMode = APP_RUN_IN_FOREGROUND; // default

    private long mApiCallLimitTimeoutMills = API_CALL_LIMIT_TIMEOUT_MILLS_FOREGROUND;


    private static long getDefaultApiCallLimitMills() {
        switch (mAppRunMode) {
            case APP_RUN_IN_BACKGROUND:
                return API_CALL_LIMIT_TIMEOUT_MILLS_BACKGROUND;
            case APP_RUN_IN_FOREGROUND:
            // Any mode string other than "background" uses the 2-minute foreground limit.
            default:
                return API_CALL_LIMIT_TIMEOUT_MILLS_FOREGROUND;
        }
    }

    public static boolean shouldApiUseCache(long lastCallTime, long limitTimeoutMs) {
        if (limitTimeoutMs <= 0) {
            limitTimeoutMs = getDefaultApiCallLimitMills();
        }
        long curTime = System.currentTimeMillis();
        long diff = (curTime - lastCallTime);
        // The bound is inclusive. A call made 90 s after the last one reuses the cache in either
        // mode (90000 ≤ 120000), while a call after 150 s goes through in the foreground but still
        // reuses the cache in the background (150000 ≤ 300000).
        if (diff <= limitTimeoutMs) {
            return true;
        }

        return false;
    }

    public static void setAppRunStatus(String status) {
        LogUtil.d(TAG, "setAppRunStatus:" + status);
        mAppRunMode = status;
    }

}

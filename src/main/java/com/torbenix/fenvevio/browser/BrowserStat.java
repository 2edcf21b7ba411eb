/*
 * Measures and reports web page loading for a container. onUrlLoad records a start time per URL
 * and a later onUrlLoaded for the same URL computes durations, so the two must be called in that
 * order. performance parses the JSON that STAT_PERFORMANCE produces in the page, and statResource
 * reports a single resource result. Every report goes through stat, which adds network type and
 * the trace id before calling JFUtil.commitEvent. The allowStat flag switches all of this off.
 */
package com.torbenix.fenvevio.browser;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.JFUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 容器统计管理类
public class BrowserStat {

    private static final String TAG = "Browser_Stat";
    public static final String ACTION_WEBVIEW_COST = "webview.cost";
    public static final String ACTION_WEBVIEW_PERFORMANCE = "webview.performance";
    public static final String ACTION_WEBVIEW_INFO = "webview.info";
    public static final String STAT_KEY_SUB_PARAMS = "sub_params";
    public static final String STAT_KEY_URL = "url";
    public static final String STAT_KEY_RES_URL = "ab_type";
    public static final String STAT_KEY_CODE = "code";
    public static final String JAVASCRIPT = "javascript:";
    public static final String ABOUT_BLANK = "about:blank";

    private boolean allowStat = true;
    private String traceId = "";

    /**
     * Maps a URL's encoded scheme-specific part to its load start in milliseconds. A repeated
     * onUrlLoad overwrites the entry, and onUrlLoaded removes it, so a second completion without a
     * new start returns -1.
     */
    private HashMap<String, Long> loadTimeMap = new HashMap<>();
    /*@formatter:off*/
    public static final String STAT_PERFORMANCE = "var ep = new Object;"
            + "ep.start_time = %s;"
            + "ep.nav_type = performance.navigation.type;"
            + "var timing = performance.timing;"
            + "ep.ts = timing.navigationStart;"
            + "ep.ts0 = timing.responseEnd;"
            + "ep.ts1 = timing.domInteractive;"
            + "ep.ts2 = timing.domComplete;"
            + "ep.wt = timing.loadEventEnd - timing.navigationStart; "
            + "ep.ct = timing.connectEnd  - timing.connectStart;"
            + "ep.url= location.href;console.log('ejoy_webview_stat:'+JSON.stringify(ep));";
    /**
     * Matches the tag that STAT_PERFORMANCE logs in front of its JSON, where start_time comes from
     * filling the %s placeholder.
     */
    public static final String STAT_CALLBACK_PREFIX = "ejoy_webview_stat:";
    public static final String STAT_KEY_SUCC = "result"; // 成功标志
    public static final String STAT_KEY_TIME = "cost_time"; // 加载时间
    public static final String STAT_KEY_FULL_COST_TIME = "full_cost_time"; // 加载时间,包含容器加载时间,如果有的话
    public static final String STAT_KEY_WEBVIEW_COST = "wv_cost_time"; // webview加载时间
    public static final String STAT_KEY_MSG = "msg";
    /*@formatter:on*/

    public void setAllowStat(boolean stat) {
        allowStat = stat;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    // url开始加载前回调
    public void onUrlLoad(String url) {
        // url must not be null; javascript: calls and about:blank pages are never timed.
        if (!allowStat || url.startsWith(JAVASCRIPT) || url.contains(ABOUT_BLANK)) {
            return;
        }
        final Uri uri = Uri.parse(url);
        if (uri != null) {
            // 记录加载开始时间
            loadTimeMap.put(uri.getEncodedSchemeSpecificPart(), System.currentTimeMillis());
        }
    }

    // url 加载完成后回调
    public long onUrlLoaded(String url, boolean isError, long openTime, long wvStartTime) {
        final Uri uri = Uri.parse(url);
        if (!allowStat || uri == null) {
            return -1;
        }

        // Same key as in onUrlLoad; the scheme and fragment are not part of it.
        final String schemeSpecific = uri.getEncodedSchemeSpecificPart();
        if (!loadTimeMap.containsKey(schemeSpecific)) {
            // 缺少加载开始记录时返回-1
            return -1;
        }
        final long loadTime = loadTimeMap.remove(schemeSpecific);

        final HashMap params = new HashMap<>();
        // Example: start 1000 and now 1800 give cost_time 800.
        params.put(STAT_KEY_TIME, System.currentTimeMillis() - loadTime);
        if (openTime > 0) {
            // With openTime 500 and wvStartTime 700, wv_cost_time is 200 and full_cost_time is now
            // minus 500.
            params.put(STAT_KEY_FULL_COST_TIME, System.currentTimeMillis() - openTime);
            if (wvStartTime > 0) {
                params.put(STAT_KEY_WEBVIEW_COST, wvStartTime - openTime);
            }
        }
        params.put(STAT_KEY_SUCC, !isError);
        final HashMap<String, Object> subParams = new HashMap<>();
        subParams.put(STAT_KEY_URL, url);
        params.put(STAT_KEY_SUB_PARAMS, subParams);
        stat(ACTION_WEBVIEW_COST, params);
        // Returns the recorded start time, or -1 when the load was not measured.
        return loadTime;
    }

    // 页面性能统计
    public void performance(String statPerformance) {
        if (!allowStat || TextUtils.isEmpty(statPerformance)) {
            return;
        }
        PerformanceData performanceData = new PerformanceData(statPerformance);
        final Uri uri = Uri.parse(performanceData.url);
        // A startTime of 0 or less means the JSON was invalid or lacked start_time, so nothing is
        // reported.
        if (uri == null || performanceData.startTime <= 0) {
            return;
        }
        // Offsets are relative to navigationStart; for example, ts 1000 and ts0 1200 give t0 =
        // 200.
        long t0 = performanceData.ts0 - performanceData.ts;
        long t1 = performanceData.ts1 - performanceData.ts;
        long t2 = performanceData.ts2 - performanceData.ts;
        final HashMap params = new HashMap<>();
        // Produces a query-style string such as "t0=200&t1=450&t2=900&wt=950&ct=30".
        final StringBuilder msg = new StringBuilder()
                .append("t0=" + t0)
                .append("&t1=" + t1)
                .append("&t2=" + t2)
                .append("&wt=" + performanceData.wt)
                .append("&ct=" + performanceData.ct);
        final HashMap<String, Object> subParams = new HashMap<>();
        subParams.put(STAT_KEY_URL, performanceData.url);
        subParams.put(STAT_KEY_MSG, msg.toString());
        params.put(STAT_KEY_SUB_PARAMS, subParams);
        stat(ACTION_WEBVIEW_PERFORMANCE, params);
    }

    // 资源统计
    public void statResource(String resURL, String httpABType, int resCode, String msg) {
        if (!allowStat) {
            return;
        }

        final HashMap params = new HashMap<>();
        // The "ab_type" key carries httpABType, while the resource URL goes into sub_params.
        params.put(STAT_KEY_RES_URL, httpABType);
        params.put(STAT_KEY_CODE, resCode);
        params.put(STAT_KEY_MSG, msg);
        final HashMap<String, Object> subParams = new HashMap<>();
        subParams.put(STAT_KEY_URL, resURL);
        params.put(STAT_KEY_SUB_PARAMS, subParams);
        stat(ACTION_WEBVIEW_INFO, params);
    }

    /**
     * Adds net_type, net_type_name and trace_id to the caller's map and commits it. Any Throwable
     * is only logged, so a reporting failure never reaches the load callbacks.
     */
    private void stat(String action, HashMap<String, String> params) {
        if (!allowStat) {
            return;
        }
        try {
            Log.i(TAG, "上报经分事件 action =" + action);
            Activity context = FenveVio.getInstance().getCtx();

            int net_type = DeviceInfoUtil.getNetworkType(context);
            String net_type_name = DeviceInfoUtil.getNetworkTypeName(context);
            params.put("net_type", String.valueOf(net_type));
            params.put("net_type_name", net_type_name);
            params.put("trace_id", traceId);

            JFUtil.commitEvent(action, params);

        } catch (Throwable e) {
            Log.e(TAG, "jfUploadEvent e=" + e.getMessage());
        }

    }

    /**
     * Holds the fields of the page's timing JSON; every field stays at its default when the string
     * is empty or not valid JSON.
     */
    private static class PerformanceData {
        public String url = "";
        /** 开始时间 */
        public long startTime = -1L;
        /** 导航开始 */
        public long ts = -1L;
        /** 收到返回包 */
        public long ts0 = -1L;
        /** DOM解析完成 */
        public long ts1 = -1L;
        /** DOM全部加载完成 */
        public long ts2 = -1L;
        /** TCP链接时间 */
        public long ct = -1L;
        /** 页面加载时间 */
        public long wt = -1L;

        public PerformanceData(String json) {
            if (TextUtils.isEmpty(json)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                startTime = jsonObject.optLong("start_time", -1L);
                url = jsonObject.optString("url", "");
                ts = jsonObject.optLong("ts", -1L);
                ts0 = jsonObject.optLong("ts0", -1L);
                ts1 = jsonObject.optLong("ts1", -1L);
                ts2 = jsonObject.optLong("ts2", -1L);
                ct = jsonObject.optLong("ct", -1L);
                wt = jsonObject.optLong("wt", -1L);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}

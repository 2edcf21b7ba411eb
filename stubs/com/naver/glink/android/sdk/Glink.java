package com.naver.glink.android.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Naver's cafe community SDK (com.naver.glink, not served on Maven Central): no cafe
 * server or community screens. It keeps what the game set up (the cafe, the widget and its
 * position, whether the cafe page is open, the recording settings) and logs each change under the tag Glink.
 */
public class Glink {
    private static final String TAG = "Glink";

    public interface OnRecordFinishListener {
        void onRecordFinished(String filePath);
    }

    static int cafeId;
    static boolean useVideoRecord;
    static boolean useScreenshot;
    static OnRecordFinishListener recordFinishListener;
    static boolean widgetLeft = true;
    static int widgetYPercent = 50;
    static boolean widgetShowing;
    static boolean homeShowing;

    public static void init(Activity activity, String clientId, String clientSecret, int id) {
        cafeId = id;
        Log.i(TAG, "init cafe " + id);
    }

    public static void setUseVideoRecord(Activity activity, boolean use) {
        useVideoRecord = use;
    }

    public static void setOnRecordFinishListener(OnRecordFinishListener listener) {
        recordFinishListener = listener;
    }

    public static void startVideoWrite(Activity activity, String filePath) {
        Log.i(TAG, "write video " + filePath);
    }

    public static void setUseScreenshot(Activity activity, boolean use) {
        useScreenshot = use;
    }

    public static void setWidgetStartPosition(Activity activity, boolean isLeft, int yPercent) {
        widgetLeft = isLeft;
        widgetYPercent = yPercent;
    }

    public static void startWidget(Activity activity) {
        widgetShowing = cafeId != 0;
        Log.i(TAG, "widget shown=" + widgetShowing + " left=" + widgetLeft + " y=" + widgetYPercent);
    }

    public static void stopWidget(Activity activity) {
        widgetShowing = false;
        Log.i(TAG, "widget shown=false");
    }

    public static void startHome(Activity activity) {
        homeShowing = cafeId != 0;
        Log.i(TAG, "home shown=" + homeShowing);
    }

    public static void stop(Activity activity) {
        homeShowing = false;
        Log.i(TAG, "home shown=false");
    }
}

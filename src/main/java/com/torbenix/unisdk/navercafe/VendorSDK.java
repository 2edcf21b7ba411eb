/*
 * Adapts the Naver Cafe Glink SDK to the SDKProxyBase plugin model. vendorInit reads the
 * credentials and cafe id from the init JSON, initializes Glink with its recording and screenshot
 * options, and reports success or failure to the base class. After that, jsonCast receives string
 * commands and maps four of them to showing or hiding the cafe widget or the home page, using the
 * FenveVio context rather than an activity.
 */
package com.torbenix.unisdk.navercafe;

import android.app.Activity;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;
import com.naver.glink.android.sdk.Glink;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase {
    private static final String vendor_name = "CAFE";
    private static final String TAG = "NaverCafe";

    // 停止 widget
    private static final String CAST_DISMISS_CAFE_WIDGET_BUTTON = "CAST_DISMISS_CAFE_WIDGET_BUTTON";
    // 停止 Home
    private static final String CAST_DISMISS_CAFE_PAGE = "CAST_DISMISS_CAFE_PAGE";
    // 启动 widget
    private static final String CAST_SHOW_CAFE_WIDGET_BUTTON = "CAST_SHOW_CAFE_WIDGET_BUTTON";
    // 启动 Home
    private static final String CAST_SHOW_CAFE_PAGE = "CAST_SHOW_CAFE_PAGE";

    @Override
    protected void vendorInit(Activity activity, JSONObject params, InitListener listener, SDKDelegate delegate) {
        // Null ids and a zero cafeId mark the values as not configured. A missing or mistyped key
        // throws, the catch only prints the trace, and the check below then reports failure.
        String clientId = null;
        String clientSecret = null;
        int cafeId = 0;
        try {
            clientId = params.getString("clientId");
            clientSecret = params.getString("clientSecret");
            cafeId = params.getInt("cafeId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (clientId != null && clientSecret != null && cafeId != 0) {
            Glink.init(activity, clientId, clientSecret, cafeId);
            // Recording is on when the key is absent. While it is on, the file path of each
            // finished recording is handed to startVideoWrite together with the proxy's activity
            // at the time of the callback.
            boolean useVideoRecord = params.optBoolean("useVideoRecord", true);
            LogUtil.i(TAG, "useVideoRecord: " + useVideoRecord);
            Glink.setUseVideoRecord(activity, useVideoRecord);
            if (useVideoRecord) {
                Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
                    @Override
                    public void onRecordFinished(String filePath) {
                        Glink.startVideoWrite(VendorSDK.this.getActivity(), filePath);
                    }
                });
            }
            // Screenshots are turned off whatever the params say.
            Glink.setUseScreenshot(activity, false);
            onVendorInitSuccess();
        } else {
            onVendorInitFailed("请检查 NaverCafe 参数");
        }
    }

    /**
     * data must be a JSON object. Absent fields default to the left edge and a yPercent of 50, and
     * a parse error prints the trace and shows no widget. The start position is set before
     * startWidget is called.
     */
    private void startWidgeWithPosition(String data) {
        try {
            JSONObject json = new JSONObject(data);
            boolean isLeft = json.optBoolean("isLeft", true);
            int yPercent = json.optInt("yPercent", 50);
            LogUtil.i("isLeft: " + isLeft + " ,yPercent: " + yPercent);
            Glink.setWidgetStartPosition(FenveVio.getInstance().getCtx(), isLeft, yPercent);
            Glink.startWidget(FenveVio.getInstance().getCtx());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void jsonCast(String type, String data, byte[] binData) {
        LogUtil.i("NaverCafe jsonCast: " + type);
        // The base class sees every cast first. Types not listed below then do nothing here, and
        // only the widget-show case reads data.
        super.jsonCast(type, data, binData);
        switch (type) {
            case CAST_DISMISS_CAFE_WIDGET_BUTTON:
                Glink.stopWidget(FenveVio.getInstance().getCtx());
                break;
            case CAST_DISMISS_CAFE_PAGE:
                Glink.stop(FenveVio.getInstance().getCtx());
                break;
            case CAST_SHOW_CAFE_WIDGET_BUTTON:
                startWidgeWithPosition(data);
                break;
            case CAST_SHOW_CAFE_PAGE:
                Glink.startHome(FenveVio.getInstance().getCtx());
                break;
            default:
                break;
        }
    }

    @Override
    public String getSDKName() {
        return vendor_name;
    }

    @Override
    public String getSDKVersionName() {
        return "4.4.8.4.1";
    }
}

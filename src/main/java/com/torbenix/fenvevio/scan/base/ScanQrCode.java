package com.torbenix.fenvevio.scan.base;

import android.app.Activity;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.utils.JsonUtil;
import com.torbenix.fenvevio.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QRCODE_SCAN: scans with the camera (or an album picture) and answers the async call with
 * {succ, code, msg, result}: code 0 and the decoded text, or the engine's error code.
 */
public class ScanQrCode {
    private static final String TAG = "scan#ScanQrCode";
    private static final ScanQrCode sInstance = new ScanQrCode();

    public interface OnScanCallback {
        void onScanSuccess(String result);

        void onScanFailed(int code, String message);
    }

    public static ScanQrCode getInstance() {
        return sInstance;
    }

    public void scan(Activity activity, final int cbid, JSONObject params) {
        Map<String, Object> map = new HashMap<>();
        try {
            if (params != null) {
                map = JsonUtil.toMap(params);
            }
        } catch (JSONException e) {
            LogUtil.w(TAG, "bad params: " + params);
        }
        ScanQrCodeEngine.scanQrCode(activity, map, new OnScanCallback() {
            @Override
            public void onScanSuccess(String result) {
                reply(cbid, true, 0, "", result);
            }

            @Override
            public void onScanFailed(int code, String message) {
                reply(cbid, false, code, message, "");
            }
        });
    }

    private static void reply(int cbid, boolean succ, int code, String msg, String result) {
        JSONObject res = new JSONObject();
        try {
            res.put("succ", succ);
            res.put("code", code);
            res.put("msg", msg);
            res.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCall.onAsyncCallResponse(cbid, res, null);
    }
}

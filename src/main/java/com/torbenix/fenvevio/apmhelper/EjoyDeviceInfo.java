package com.torbenix.fenvevio.apmhelper;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.utils.LogUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * CPU and memory figures of the app for Lua, sampled by EjoyCpuMonitorCore.
 */
public class EjoyDeviceInfo {
    private static final String TAG = "EjoyDeviceInfo";
    private static volatile EjoyDeviceInfo sInstance;

    private final EjoyCpuMonitorCore mCore = new EjoyCpuMonitorCore();

    public static EjoyDeviceInfo getInstance() {
        if (sInstance == null) {
            synchronized (EjoyDeviceInfo.class) {
                if (sInstance == null) {
                    sInstance = new EjoyDeviceInfo();
                }
            }
        }
        return sInstance;
    }

    public void startCpuMonitor() {
        mCore.startMonitor();
    }

    public void stopCpuMonitor() {
        mCore.stopMonitor();
    }

    public boolean getMonitorEnable() {
        return mCore.getMonitorEnable();
    }

    /**
     * Answers with the latest sample: cpuRate (percent of one core), cpuAvgRate (per core),
     * cpuCore and averageRate since the monitor started; all 0 while the monitor is off.
     */
    public void getCpuData(final int cbid) {
        EjoyThreadHelper.runOnBackgroundLooper(new Runnable() {
            @Override
            public void run() {
                JSONObject ret = new JSONObject();
                try {
                    boolean enable = mCore.getMonitorEnable();
                    ret.put("enable", enable);
                    ret.put("cpuRate", enable ? mCore.getCurrentCpuRate() : 0);
                    ret.put("cpuAvgRate", enable ? mCore.getCurrentCpuAvgRate() : 0);
                    ret.put("cpuCore", mCore.getCurrentCpuCore());
                    ret.put("averageRate", enable ? mCore.getAverageRate() : 0);
                } catch (Exception e) {
                    LogUtil.e(TAG, "getCpuData failed: " + e.getMessage());
                }
                LuaCall.onAsyncCallResponse(cbid, ret, null);
            }
        });
    }

    /**
     * Answers with the memory map in bytes (total, free, threshold, isLowMemory, dalvikPSS, appPSS,
     * javaHeap, VmRSS): the monitor's latest one while it runs, else read now.
     */
    public void getMemoryInfo(final int cbid) {
        EjoyThreadHelper.runOnBackgroundLooper(new Runnable() {
            @Override
            public void run() {
                JSONObject ret = new JSONObject();
                try {
                    Map<String, Number> memInfo = mCore.getCurrentMemInfo();
                    if (!mCore.getMonitorEnable() || memInfo.isEmpty()) {
                        memInfo = mCore.getMemoryInfo();
                        memInfo.put("VmRSS", mCore.getAppTotalRSSMemory() * 1024);
                    }
                    for (Map.Entry<String, Number> entry : memInfo.entrySet()) {
                        ret.put(entry.getKey(), entry.getValue());
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "getMemoryInfo failed: " + e.getMessage());
                }
                LuaCall.onAsyncCallResponse(cbid, ret, null);
            }
        });
    }
}

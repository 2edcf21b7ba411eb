/*
 * Samples this process's CPU usage about once a second on the shared background looper. Every
 * fifth sample it also refreshes a memory map from ActivityManager and /proc/self/status.
 * startMonitor posts mGetCpuRunnable, which calls executeCpuAndMemData and reposts itself until
 * stopMonitor clears the handler queues. getCPUData turns the change in CPU ticks read from
 * /proc/<pid>/stat into a rate against wall time. The getters return the latest values written by
 * that background loop.
 */
package com.torbenix.fenvevio.apmhelper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 性能工具核心类
 */
class EjoyCpuMonitorCore {

    /**
     * Divisor for the per-core average; for example, a rate of 200 on 8 cores gives 25.
     */
    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private final static int TIME_GET_CPU = 1000;

    private static final String TAG = "CpuMonitorCore";

    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Handler mCpuHandler = new Handler(EjoyThreadHelper.getBackgroundLooper());
    private Context mContext;
    private float mTotalRate;
    private float mMaxRate;
    private long mMonitorStartTime;
    private boolean monitorEnable = false;
    private RandomAccessFile mAppStatFile;
    public Long mLastCpuGetTime;

    /**
     * Baseline from the previous sample. stopMonitor does not clear it, so the first rate after a
     * restart spans the whole pause.
     */
    private Long mLastAppCpuTime;

    private float currentCpuRate = 0;

    private float currentAvgCpuRate = 0;

    private Map<String, Number> currentMemInfo = new HashMap<>();

    /**
     * Counter that sets how often memory is sampled; see executeCpuAndMemData.
     */
    private int inc_timeInterval=0;


    /**
     * Each call resets the start time used by getAverageRate. The runnable is posted only when
     * monitoring is off, so repeated calls never schedule a second loop.
     */
    public void startMonitor() {
        mMonitorStartTime = System.currentTimeMillis();
        if (!monitorEnable) {
            mCpuHandler.post(mGetCpuRunnable);
            monitorEnable = true;
        }
    }

    /**
     * Clearing both handler queues removes the pending self-repost, which ends the loop. The
     * running total is reset, but the peak and the CPU baseline are kept.
     */
    public void stopMonitor() {
        if (monitorEnable) {
            mTotalRate = 0;
            mMainHandler.removeCallbacksAndMessages(null);
            mCpuHandler.removeCallbacksAndMessages(null);
            monitorEnable = false;
        }
    }

    public float getCurrentCpuRate() {
        return currentCpuRate;
    }

    public int getCurrentCpuCore() {
        return CPU_COUNT;
    }

    public float getCurrentCpuAvgRate() {
        return currentAvgCpuRate;
    }

    public Map<String, Number> getCurrentMemInfo() {
        return currentMemInfo;
    }

    public boolean getMonitorEnable() {
        return monitorEnable;
    }

    void release() {
        stopMonitor();
    }

    private final Runnable mGetCpuRunnable = new Runnable() {
        @Override
        public void run() {
            executeCpuAndMemData();
            // Rescheduling after the work is done makes the period one second plus the sampling
            // time.
            mCpuHandler.postDelayed(mGetCpuRunnable, TIME_GET_CPU);
        }
    };

    /*
     * 获取cpu和mem信息,时间间隔不一致，先放在一起了
     */
    private void executeCpuAndMemData() {
        float cpuRate = getCPUData();
        // Rounds to two decimals, so 12.3456 becomes 12.35.
        cpuRate = (float) (Math.round(cpuRate * 100.0) / 100.0);
        mTotalRate += cpuRate;
        if( cpuRate > mMaxRate){ //最大值
            mMaxRate= cpuRate;
        }

        currentCpuRate = cpuRate;
        int cpuCore = getCurrentCpuCore();
        if (cpuCore == 0) {
            currentAvgCpuRate = cpuRate;
        } else {
            currentAvgCpuRate = (cpuRate / cpuCore);
        }

        // Trace: the counter starts at 0, so the first call does a full refresh and sets it to 1.
        // Calls at 1 to 4 only count, and calls at 5, 10 and so on up to 300 run a light merge. At
        // 305 the counter is over 300, which triggers a full refresh and a reset to 1, so full
        // refreshes repeat every 305 calls.
        if (inc_timeInterval % 5 != 0) {
            inc_timeInterval++;
            return;
        }

        if (inc_timeInterval > 300 || inc_timeInterval == 0) {
            this.mergeMemoryInfo(true);
            inc_timeInterval = 1;
            return;
        }

        this.mergeMemoryInfo(false);
        inc_timeInterval++;
    }

    public int getAverageRate() {
        // Elapsed whole seconds plus one keeps the divisor at least 1; for example, a total of 300
        // after 5000 ms gives 300 / 6 = 50.
        int timeInterval = (int) ((System.currentTimeMillis() - mMonitorStartTime) / 1000) + 1;
        return Math.round(mTotalRate / timeInterval);
    }

    private float getCPUData() {
        float cpuRate = 0;

        String[] cpuInfos;
        try {
            if (null == mAppStatFile) {
                // The file is opened once and kept open; later calls seek back to the start to
                // reread its single line.
                mAppStatFile = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");

            } else {
                mAppStatFile.seek(0);
            }
            cpuInfos = mAppStatFile.readLine().split(" ");
            // Indexes 13 and 14 of the space-split line are the utime and stime fields of
            // /proc/<pid>/stat, both counted in clock ticks.
            long appCpuTime = Long.parseLong(cpuInfos[13])
                    + Long.parseLong(cpuInfos[14]);

            // The first sample only stores a baseline and reports 0.
            if (mLastAppCpuTime == null) {
                mLastAppCpuTime = appCpuTime;
                mLastCpuGetTime = (new Date()).getTime();
                return cpuRate;
            } else {
                long now = (new Date()).getTime();
                float time = now - mLastCpuGetTime;
                // Worked example: 50 ticks over 1000 ms gives 50 * 10 / 1000 * 100 = 50.
                cpuRate = (float) ((appCpuTime - mLastAppCpuTime) * 10.0F / time * 100.0);
                mLastCpuGetTime = now;
                mLastAppCpuTime = appCpuTime;
            }
        } catch (Exception e) {
            // If reading or parsing fails, the sample counts as 0 and the baselines stay as they
            // were.
            LogUtil.e(TAG, "getCPUData fail: " + e.toString());
        }
        return cpuRate;
    }

    private void mergeMemoryInfo(boolean isPssUpdate) {
        // On API 29 and above, a non-full update keeps the previous map and only replaces VmRSS.
        // Below that, or on a full refresh, the whole map is rebuilt by getMemoryInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isPssUpdate) {
        } else {
            this.currentMemInfo = getMemoryInfo();
        }
        try {
            long vmRSS = getAppTotalRSSMemory();
            // VmRSS comes in kB, so it is scaled to bytes to match the other entries.
            this.currentMemInfo.put("VmRSS", vmRSS * 1024);
        } catch (Throwable t) {

        }
    }

    /**
     * Builds a new map on each call: system totals in bytes from ActivityManager.MemoryInfo, and
     * this process's PSS values scaled from kB to bytes. The context is taken from FenveVio the
     * first time it is needed. Any failure returns the entries added before it.
     */
    public Map<String, Number> getMemoryInfo() {
        Map<String, Number> miRet = new HashMap<>();
        try {
            if (null == mContext) {
                mContext = FenveVio.getInstance().getCtx();
            }
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);

            //设备可用内存(单位byte)
            long total_sys_mem = outInfo.totalMem;
            long free_sys_mem = outInfo.availMem;
            long av_threshold = outInfo.threshold;
            int av_lowMem = outInfo.lowMemory ? 1 : 0;

            miRet.put("total", total_sys_mem);
            miRet.put("free", free_sys_mem);
            miRet.put("threshold", av_threshold);
            miRet.put("isLowMemory", av_lowMem);

            //这个方法是返回了对应进程的内存信息信息
            Debug.MemoryInfo[] processMemInfo = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            if (processMemInfo.length > 0) {
                Debug.MemoryInfo info = processMemInfo[0];
                long app_dalvik_pss = info.dalvikPss * 1024;
                long app_total_pss = info.getTotalPss() * 1024;
                miRet.put("dalvikPSS", app_dalvik_pss);
                miRet.put("appPSS", app_total_pss);
                String java_heap = info.getMemoryStat("summary.java-heap");
                try {
                    // A missing or non-numeric java-heap stat throws NumberFormatException; only
                    // the javaHeap key is then left out.
                    miRet.put("javaHeap", Long.parseLong(java_heap) * 1024);
                } catch (NumberFormatException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
            return miRet;
        } catch (Throwable t) {
        }
        return miRet;
    }

    /**
     * 获取应用程序得到的内存（VmRSS）。
     *
     * @return 单位KB
     */
    public long getAppTotalRSSMemory() {
        String str = "";
        long rssM = 0;
        try {
            BufferedReader localBufferedReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(new File("/proc/self/status")), "UTF-8"));
            //一行一行地进行读取
            while ((str = localBufferedReader.readLine()) != null) {
                String[] arrayOfString = str.split(":");
                if (arrayOfString.length < 2) {
                    continue;
                }
                String key = arrayOfString[0];
                if (key.equals("VmRSS")) {
                    String value = arrayOfString[1];
                    Pattern pattern = Pattern.compile("[^0-9]");
                    Matcher matcher = pattern.matcher(value);
                    // Keeps only the digits, so "   12345 kB" becomes "12345".
                    String strValue = matcher.replaceAll("");
                    strValue = strValue.trim();
                    rssM = Long.parseLong(strValue);
                    break;
                }
            }
            localBufferedReader.close();
        } catch (Exception e) {
            // Returns 0 if the file cannot be read or the value does not parse.
            return 0;
        }
        return rssM;
    }
}

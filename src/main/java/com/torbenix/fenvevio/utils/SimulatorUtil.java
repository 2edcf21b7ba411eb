/*
 * Decides whether the app runs on an emulator. A value set through setSimulatorFlag, or from JSON
 * through setSimulatorFlagByLua, overrides detection. Otherwise isSimulator asks the native
 * distinguishEmu function, which is skipped on Android 12 and above, and then scans for listed
 * launcher package names through DeviceInfoUtil. The native library is loaded in a static
 * initializer and a load failure is only logged. A later native call would then throw
 * UnsatisfiedLinkError, which isSimulator catches and turns into false.
 */
package com.torbenix.fenvevio.utils;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.torbenix.fenvevio.FenveVio;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONObject;

public class SimulatorUtil {
    private static final String TAG = "SimulatorUtil";

    private static final String[] PKG_NAMES = new String[] {
            "com.mumu.launcher",
            "com.blue.huang17.launcher",
            "cn.itools.vm.launcher",
            "com.bignox.launcher",
            "com.windroy.launcher",
            "com.microvirt.launcher",
            "com.microvirt.launcher2",
            "com.vphone.launcher",
            "com.bluestacks.home",
            "com.android.flysilkworm",
    };

    /**
     * Null means no override has been set. setSimulatorFlag takes a primitive boolean, so once set
     * the override cannot be returned to null.
     */
    private static Boolean isSimulatorFlag;

    static {
        try {
            System.loadLibrary("check_simu");
        } catch(Throwable t) {
            LogUtil.e(TAG, "load library check_match failed!");
        }
    }

    /**
     * 设置模拟器标记
     */
    public static void setSimulatorFlagByLua(JSONObject jsonParam) {
        // A missing key reads as false. That still sets the override and turns off automatic
        // detection.
        Boolean isSimulator = jsonParam.optBoolean("is_simulator", false);
        LogUtil.i(TAG, "setSimulatorFlagByLua: " + isSimulator);

        setSimulatorFlag(isSimulator);
    }

    /**
     * 是否模拟器（通过C + Java 代码）
     * value: true，是模拟器
     * value: false，不是模拟器
     */
    public static JSONObject isSimulatorByCNative() {
        // Skips both the override and the package scan and reports only the native result, as
        // {"value": true} or {"value": false}.
        Boolean isSimulator = detectSimulatorByCNative();
        LogUtil.i(TAG, "isSimulatorByCNative: " + isSimulator);
        JSONObject result = new JSONObject();

        try {
            result.put("value", isSimulator);
        } catch (Exception e) {
            LogUtil.e(TAG, "isSimulatorByNative failed:" + e.getMessage());
        }

        return result;
    }

    public static void setSimulatorFlag(boolean isSimulator) {
        isSimulatorFlag = isSimulator;
    }

    /**
     * 是否模拟器（直接用C + Java 检测）
     */
    public static boolean isSimulator() {
        try {
            // lua设置的值优先
            if(isSimulatorFlag != null) {
                return  isSimulatorFlag;
            }

            // C加Java代码检测
            if (detectSimulatorByCNative() || detectSimulatorByInstalledApp()) {
                return true;
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage());
        }

        return false;
    }

    private static boolean detectSimulatorByCNative() {
        // Android 12 及以上不使用native检测
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return false;
        }

        // Only a native result of exactly 1 counts as an emulator.
        int result = distinguishEmu();
        return result == 1;
    }

    private static boolean detectSimulatorByInstalledApp() {
        // With no activity available, package detection reports false rather than guessing.
        Activity ctx = FenveVio.getInstance().getCtx();
        if(ctx == null) {
            return false;
        }

        // Returns true at the first listed package found installed.
        for(String pkg : PKG_NAMES) {
            if(DeviceInfoUtil.hasPkgInstalled(ctx, pkg)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when any network interface name contains "eth", ignoring case. A
     * SocketException gives false.
     */
    private boolean hasEthInterface() {
        Log.i(TAG, "begin");
        try {
            Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();
                Log.i(TAG, networkInterface.getName());
                if (networkInterface.getName().toLowerCase().contains("eth")) {
                    Log.e(TAG, "dadada");
                    return true;
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "Get e data error.");
        }
        return false;
    }

    // native function
    private static native int distinguishEmu();
}

/*
 * Wraps the system Vibrator for one-shot vibration, pattern vibration and a support check. The
 * service is fetched from FenveVio's context on first use and cached in the singleton. On Android
 * 8.0 (API 26) and above, calls go through VibrationEffect; earlier versions use the long-based
 * vibrate overloads.
 */
package com.torbenix.fenvevio.sensor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.androidcompact.EjoyActivityCompat;

import org.json.JSONObject;

public class EjoyVibratorManager {
    private static final String TAG = "EjoyVibratorManager";

    private static EjoyVibratorManager sInstance = null;
    private Vibrator vibrator;

    /**
     * Same double-checked lazy singleton as the shake manager.
     */
    static public EjoyVibratorManager getInstance() {
        if (sInstance == null) {
            synchronized (EjoyVibratorManager.class) {
                if (sInstance == null) {
                    sInstance = new EjoyVibratorManager();
                }
            }
        }
        return sInstance;
    }

    private EjoyVibratorManager() {
    }

    /**
     * Duration is in milliseconds and played at the device's default amplitude.
     */
    public void vibrate(long milliseconds) {
        if (vibrator == null) {
            vibrator = (Vibrator) FenveVio.getInstance().getCtx().getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //适配 8.0
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Following Android's waveform rules, the pattern alternates off and on durations starting
     * with a delay, and repeat is the index to loop from or -1 to play once.
     */
    public void vibrate(long[] pattern, int repeat) {
        if (vibrator == null) {
            vibrator = (Vibrator) FenveVio.getInstance().getCtx().getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //适配 8.0之后

            //创建出VibrationEffect对象
            VibrationEffect vibe = VibrationEffect.createWaveform(pattern, repeat);
            //调用vibrate(VibrationEffect vibe) 方法
            vibrator.vibrate(vibe);
        } else {
            vibrator.vibrate(pattern, repeat);
        }
    }

    /**
     * Reads "time" in milliseconds; if it is missing, zero or negative, nothing vibrates. For
     * example, {"time":200} vibrates for 200 ms.
     */
    public void vibrate(JSONObject params) {
        long time = params.optLong("time", 0);
        if (time <= 0) {
            return;
        }
        vibrate(time);
    }

    public JSONObject support() {

        // 判断是否支持震动, 虽然一些平板没有震动
        JSONObject jobj = new JSONObject();
        try {
            if (vibrator == null)
                vibrator = (Vibrator) FenveVio.getInstance().getCtx().getSystemService(Context.VIBRATOR_SERVICE);

            boolean support = false;
            // Support requires both vibrator hardware and a granted VIBRATE permission.
            if (vibrator != null) {
                boolean hasVibrator = vibrator.hasVibrator();
                int hasPermission = EjoyActivityCompat.checkSelfPermission(FenveVio.getInstance().getCtx(), Manifest.permission.VIBRATE);
                support = hasPermission == PackageManager.PERMISSION_GRANTED && hasVibrator;
            }

            // Stored as the string "true" or "false", not as a boolean. If an exception occurs
            // before this line, the returned object is left empty.
            jobj.put("value", String.valueOf(support));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jobj;

    }
}

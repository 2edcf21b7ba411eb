package com.torbenix.fenvevio.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gyroscope statistics for Lua (SYSINFO_GYROSCOPE_STATIS_FUNC). params.action:
 * "start" clears the statistics and samples the gyroscope, "stop" ends sampling, "get" (the
 * default) only reads. Each call answers {support, running, count, duration_ms, avg_x, avg_y,
 * avg_z, max}: the sample count, the sampling time, the mean absolute angular speed per axis and
 * the largest angular speed (rad/s). Sampling pauses with the activity.
 */
public class EjoyGyroscopeManager implements SensorEventListener {
    private static final String TAG = "EjoyGyroscopeManager";
    private static EjoyGyroscopeManager sInstance = null;

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private boolean mRunning = false;
    private boolean mResumed = true;
    private long mCount;
    private double mSumX;
    private double mSumY;
    private double mSumZ;
    private double mMax;
    private long mDuration;
    private long mListenStart;

    static public EjoyGyroscopeManager getInstance() {
        if (sInstance == null) {
            synchronized (EjoyGyroscopeManager.class) {
                if (sInstance == null) {
                    sInstance = new EjoyGyroscopeManager();
                }
            }
        }
        return sInstance;
    }

    private EjoyGyroscopeManager() {
    }

    public void init(Activity act) {
        if (act != null) {
            unregister();
            mSensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager != null ? mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) : null;
            mRunning = false;
        }
    }

    public JSONObject isSupport() {
        JSONObject json = new JSONObject();
        try {
            json.put("support", mSensor != null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void onResume() {
        mResumed = true;
        if (mRunning) {
            register();
        }
    }

    public void onPause() {
        mResumed = false;
        unregister();
    }

    public synchronized JSONObject gyroStatisFuncHandler(JSONObject params) {
        String action = params != null ? params.optString("action", "get") : "get";
        LogUtil.i(TAG, "gyroStatisFuncHandler action >> " + action);
        if ("start".equals(action) && mSensor != null) {
            unregister();
            mCount = 0;
            mSumX = mSumY = mSumZ = mMax = 0;
            mDuration = 0;
            mRunning = true;
            if (mResumed) {
                register();
            }
        } else if ("stop".equals(action)) {
            unregister();
            mRunning = false;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("support", mSensor != null);
            json.put("running", mRunning);
            json.put("count", mCount);
            json.put("duration_ms", mDuration + (mListenStart > 0 ? SystemClock.elapsedRealtime() - mListenStart : 0));
            json.put("avg_x", mCount > 0 ? mSumX / mCount : 0);
            json.put("avg_y", mCount > 0 ? mSumY / mCount : 0);
            json.put("avg_z", mCount > 0 ? mSumZ / mCount : 0);
            json.put("max", mMax);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void register() {
        if (mSensorManager != null && mSensor != null && mListenStart == 0) {
            mListenStart = SystemClock.elapsedRealtime();
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void unregister() {
        if (mSensorManager != null && mListenStart > 0) {
            mSensorManager.unregisterListener(this);
            mDuration += SystemClock.elapsedRealtime() - mListenStart;
            mListenStart = 0;
        }
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        mCount++;
        mSumX += Math.abs(x);
        mSumY += Math.abs(y);
        mSumZ += Math.abs(z);
        mMax = Math.max(mMax, Math.sqrt(x * x + y * y + z * z));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

/*
 * Detects shakes with the accelerometer and reports when a shake begins and ends as SHAKE_EVENT
 * callbacks to Lua through FenveVio. startMotionShake checks for an accelerometer and unregisters
 * any earlier listener. It then applies an optional interval, lazily builds the shared handler,
 * end-check runnable and default callback, and registers this object for sensor events.
 * onSensorChanged starts a shake on a strong reading and schedules the end check on the main
 * looper; further strong readings within the interval push that check back. onPause always
 * unregisters, and onResume registers again only while listening is flagged on.
 */
package com.torbenix.fenvevio.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.utils.JsonUtil;
import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇检测
 */
public class EjoyShakeManager implements SensorEventListener {
    private static final String TAG = "EjoySensorManager";
    private static final String SHAKE_EVENT = "SHAKE_EVENT";
    private static final String SHAKE_EVENT_BEGIN = "SHAKE_BEGIN";
    private static final String SHAKE_EVENT_END = "SHAKE_END";

    private static EjoyShakeManager sInstance = null;
    private SensorManager mSensorManager;
    /**
     * Compared with each raw accelerometer axis, which Android reports in m/s² including gravity;
     * only a positive value above 17 counts, so a reading of -20 on an axis never triggers.
     */
    private static final int SHAKE_THRESHOLD = 17;//晃动的马力
    /**
     * Serves both as the delay before checkRunnable ends a shake and as the largest gap between
     * strong readings that still extends it; only positive values from setTimeThreshold replace
     * it.
     */
    private int mTimeThreshold = 300;//间隔检测时间ms，实际定时器300ms起一次，如果摇一摇时间间距>300，有可能性不触发摇动回调
    private ShakeCallback mCallback;//回调监听

    /**
     * Set by the first strong reading and cleared only by checkRunnable, so shakeBegan fires once
     * per shake.
     */
    private boolean isShaking = false;
    private long lastShakeTimestamp = 0;
    private Handler mainHandler;
    private Runnable checkRunnable = null;//停止检测
    private ShakeCallback defaultShakeCallback;//默认摇动回调
    /**
     * True from a successful startMotionShake until stopMotionShake; onResume reads it to decide
     * whether to register again.
     */
    private boolean onShakingListening = false;

    /**
     * Creates the shared instance on first use, rechecking under the class lock so that concurrent
     * first calls build only one.
     */
    static public EjoyShakeManager getInstance() {
        if (sInstance == null) {
            synchronized (EjoyShakeManager.class) {
                if (sInstance == null) {
                    sInstance = new EjoyShakeManager();
                }
            }
        }
        return sInstance;
    }

    private EjoyShakeManager() {
    }

    /**
     * Each piece is built only when still null, so repeated starts reuse the same checkRunnable
     * object, which removeCallbacks needs to find the pending post.
     */
    private void init(Activity act) {
        if (mSensorManager == null) {
            if (act != null) {
                mSensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
            }
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (checkRunnable == null) {
            checkRunnable = new Runnable() {
                @Override
                public void run() {
                    // If stopMotionShake has already cleared mCallback, the shake still ends here
                    // but no end event is sent.
                    if (isShaking) {
                        //摇动在停
                        isShaking = false;
                        if (mCallback != null) {
                            mCallback.shakeEnd();
                        }
                    }
                }
            };
        }

        if (defaultShakeCallback == null) {
            // Keeps the base-class logging through super, then forwards the event name to Lua.
            defaultShakeCallback = new ShakeCallback() {
                @Override
                public void shakeBegan() {
                    super.shakeBegan();
                    onLuaCallback(SHAKE_EVENT_BEGIN);
                }

                @Override
                public void shakeEnd() {
                    super.shakeEnd();
                    onLuaCallback(SHAKE_EVENT_END);
                }
            };
        }
    }

    /**
     * 是否支持摇动
     *
     * @return 是否有加速度传感器
     */
    public boolean isSupport(Activity act) {
        // The manager fetched here is cached, so init later reuses it instead of fetching it
        // again.
        if (mSensorManager == null) {
            if (act != null) {
                mSensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
            }
        }

        //获得传感器管理器
        if (mSensorManager != null) {
            //获得加速度传感器
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            //if null
            if (sensor == null) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public JSONObject checkSupportShake(Activity act) {
        boolean support = isSupport(act);
        JSONObject json = new JSONObject();
        try {
            json.put("support", support);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setTimeThreshold(JSONObject params) {
        // The local shadows the field; a missing or non-numeric "value" falls back to the current
        // field, so nothing changes. For example, {"value":500} sets 500, while {"value":0} keeps
        // the old interval.
        int mTimeThreshold = params.optInt("value", this.mTimeThreshold);
        if (mTimeThreshold > 0) {
            LogUtil.i(TAG, "update threshold >> " + mTimeThreshold);
            this.mTimeThreshold = mTimeThreshold;
        }
    }

    /**
     * 开始检测
     *
     * @param act
     */
    public void startMotionShake(Activity act, JSONObject param) {

        // Without an accelerometer, the method returns before stopping or registering anything,
        // and the listening flag stays as it was.
        if (!this.isSupport(act)) {
            LogUtil.e(TAG, "do not support shake");
            return;
        }

        // 停一次
        stopMotionShake();

        // The interval is applied before registration, so the first readings already use it.
        setTimeThreshold(param);
        init(act);
        // Must follow stopMotionShake, which nulls mCallback.
        mCallback = defaultShakeCallback;
        if (mSensorManager != null) {
            //获得加速度传感器
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            if (sensor != null) {
                //注册监听
                mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
        // Set after registration so that a later onResume registers the listener again.
        onShakingListening = true;
    }

    /**
     * 停止检测
     */
    public void stopMotionShake() {
        // Unregistering does not cancel a pending checkRunnable, which can still clear isShaking
        // afterwards.
        onShakingListening = false;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }

        if (mCallback != null) {
            mCallback = null;
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        //获取传感器的类型
        int sensorType = event.sensor.getType();
        //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // Errors such as a short values array are logged instead of being thrown back to the
            // sensor framework.
            try {
                float[] values = event.values;
                float x = values[0];
                float y = values[1];
                float z = values[2];

                //发现晃动
                //任一轴加速度大于SHAKE_THRESHOLD时
                if ((x > SHAKE_THRESHOLD) || (y > SHAKE_THRESHOLD) || (z > SHAKE_THRESHOLD)) {
                    long currentTimeStamp = System.currentTimeMillis();
                    // With mTimeThreshold 300 and strong readings at 0, 200 and 450 ms, the first
                    // begins the shake and schedules the end at 300. The gap of 200 moves it to
                    // 500, and the gap of 250 moves it to 750.
                    if (!isShaking) {
                        isShaking = true;
                        if (mCallback != null) {
                            mCallback.shakeBegan();
                        }
                        mainHandler.postDelayed(checkRunnable, mTimeThreshold);

                    } else {
                        //是否还在晃动
                        if ((currentTimeStamp - lastShakeTimestamp) < mTimeThreshold) {
                            //晃动在继续，重新延迟 mTimeThreshold ms检测
                            mainHandler.removeCallbacks(checkRunnable);
                            mainHandler.postDelayed(checkRunnable, mTimeThreshold);
                        }
                    }
                    // Updated on every strong reading, including the first, so each gap is
                    // measured between consecutive strong readings.
                    lastShakeTimestamp = currentTimeStamp;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "onSensorChanged handle error");
                LogUtil.e(TAG, e.getMessage());
            }

        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The base implementation only logs; overrides call super to keep that logging.
     */
    static public class ShakeCallback {
        public void shakeBegan() {
            LogUtil.i(TAG, "shake begin");
        }

        public void shakeEnd() {
            LogUtil.i(TAG, "shake end");
        }
    }

    public void onResume() {
        if (onShakingListening) {
            //获得传感器管理器
            if (mSensorManager != null) {
                //获得加速度传感器
                Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

                if (sensor != null) {
                    //注册监听
                    mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
                }
            }
        }

    }

    /**
     * Leaves onShakingListening untouched so that onResume can restore listening after a pause.
     */
    public void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * Builds {"succ":true,"event":type} and passes it to FenveVio's onLuaCallback under
     * SHAKE_EVENT, with 0 and null as the other arguments.
     */
    private static void onLuaCallback(String type) {

        JSONObject jobj = new JSONObject();

        JsonUtil.pubObject(jobj, "succ", true);
        JsonUtil.pubObject(jobj, "event", type);

        FenveVio.getInstance().onLuaCallback(SHAKE_EVENT, 0, jobj, null);
    }
}

/*
 * Watches the hinge angle sensor on Android 11 (API R) and later, turns each reading into one of
 * the WindowFoldState posture codes, and calls Callback only when that code changes. The
 * constructor registers at once through startMonitor; stopMonitor unregisters and clears the
 * sensor fields so a later startMonitor can register again. mState and mAngle keep the latest
 * posture and raw angle for the getters and are written from onSensorChanged. Below API R nothing
 * registers, so getDeviceState stays POSTURE_UNKNOWN, getFoldAngle stays -1 and isSensorWakeup
 * returns false.
 */
package com.torbenix.fenvevio.foldable;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.torbenix.fenvevio.utils.LogUtil;

//折叠屏设备状态监听类，通过SensorManager获取铰链角度传感器数据，基于Android 11版本以上实现。
public class WindowFoldStateMonitor implements SensorEventListener {

    private final String TAG = "WindowFoldStateMonitor";

    public static final String KEY_FOLD_STATE = "fold_state";
    public static final String KEY_FOLD_ANGLE = "fold_angle";

    public interface Callback {
        void onStateChanged(int state, float angle);
    }

    public class WindowFoldState {
        public static final int POSTURE_UNKNOWN = 0;    //未知状态（传感器未就绪或角度超出范围）
        public static final int POSTURE_CLOSED = 1;     //闭合状态
        public static final int POSTURE_HALF_OPENED = 2;//半开启状态（包含从半开始启到完全开启的状态）
        public static final int POSTURE_OPENED = 3;     //完全开启到完全接近
        public static final int POSTURE_FLIPPED = 4;    //完全接近到完全翻转状态
    }

    private Context mCtx;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private Callback mCallback;

    /**
     * Starts at POSTURE_UNKNOWN (0), so a first reading that also maps to unknown sends no
     * callback.
     */
    private int mState = 0;
    /**
     * Stays -1 until the first sensor event arrives; stopMonitor does not reset it.
     */
    private float mAngle = -1;

    public WindowFoldStateMonitor(Activity context, Callback callback) {
        mCtx = context;
        mCallback = callback;
        startMonitor();
    }

    public void startMonitor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Once both fields are set this is a no-op, so repeat calls do not register twice;
            // they are assigned only after registerListener succeeds, so any failure leaves them
            // null and a later call tries again.
            if (mSensorManager == null || mSensor == null) {

                SensorManager sensorManager = null;

                try {
                    sensorManager = (SensorManager) mCtx.getSystemService(Context.SENSOR_SERVICE);

                    if (sensorManager == null) {
                        LogUtil.e(TAG, "failed to start monitor : sensor manager is null");
                        return;
                    }

                    Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE);
                    if (sensor == null) {
                        LogUtil.e(TAG, "failed to start monitor : hinge angle sensor is null");
                        return;
                    }

                    if (!sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                        LogUtil.e(TAG, "failed to start monitor : register listener failed");
                        return;
                    }

                    mSensorManager = sensorManager;
                    mSensor = sensor;

                } catch (Exception e) {
                    LogUtil.e(TAG, "failed to start monitor : " + e);
                    // Undoes a registration that may have succeeded before the exception, so the
                    // listener is not left attached while the fields say nothing is registered.
                    try {
                        if (sensorManager != null) {
                            sensorManager.unregisterListener(this);
                        }
                    } catch (Throwable throwable) {
                    }
                }
            }
        }
    }

    public void stopMonitor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        mSensorManager = null;
        mSensor = null;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // values[0] is the hinge angle in degrees.
        float angle = sensorEvent.values[0];
        mAngle = angle;

        // Ranges are half-open: 44.9 is closed, 45 and 169.9 are half opened, 170 is opened, 180
        // is flipped, and negatives or 330 and above fall to unknown.
        if (angle >= 0 && angle < 45) {
            //state : close
            onStateChanged(WindowFoldState.POSTURE_CLOSED);
        } else if (angle >= 45 && angle < 170) {
            //state : half opened
            onStateChanged(WindowFoldState.POSTURE_HALF_OPENED);
        } else if (angle >= 170 && angle < 180) {
            //state : opened
            onStateChanged(WindowFoldState.POSTURE_OPENED);
        } else if (angle >= 180 && angle < 330) {
            //state : flipped
            onStateChanged(WindowFoldState.POSTURE_FLIPPED);
        } else {
            //state : unknown
            onStateChanged(WindowFoldState.POSTURE_UNKNOWN);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Stores the posture and notifies only on a change, passing mAngle from the same event; moves
     * inside one range, such as 60 to 120 degrees, update mAngle but send no callback.
     */
    private void onStateChanged(int state) {
        if (mState != state) {
            mState = state;
            if (mCallback != null) {
                mCallback.onStateChanged(mState, mAngle);
            }
        }
    }

    public int getDeviceState() {
        return mState;
    }

    public float getFoldAngle() {
        return mAngle;
    }

    public boolean isSensorWakeup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (mSensor != null) {
                return mSensor.isWakeUpSensor();
            }
        }
        return false;
    }
}

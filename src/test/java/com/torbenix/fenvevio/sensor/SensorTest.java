package com.torbenix.fenvevio.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** VIBRATE and the gyroscope statistics (SYSINFO_GYROSCOPE_*), sampling paused with the activity. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    @Test
    public void vibrateRunsForTheGivenTime() throws Exception {
        TestSdk.start();
        LuaCall.sync_call("VIBRATE", "{\"time\":120}", null);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void vibrateWithoutTimeDoesNothing() throws Exception {
        TestSdk.start();
        LuaCall.sync_call("VIBRATE", "{}", null);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void gyroscopeStatisticsCountOnlyWhileResumed() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        ShadowSensorManager shadowSm = shadowOf(sm);
        shadowSm.addSensor(gyro);
        TestSdk.start();
        EjoyGyroscopeManager.getInstance().init(TestSdk.activity); // as FenveVio.onCreate does
        assertTrue(new JSONObject(LuaCall.sync_call("SYSINFO_GYROSCOPE_SUPPORT", "{}", null)).getBoolean("support"));

        LuaCall.sync_call("SYSINFO_GYROSCOPE_STATIS_FUNC", "{\"action\":\"start\"}", null);
        assertTrue(shadowSm.hasListener(EjoyGyroscopeManager.getInstance()));
        shadowSm.sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(gyro, new float[]{0.5f, -1f, 2f}).build());
        FenveVio.getInstance().onPause(TestSdk.activity);
        assertFalse(shadowSm.hasListener(EjoyGyroscopeManager.getInstance()));
        JSONObject stats = new JSONObject(LuaCall.sync_call("SYSINFO_GYROSCOPE_STATIS_FUNC", "{\"action\":\"stop\"}", null));
        assertEquals(1, stats.getInt("count"));
        assertFalse(stats.getBoolean("running"));
    }
}

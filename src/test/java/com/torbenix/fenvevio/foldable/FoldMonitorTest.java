package com.torbenix.fenvevio.foldable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.torbenix.fenvevio.TestSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The fold monitor that the SDK start sets up: a hinge angle reading reaches Lua as APP_EVENT 3. */
@RunWith(RobolectricTestRunner.class)
public class FoldMonitorTest {

    @Test
    public void hingeAngleReachesLuaAsConfigurationChange() throws Exception {
        TestSdk.prepare();
        ShadowSensorManager sensors = shadowOf((SensorManager) TestSdk.activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor hinge = ShadowSensor.newInstance(Sensor.TYPE_HINGE_ANGLE);
        sensors.addSensor(hinge);
        TestSdk.vm.setReply("native.core.init", "init", "2", "[true]");
        TestSdk.init();
        TestSdk.awaitEvent("initSuccess");

        SensorEvent event = SensorEventBuilder.newBuilder(hinge, new float[]{100f}).build();
        sensors.sendSensorEventToListeners(event);
        JSONObject conf = TestSdk.awaitCallback("APP_EVENT", 3);
        assertEquals(WindowFoldStateMonitor.WindowFoldState.POSTURE_HALF_OPENED, conf.getInt("fold_state"));
        assertEquals(100.0, conf.getDouble("fold_angle"), 0.01);
    }
}

package com.torbenix.fenvevio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** ADD/REMOVE_LOCAL_NOTIFICATION: the alarm, the receiver's notification and its Lua event. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private Context app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        TestSdk.start();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void scheduledAlarmPostsNotificationAndTellsLua() throws Exception {
        String res = LuaCall.sync_call("ADD_LOCAL_NOTIFICATION", "{\"title\":\"Hi\",\"content\":\"C\",\"ext\":{\"k\":1},"
                + "\"calendar\":{\"mode\":\"delay\",\"hour\":1},\"config\":{\"notify_id\":77}}", null);
        assertEquals(77, new JSONObject(res).getInt("notify_id"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(delay > 3500 * 1000L && delay <= 3600 * 1000L);

        LocalNotificationManager.onPause();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new LocalNotificationReceiver().onReceive(app, fired);
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(77);
        assertEquals("Hi", shadowOf(posted).getContentTitle().toString());

        LuaCall.invoke("LOCAL_NOTIFICATION_INIT", "{}", null);
        JSONObject event = TestSdk.awaitCallback("CALLBACK_LOCAL_NOTIFICATION", 0);
        assertEquals("EVT_ON_LOCAL_NOTIFICATION", event.getString("event"));
        assertEquals(1, event.getJSONObject("value").getJSONObject("ext").getInt("k"));
    }

    @Test
    public void eachNotificationOpensTheAppWithItsOwnExtras() throws Exception {
        LocalNotificationManager.onPause();
        new LocalNotificationReceiver().onReceive(app, new Intent().putExtra("title", "First").putExtra("notify_id", 81));
        new LocalNotificationReceiver().onReceive(app, new Intent().putExtra("title", "Second").putExtra("notify_id", 82));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification first = shadowOf(nm).getNotification(81);
        assertEquals("First", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("title"));
    }

    @Test
    public void removeCancelsAnUpdateableAlarm() throws Exception {
        LuaCall.sync_call("ADD_LOCAL_NOTIFICATION", "{\"title\":\"A\",\"content\":\"B\",\"calendar\":{\"minute\":5},\"config\":{\"notify_id\":78}}", null);
        assertEquals(1, alarms.getScheduledAlarms().size());
        LuaCall.invoke("REMOVE_LOCAL_NOTIFICATION", "{\"notify_id\":78}", null);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void notificationWithoutExtIsStillDelivered() throws Exception {
        LuaCall.sync_call("ADD_LOCAL_NOTIFICATION", "{\"title\":\"NoExt\",\"content\":\"B\",\"calendar\":{\"second\":1},\"config\":{\"notify_id\":79}}", null);
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        LocalNotificationManager.onResume();
        new LocalNotificationReceiver().onReceive(app, fired);
        LuaCall.invoke("LOCAL_NOTIFICATION_INIT", "{}", null);
        JSONObject event = TestSdk.awaitCallback("CALLBACK_LOCAL_NOTIFICATION", 0);
        assertEquals("EVT_ON_LOCAL_NOTIFICATION_RECEIVE_INAPP", event.getString("event"));
        assertEquals(0, event.getJSONObject("value").getJSONObject("ext").length());
    }
}

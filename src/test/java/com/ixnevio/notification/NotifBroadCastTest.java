package com.ixnevio.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Local notifications: the alarm broadcast reaches the manifest receiver, and Unity's static call. */
@RunWith(RobolectricTestRunner.class)
public class NotifBroadCastTest {

    @Test
    public void alarmBroadcastPostsNotificationAndBootDoesNot() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());

        // the app is in the background, its task still in recents
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(proc));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, NotifBroadCast.PATH_ACTIVITY);
        shadowOf(am).setTasks(Collections.singletonList(task));
        Intent alarm = new Intent("com.ixnevio.notification").setPackage(app.getPackageName());
        alarm.putExtra("title", "Raid");
        alarm.putExtra("content", "The raid starts now");
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Raid", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The raid starts now", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void unityNotificationReplacesTheLastOne() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtl.SendNotification(app, "first", 1);
        NotificationUtl.SendNotification(app, "second", 2);
        assertEquals(1, shadowOf(nm).size());
        assertEquals("second", shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
    }
}

/*
 * Turns a custom "com.ixnevio.notification" broadcast into a system notification that opens the
 * game center activity, unless this app's process is already in the foreground. onReceive routes
 * by action, asks isTopActivity whether to skip, then calls sendNotification and removes the
 * stored entry for the title. setAlarmTime and putAlarmM work the other way round: they read
 * stored time-to-text pairs and either post at once or register a daily AlarmManager alarm that
 * broadcasts that same action back. The static alarmRequestCode is shared by every alarm this
 * class registers in the process.
 */
package com.ixnevio.notification;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixnevio.gamecenter.utl.ResourceUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotifBroadCast extends BroadcastReceiver {
    /**
     * Request code for the next alarm PendingIntent, starting at 1 and raised by one after each
     * alarm so getBroadcast does not match an earlier alarm's intent that carries other extras.
     * Being static, it goes back to 1 whenever the process restarts.
     */
    private static int alarmRequestCode = 1;
    public static final String PATH_ACTIVITY = "com.ixnevio.gamecenter.GameCenterActivity";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("acmegame", "onReceive");
        // The action picks the path: boot completion is only logged, the custom action may post a
        // notification, and any other action does nothing.
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d("acmegame", "NotifBroadCast ACTION_BOOT_COMPLETED");
            return;
        }
        if (action.equals("com.ixnevio.notification")) {

            Log.d("acmegame", "NotifBroadCast onReceive:" + intent.getStringExtra("title") + ":" + intent.getStringExtra("content"));
            // When the app is in front the receiver returns early, so no notification is shown and
            // the stored entry is kept.
            if (isTopActivity(context)) {
                Log.d("acmegame", "NotifBroadCast isTopActivity exit");
                return;
            }
            sendNotification(context, intent.getStringExtra("title"), intent.getStringExtra("content"));
            // Runs only after posting, with the same title extra that putAlarmM filled with the
            // app name.
            SharePreferenceUtl.removeKey(context, intent.getStringExtra("title"));
        }
    }

    //设置时间
    private void setAlarmTime(Context context) {
        // Each key is an epoch time in milliseconds kept as text, and each value is the
        // notification text; Long.valueOf throws NumberFormatException on a key that is not a
        // whole number.
        Map<String, String> map = SharePreferenceUtl.getKeyValues(context);
        Log.d("acmegame", "NotifBroadCast map:" + map);
        Set<String> list = map.keySet();
        for (String key : list) {
            Log.d("acmegame", "key:" + key);
            Log.d("acmegame", "content:" + map.get(key));
            putAlarmM(context, map.get(key), Long.valueOf(key));
        }
        Log.d("acmegame", "NotifBroadCast clear");
        // The store is cleared only after every entry has gone to putAlarmM, so a later call does
        // not register the same alarms again; the alarms already set stay with AlarmManager.
        SharePreferenceUtl.clear(context);
    }

    /**
     * Builds a notification with the platform builder and no channel, using default sound,
     * vibration and lights, auto-cancel and a group key. Each one is posted under an id taken from
     * the clock.
     */
    private void sendNotification_old(Context context, String title, String content) {
        Log.d("acmegame", "robin");
        Intent intent = new Intent();
        final String packageName = context.getPackageName();
        intent.setComponent(new ComponentName(packageName, PATH_ACTIVITY));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Log.d("acmegame", "NotifBroadCast sendNotification:" + title + ":" + content);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setContentIntent(contentIntent);
        builder.setDefaults(Notification.DEFAULT_ALL);//设置使用默认声音等。
        builder.setSmallIcon(ResourceUtils.getDrawableId(context, "push_icon"));
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceUtils.getDrawableId(context, "push_icon2")));//设置大图标Bitmap。
        builder.setGroup("sgz2017");
        Notification notification = builder.build();
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d("acmegame", "robinfausd");
        // 以当前时间作为ID，避免覆盖之前的Notification
        mNotifyMgr.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * 注册闹钟广播
     */
    private void putAlarmM(Context context, String content, long time) {
        Log.d("acmegame", "NotifBroadCast putAlarmM:" + content + " " + time);
        // A time already in the past is posted right away with the app name as title. For example,
        // a stored time one minute ago shows now, while one an hour ahead goes to the else branch.
        if (System.currentTimeMillis() > time) {
            Log.d("acmegame", "System.currentTimeMillis() > time");
            Log.d("acmegame", "R.string.acmegame_app_name:" + context.getString(ResourceUtils.getStringId(context, "app_name")));
            sendNotification(context, context.getString(ResourceUtils.getStringId(context, "app_name")), content);
        } else {
            Log.d("acmegame", "AlarmManager am = (AlarmManager) context");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setAction("com.ixnevio.notification");
            // Setting the package makes the broadcast explicit, so only this app's receivers for
            // the action get it.
            intent.setPackage(context.getPackageName());
            // These extras are the ones onReceive reads back under the keys "title" and "content".
            intent.putExtra("title", context.getString(ResourceUtils.getStringId(context, "app_name")));
            intent.putExtra("content", content);
            PendingIntent pi = PendingIntent.getBroadcast(context, alarmRequestCode, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmRequestCode++;
            Log.d("acmegame", "am.set(AlarmManager.RTC_WAKEUP, time, pi);");
            // The interval is 24*60*60*1000 = 86,400,000 ms, one day. RTC_WAKEUP measures the
            // start against wall-clock time and wakes the device when it fires.
            am.setRepeating(AlarmManager.RTC_WAKEUP, time, 24 * 60 * 60 * 1000, pi);
        }
    }

    /**
     * 是否已启动该Activity
     */
    protected static boolean isTopActivity(Context context) {
        // Returns true only when this app is judged to be in the foreground, and false in every
        // other case, including when the process list is missing.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationInfo().packageName;
        // From Lollipop on, the importance of this app's own process is read instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Only this process's own entry counts; if its pid is missing from the list,
                    // the method falls through to false.
                    if (process.pid == android.os.Process.myPid()) {
                        return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
            return false;
        }
        // Before Lollipop the check compares this package with the package of the top activity in
        // the most recent task. An empty task list gives false.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager
                .getRunningTasks(1);
        if (tasks.size() > 0) {
            Log.d("acmegame", "--" + packageName + "-------------包名-----------" + tasks.get(0).topActivity.getPackageName());
            if (packageName.equals(tasks.get(0).topActivity
                    .getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every branch opens the activity through the same PendingIntent and posts under an id cut
     * from the current time, so notifications stack instead of replacing each other. From O it
     * uses a channel, from N a compat builder, and below N an inbox style with auto-cancel and
     * default sound, vibration and lights.
     */
    private void sendNotification(Context context, String title, String content) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        final String packageName = context.getPackageName();
        intent.setComponent(new ComponentName(packageName, PATH_ACTIVITY));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Log.d("acmegame", "NotifBroadCast sendNotification:" + title + ":" + content);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every call. Creating a channel whose id already exists
            // does not add a second one.
            String CHANNEL_ONE_ID = "10001";
            String CHANNEL_ONE_NAME = "My Notifications";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Channel description");
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ONE_ID);
            builder.setContentTitle(title).setContentText(content)
                    .setSmallIcon(ResourceUtils.getDrawableId(context, "push_icon"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceUtils.getDrawableId(context, "push_icon2")))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent);

            Notification notification = builder.build();
            // Casting the millisecond clock to int keeps only its low 32 bits, so the id can be
            // negative; two posts in the same millisecond would share an id.
            notificationManager.notify((int) System.currentTimeMillis(), notification);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title).setContentText(content)
                    .setSmallIcon(ResourceUtils.getDrawableId(context, "push_icon"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceUtils.getDrawableId(context, "push_icon2")))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent);

            Notification notification = builder.build();
            notificationManager.notify((int) System.currentTimeMillis(), notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title).setContentText(content)
                    .setSmallIcon(ResourceUtils.getDrawableId(context, "push_icon"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceUtils.getDrawableId(context, "push_icon2")));

            // The expanded view repeats the title as its heading, with the content as the only
            // line.
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(title).addLine(content);
            builder.setStyle(inboxStyle);

            builder.setAutoCancel(true)
                    .setContentIntent(contentIntent);
            builder.setDefaults(Notification.DEFAULT_ALL);
            Notification notification = builder.build();

            notificationManager.notify((int) System.currentTimeMillis(), notification);
        }
    }

}

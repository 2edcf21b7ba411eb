/*
 * Static helpers for game notifications: post one titled with the app name, tell whether the app's
 * process is in the foreground, and tell whether the user allows notifications. SendNotification
 * builds a notification that opens the game center activity. It uses a channel named after the app
 * from O onward and a compat builder below O, and both post under the fixed id 1. The three
 * methods share no state, so they can be called in any order.
 */
package com.ixnevio.notification;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixnevio.gamecenter.utl.ResourceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class NotificationUtl {
    public static final String PATH_ACTIVITY = "com.ixnevio.gamecenter.GameCenterActivity";

    /**
     * Because both branches notify with id 1, each call replaces the notification from the last
     * call instead of adding another. The id parameter does not affect this.
     */
    public static void SendNotification(Context context, String content, int id) {
        Log.d("JobInfo", "NotificationUtl sendNotification........................");

        Intent intent = new Intent();
        final String packageName = context.getPackageName();
        intent.setComponent(new ComponentName(packageName, PATH_ACTIVITY));
        // NEW_TASK is needed to start an activity from outside an activity. SINGLE_TOP and
        // REORDER_TO_FRONT bring a running instance forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // With request code 0 and an equal intent, this PendingIntent matches the one from earlier
        // calls.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name and its name is the app name. After the first
            // creation, the system keeps the existing channel's behaviour settings.
            String channelId = context.getPackageName();
            String channelName = context.getResources().getString(ResourceUtils.getStringId(context, "app_name"));
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("game notfication");
            channel.setBypassDnd(true);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(context, channelId)
                    .setSmallIcon(ResourceUtils.getDrawableId(context, "push_icon"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceUtils.getDrawableId(context, "push_icon2")))
                    .setContentTitle(context.getString(ResourceUtils.getStringId(context, "app_name")))
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .build();
            notificationManager.notify(1, notification);

        } else {
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(ResourceUtils.getDrawableId(context, "push_icon"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceUtils.getDrawableId(context, "push_icon2")))
                    .setContentTitle(context.getString(ResourceUtils.getStringId(context, "app_name")))
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{100, 200, 300, 400})
                    .setContentIntent(contentIntent)
                    .build();

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(1, notification);
        }
        Log.d("JobInfo", "NotificationUtl sendNotification ");
    }

    public static boolean IsTopActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matching processName to the package name counts only a process named after the
            // package, which is the app's default process.
            if (appProcess.processName.equals(packageName)) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.d("JobInfo", "--" + packageName + "-------------top activity package-----------" + appProcess.processName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * From N the platform answers directly. Below N the answer comes from the app-op check for
     * posting notifications, made for this app's uid and package.
     */
    public static boolean AreNotificationsEnabled(Context context) {
        NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            return notificationManager.areNotificationsEnabled();
        }else{
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String packageName =context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                // 通过反射调用隐藏的 checkOpNoThrow 检查通知权限
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                // The hidden method takes the op code, the uid and the package name, and returns a
                // mode rather than throwing.
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // OP_POST_NOTIFICATION is a static field, so the object passed to get is ignored.
                int value = (int)opPostNotificationValue.get(Integer.class);
                return ((int)checkOpNoThrowMethod.invoke(appOps,value,uid,packageName)==AppOpsManager.MODE_ALLOWED);
            }catch (Exception e){
                // Any failure of the reflective lookup or call counts as enabled, so callers go
                // ahead and post.
                return true;
            }
        }
    }
}

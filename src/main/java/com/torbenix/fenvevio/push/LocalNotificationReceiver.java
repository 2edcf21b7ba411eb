/*
 * A broadcast receiver that turns a local-notification intent into an SDK event and, in most
 * cases, a system notification. Each broadcast carries title, content, ext and a nonzero
 * notify_id. When LocalNotificationManager reports the app in the foreground and
 * notify_in_foreground is false, only an in-app event is sent and nothing is posted. Otherwise an
 * EVT_ON_LOCAL_NOTIFICATION event is sent and a notification is built through
 * EjoyNotificationCompat. It uses icons from app resources, a channel on Android 8 and later, and
 * a tap intent that relaunches the app with the same extras.
 */
package com.torbenix.fenvevio.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.torbenix.fenvevio.androidcompact.EjoyNotificationCompat;
import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String tag = "push LocalReceiver";

    /**
     * Default channel id and name, used when the intent has no android_channel_id or
     * android_channel_name extra.
     */
    private static final String CHANNEL_ID = "FENVEVIO_CHANNEL_1001";
    private static final String CHANNEL_NAME = "Game Push";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(tag, "onReceive notification, intent: " + intent.toString());

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String ext = intent.getStringExtra("ext");
        // A missing notify_id reads as 0, so it is handled like an explicit 0 and the broadcast is
        // dropped.
        int notifyId = intent.getIntExtra("notify_id", 0);

        if (notifyId == 0) {
            Log.e(tag, "error, notifyId is 0");
            return;
        }
        LogUtil.i(tag, "notifyId: " + notifyId);

        boolean isNotifyInForeground = intent.getBooleanExtra("notify_in_foreground", false);

        // Launch intent for the app's own package, carrying the payload and marked with
        // fenvevio_notify set to true.
        Intent myIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        myIntent.putExtra("title", title);
        myIntent.putExtra("content", content);
        myIntent.putExtra("ext", ext);
        myIntent.putExtra("fenvevio_notify", true);

        // In the foreground with notify_in_foreground false, the method returns early. In the
        // foreground with it true, and in the background, the normal event is sent and the
        // notification is posted.
        if (LocalNotificationManager.isForeground()) {
            if (!isNotifyInForeground) {
                onLocalNotificatonInApp(title, content, ext);
                return;
            }

            onLocalNotification(title, content, ext);
        } else {
            onLocalNotification(title, content, ext);
        }

        Object notificationBuilder = EjoyNotificationCompat.Builder(context);
        EjoyNotificationCompat.setContentTitle(notificationBuilder, title);
        EjoyNotificationCompat.setContentText(notificationBuilder, content);
        EjoyNotificationCompat.setAutoCancel(notificationBuilder, true);
        // The steps in this block are optional decoration. An exception skips the rest of them,
        // but the notification is still built and posted below with whatever was set.
        try {
            // Tries game_notification_smallicon first, then fenvevio_notification_smallicon.
            // getIdentifier returns 0 for an absent name, so if both are absent no small icon is
            // set.
            int gameSmallIconId = context.getResources().getIdentifier("game_notification_smallicon", "drawable", context.getPackageName());
            LogUtil.i(tag, "gameSmallIconId: " + gameSmallIconId);
            if (gameSmallIconId == 0) {
                gameSmallIconId = context.getResources().getIdentifier("fenvevio_notification_smallicon", "drawable", context.getPackageName());
            }

            if (gameSmallIconId != 0) {
                EjoyNotificationCompat.setSmallIcon(notificationBuilder, gameSmallIconId);
            }

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int appIconId = packageInfo.applicationInfo.icon;
            Drawable appIcon = context.getResources().getDrawable(appIconId);
            if (appIcon != null) {
                // The app icon drawable is drawn onto a bitmap because the large icon takes a
                // Bitmap. For example, a 192x192 icon becomes a 192x192 ARGB_8888 bitmap.
                Bitmap appIconBitmap = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(appIconBitmap);
                appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                appIcon.draw(canvas);
                EjoyNotificationCompat.setLargeIcon(notificationBuilder, appIconBitmap);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = CHANNEL_NAME;
                if (intent.hasExtra("android_channel_name")) {
                    channelName = intent.getStringExtra("android_channel_name");
                }

                String channelId = CHANNEL_ID;
                if (intent.hasExtra("android_channel_id")) {
                    channelId = intent.getStringExtra("android_channel_id");
                }
                LogUtil.i("channelId: " + channelId + " ,channelName: " + channelName);

                // Creating a channel whose id already exists does not reset its importance, so for
                // an existing channel only the name and description from the extras take effect.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setShowBadge(true);
                if (intent.hasExtra("android_channel_description")) {
                    notificationChannel.setDescription(intent.getStringExtra("android_channel_description"));
                }

                notificationManager.createNotificationChannel(notificationChannel);
                EjoyNotificationCompat.setChannelId(notificationBuilder, channelId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The notify id is the request code, so each notification id gets its own
        // PendingIntent, because extras alone do not make PendingIntents distinct. With
        // FLAG_UPDATE_CURRENT, a later notification with the same id updates the extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        EjoyNotificationCompat.setContentIntent(notificationBuilder, pendingIntent);
        notificationManager.notify(notifyId, EjoyNotificationCompat.build(notificationBuilder));
    }

    /**
     * Builds the title, content and ext payload for the in-app event, sent when the app is in the
     * foreground and the system notification is suppressed.
     */
    private void onLocalNotificatonInApp(String title, String content, String ext) {
        try {
            JSONObject data = new JSONObject();
            data.put("title", title);
            data.put("content", content);
            // A null ext is sent as an empty object; any other ext must be JSON object text,
            // otherwise the JSONException is caught and no event is sent.
            data.put("ext", new JSONObject(ext == null ? "{}" : ext));

            LocalNotificationManager.onEvent(
                    "EVT_ON_LOCAL_NOTIFICATION_RECEIVE_INAPP", data
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as the in-app variant, sent as EVT_ON_LOCAL_NOTIFICATION before a system
     * notification is posted. If ext is not JSON object text, the JSONException path skips the
     * event.
     */
    private void onLocalNotification(String title, String content, String ext) {
        try {
            JSONObject data = new JSONObject();
            data.put("title", title);
            data.put("content", content);
            data.put("ext", new JSONObject(ext == null ? "{}" : ext));

            LocalNotificationManager.onEvent(
                    "EVT_ON_LOCAL_NOTIFICATION", data
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

/*
 * A started service that keeps the app's progress notifications alive by moving itself into and
 * out of the foreground, driven by the action string of each start intent. Notifications are not
 * built here. The ACTION_CREATE_NOTI sender must first store one in
 * LocalNotificationManager.progressNotificationMaps under a positive task id, which the service
 * then reads, and other actions remove or clear entries in that shared map. Stop actions and
 * launcher task removal cancel all notifications and clear the map, and ACTION_STOP_SERVICE also
 * ends the SDK, finishes the activity and kills the process. Lua actions carried in the ext extra
 * are parsed and passed to a handler created once in onCreate.
 */
package com.torbenix.fenvevio.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.androidcompact.EjoyActivityCompat;
import com.torbenix.fenvevio.grant.GrantCallback;
import com.torbenix.fenvevio.grant.GrantDelegateV2;
import com.torbenix.fenvevio.grant.GrantManager;
import com.torbenix.fenvevio.utils.LogUtil;

import java.util.Set;

public class LocalNotificationProgressService extends Service {
    private static final String TAG = "LocalNotificationProgressService";

    /**
     * Public action names compared in onStartCommand; the other actions are matched there against
     * string literals.
     */
    public static String ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE";
    public static String ACTION_STOP_SERVICE_NOTIFICATION = "ACTION_STOP_SERVICE_NOTIFICATION";

    /**
     * Created in onCreate, so it exists before the first onStartCommand and lives as long as this
     * service instance.
     */
    private LocalNotificationLuaActionHandler mLuaActionHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mLuaActionHandler = new LocalNotificationLuaActionHandler();
    }

    /**
     * Full shutdown, called only for ACTION_STOP_SERVICE. It leaves the foreground, schedules the
     * stop, cancels every notification of the app and empties the shared map. It then finishes the
     * current activity with its task if one exists and calls exit on the SDK. Every step that must
     * run in this process comes before killProcess, which ends it.
     */
    private void killService() {
        LogUtil.d(TAG, "foreground notification removed, now stop self");
        stopForeground(true);
        stopSelf();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        LocalNotificationManager.progressNotificationMaps.clear();

        Activity activity = FenveVio.getInstance().getCtx();
        if (activity != null) {
            LogUtil.d(TAG, "begin finish activity:" + activity.getClass().getSimpleName());
            activity.finishAndRemoveTask();
        } else {
            LogUtil.w(TAG, "activity finish skip, activity is not exists");
        }

        FenveVio.getInstance().exit("CRASH_SDK");
        Process.killProcess(Process.myPid());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is not supported, so null is returned.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand received:" + intent.getAction());
        try {
            String action = intent.getAction();

            LogUtil.i("ACTION_NOTI", action);
            // Needs a positive task_id extra. A missing extra reads as 0 and is rejected, which
            // also keeps 0 out of startForeground, where the system does not accept 0 as a
            // notification id.
            if ("ACTION_CREATE_NOTI".equals(action)) {
                int taskId = intent.getIntExtra("task_id", 0);
                if (taskId > 0) {
                    // The map is the only source of the notification, so the sender must put it
                    // there before sending this action; a missing entry is only logged.
                    Notification notification = LocalNotificationManager.progressNotificationMaps.get(taskId);
                    if (notification != null) {
                        // The target SDK is read from the package info of the SDK activity; if
                        // getPackageInfo throws, the outer catch swallows it and nothing below
                        // runs.
                        int targetSdkVersion = FenveVio.getInstance()
                                .getCtx()
                                .getPackageManager()
                                .getPackageInfo(FenveVio.getInstance().getCtx().getPackageName(), 0).applicationInfo.targetSdkVersion;
                        boolean hasPermissionForStartForeground = true;
                        // Apps targeting API 28 or higher get a SecurityException from
                        // startForeground without the FOREGROUND_SERVICE permission. When this
                        // check fails, the service stays in the background and does not show the
                        // notification.
                        if (targetSdkVersion >= 28 && !GrantDelegateV2.hasDefinedPermission(FenveVio.getInstance().getCtx(), "android.permission.FOREGROUND_SERVICE")) {
                            hasPermissionForStartForeground = false;
                        }

                        if (hasPermissionForStartForeground) {
                            LogUtil.d(TAG, "startForeground begin with targetSdkVersion:" + targetSdkVersion + ", hasPermissionForStartForeground:" + hasPermissionForStartForeground);
                            startForeground(taskId, notification);
                        } else {
                            LogUtil.w(TAG, "startForeground skip with targetSdkVersion:" + targetSdkVersion + ", hasPermissionForStartForeground:" + hasPermissionForStartForeground);
                        }

                        // On Android 13 and later, for apps that target it, posting notifications
                        // needs the runtime POST_NOTIFICATIONS grant. The request is made after
                        // startForeground, and the callbacks only log the outcome, so nothing is
                        // retried.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                                targetSdkVersion >= Build.VERSION_CODES.TIRAMISU &&
                                EjoyActivityCompat.checkSelfPermission(FenveVio.getInstance().getCtx(), "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                            GrantManager.requestPermissions(
                                    FenveVio.getInstance().getCtx(),
                                    new String[]{"android.permission.POST_NOTIFICATIONS"},
                                    new GrantCallback() {
                                        @Override
                                        public void onGranted(String permission) {
                                            LogUtil.i("onGranted: " + permission);
                                        }

                                        @Override
                                        public void onDeny(String permission) {
                                            LogUtil.i("onDeny: " + permission);
                                        }

                                        @Override
                                        public void onDenyNeverAsk(String permission) {
                                            LogUtil.i("onDenyNeverAsk: " + permission);
                                        }
                                    }
                            );
                        }
                    } else {
                        LogUtil.e("ACTION_NOTI", "startForeground notification is null");
                    }
                } else {
                    LogUtil.e("ACTION_NOTI", "taskId <= 0");
                }

            } else if ("ACTION_REMOVE_NOTI".equals(action)) {
                // Takes the service out of the foreground and removes its notification, but does
                // not stop the service. The map entry is dropped only for a positive task id.
                stopForeground(true);
                int taskId = intent.getIntExtra("task_id", 0);
                if (taskId > 0) {
                    LocalNotificationManager.progressNotificationMaps.remove(taskId);
                }

            } else if ("ACTION_STOP_FOREGROUND".equals(action)) {
                LogUtil.d(TAG, "ACTION_STOP_FOREGROUND received, now begin stopForeground and stopSelf");
                // Both branches leave the foreground while keeping the notification on screen:
                // DETACH on API 24 and later, stopForeground(false) before that. The service keeps
                // running because stopSelf is not called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LogUtil.d(TAG, "ACTION_STOP_FOREGROUND received, stopForeground STOP_FOREGROUND_DETACH");
                    stopForeground(Service.STOP_FOREGROUND_DETACH);
                } else {
                    LogUtil.d(TAG, "ACTION_STOP_FOREGROUND received, stopForeground false");
                    stopForeground(false);
                }
            } else if (ACTION_STOP_SERVICE.equals(action)) {
                LogUtil.d(TAG, "ACTION_STOP_SERVICE received");
                this.killService();
            } else if (ACTION_STOP_SERVICE_NOTIFICATION.equals(action)) {
                // Same teardown as killService up to clearing the map, but the activity and the
                // process stay alive.
                stopForeground(true);
                stopSelf();

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                LocalNotificationManager.progressNotificationMaps.clear();
            } else if ("ACTION_OPEN_NOTI".equals(action)) {
                // Opening the notification needs no handling in this service.
            } else if ("ACTION_INVOKE_LUA".equals(action)) {
                String luaActionKey = "ext";
                String luaAction = intent.getStringExtra(luaActionKey);
                // The ext string is parsed by LuaAction.parseLuaAction; a null result is logged
                // and no handler runs.
                LocalNotificationLuaActionHandler.LuaAction action1 = LocalNotificationLuaActionHandler.LuaAction.parseLuaAction(luaAction);
                if (action1 != null) {
                    mLuaActionHandler.handle(action1);
                } else {
                    LogUtil.e(TAG, "parse lua action failed for ext:" + luaAction);
                }
            }
        } catch (Exception e) {
            // Any exception from the branches above is printed and dropped, so a failing action
            // still returns normally.
            e.printStackTrace();
        }
        // After the process is killed, the system does not restart the service unless start
        // intents are still pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy received");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when a task of the app is removed. Only a task whose root intent is MAIN with the
        // LAUNCHER category triggers cleanup, and unlike killService this does not kill the
        // process.
        super.onTaskRemoved(rootIntent);
        LogUtil.d(TAG, "onTaskRemoved received now kill service:" + rootIntent.getClass() + ", intent:" + rootIntent);
        Set<String> categories = rootIntent.getCategories();
        if (Intent.ACTION_MAIN.equals(rootIntent.getAction()) &&
                (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER))) {
            LogUtil.d(TAG, "is launcher task removed, now stop service");
            stopForeground(true);
            stopSelf();

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            LocalNotificationManager.progressNotificationMaps.clear();
        }
    }
}

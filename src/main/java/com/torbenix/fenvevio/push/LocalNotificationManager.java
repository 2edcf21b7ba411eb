/*
 * Schedules alarm-driven local notifications, shows and updates progress-bar notifications built
 * from a custom layout, and forwards notification events to a Lua callback. Events raised before
 * onLuaInitFinish are queued in eventList and flushed in order once it runs. Activity hooks feed
 * the class: onCreate and onNewIntent look for local-push opens in intents, and onResume and
 * onPause toggle a foreground flag. Progress notifications share a lazily set NotificationManager
 * and two task-id maps holding each reused builder and its last built Notification. Update paths
 * need both the manager and a non-empty map, and addOrUpdate falls back to show otherwise.
 */
package com.torbenix.fenvevio.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.androidcompact.EjoyNotificationCompat;
import com.torbenix.fenvevio.utils.JsonUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.UIHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationManager {
    private static final String tag = "local push";
    
    /**
     * Event names sent as the "event" field of the Lua callback payload; checkLocalPushIntent
     * raises the open event.
     */
    public static final String EVT_ON_LOCAL_NOTIFICATION = "EVT_ON_LOCAL_NOTIFICATION";
    public static final String EVT_ON_LOCAL_NOTIFICATION_OPEN = "EVT_ON_LOCAL_NOTIFICATION_OPEN";
    public static final String EVT_ON_LOCAL_NOTIFICATION_RECEIVE_INAPP = "EVT_ON_LOCAL_NOTIFICATION_RECEIVE_INAPP";
    public static final String CALLBACK_LOCAL_NOTIFICATION = "CALLBACK_LOCAL_NOTIFICATION";

    /**
     * Extra keys shared by the alarm intent, the progress-service intents and the launch intent of
     * a progress notification.
     */
    public static final String INTENT_KEY_TASK_ID = "task_id";
    public static final String INTENT_KEY_TASK_STATUS = "task_status";
    public static final String INTENT_KEY_TITLE = "title";
    public static final String INTENT_KEY_CONTENT = "content";
    public static final String INTENT_KEY_EXT = "ext";

    /**
     * Top-level keys of the request JSON given to addLocalNotification; "calendar" is required and
     * "config" is optional.
     */
    public static final String INTENT_KEY_CALENDAR = "calendar";
    public static final String INTENT_KEY_CONFIG = "config";

    /**
     * Keys inside the calendar object; in delay mode day, hour, minute and second are offsets
     * added to the current time.
     */
    public static final String CALENDAR_KEY_MODE = "mode";
    public static final String CALENDAR_KEY_MINUTE = "minute";
    public static final String CALENDAR_KEY_HOUR = "hour";
    public static final String CALENDAR_KEY_DAY = "day";
    public static final String CALENDAR_KEY_SECOND = "second";

    /**
     * Keys inside the optional config object; notify_id also names the id field of the JSON
     * returned by several methods.
     */
    public static final String CONFIG_KEY_NOTIFYID = "notify_id";
    public static final String CONFIG_KEY_UPDATEABLE = "updateable";
    public static final String CONFIG_KEY_CHANNEL_ID = "android_channel_id";
    public static final String CONFIG_KEY_CHANNEL_NAME = "android_channel_name";
    public static final String CONFIG_KEY_CHANNEL_DESCRIPTION = "android_channel_description";
    public static final String CONFIG_KEY_NOTIFY_IN_FOREGROUND = "notify_in_foreground";

    /**
     * Inclusive bounds of the auto-assigned id range, 10000 apart, so 10001 ids are handed out
     * before the counter wraps back to the minimum.
     */
    private static final int MIN_NOTIFY_ID = 2147323647;
    private static final int MAX_NOTIFY_ID = 2147333647;
    private static final String MODE_DELAY = "delay";
    /**
     * Preferences file and key holding the next id to hand out when a caller supplies none.
     */
    private static String SP_FILE = "fenvevio_local_push";
    private static String SP_KEY_NOTIFY_ID = CONFIG_KEY_NOTIFYID;
    private static final String SP_KEY_NUMBER = "value";
    public static final int DEFAULT_NOTIFY_ID = 1000;

    /**
     * Keyed by task id; createProgressBarNotification fills both maps, and a non-empty
     * notification map is the test the update paths use to decide that progress notifications are
     * active.
     */
    public static Map<Integer, Notification> progressNotificationMaps = new ConcurrentHashMap<>();
    public static Map<Integer, Object> progressNotificationBuilderMap = new ConcurrentHashMap<>();
    /**
     * Set lazily by showProgressBarNotification; it stays null until that runs, which keeps
     * updateProgressBarNotification and addOrUpdate on the show path.
     */
    private static NotificationManager progressNotificationManager;
    private static final String CHANNEL_ID = "FENVEVIO_CHANNEL_2001";
    private static final String LOCAL_CHANNEL_NAME = "Game Download Local";

    /**
     * Written only by onResume and onPause and read through isForeground.
     */
    private static boolean foreground = false;

    private static boolean isLuaInitFinish = false;

    /**
     * Holds events raised before Lua is ready; onLuaInitFinish replays them in insertion order and
     * then empties it.
     */
    private static ArrayList<Event> eventList = new ArrayList<>();

    /**
     * Pairs an event name with its payload while it waits in eventList.
     */
    public static class Event{
        String type;
        JSONObject json;
    }


    /**
     * Returns the stored next id, or MIN_NOTIFY_ID on first use when nothing is stored.
     */
    private static int getNotifyId(Context context){
        int notifyId = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).getInt(SP_KEY_NOTIFY_ID, MIN_NOTIFY_ID);
        return notifyId;
    }

    /**
     * apply() writes asynchronously, so the in-memory preference value is updated at once even
     * before it reaches disk.
     */
    private static void setNotifyId(Context context, int notifyId){
        context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).edit().putInt(SP_KEY_NOTIFY_ID, notifyId).apply();
    }

    /**
     * Builds {title, content, ext} from the intent extras and raises the open event. If ext does
     * not parse as a JSON object, the constructor throws, the catch logs it, and no event is
     * raised.
     */
    private static void checkLocalPushIntent(Intent intent) {
        Bundle params = intent.getExtras();
        if (params != null) {
            try {
                // Only intents carrying the boolean extra fenvevio_notify set to true are treated
                // as local-push opens.
                if (params.getBoolean("fenvevio_notify")) {
                    String title = params.getString(INTENT_KEY_TITLE);
                    String content = params.getString(INTENT_KEY_CONTENT);
                    String ext = params.getString(INTENT_KEY_EXT);
                    LogUtil.i(tag, "checkLocalPushIntent, title: " + title + " ,content: " + content + " ,ext: " + ext);
                    JSONObject json = new JSONObject();
                    json.put("title", title);
                    json.put("content", content);
                    json.put("ext", new JSONObject(ext));

                    onEvent(EVT_ON_LOCAL_NOTIFICATION_OPEN, json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Covers a cold launch, where the opening intent is the activity's own.
     */
    public static void onCreate(Activity activity){
        checkLocalPushIntent(activity.getIntent());
    }

    /**
     * Covers an activity that is already running and receives a new intent, which getIntent alone
     * would not return.
     */
    public static void onNewIntent(Activity activity, Intent intent){
        checkLocalPushIntent(intent);
    }

    public static void onResume(){
        foreground = true;
    }

    public static void onPause(){
        foreground = false;
    }

    public static boolean isForeground(){
        return foreground;
    }

    /**
     * Once Lua is ready, wraps the payload as {"event": name, "value": json} and calls the Lua
     * callback with code 0; before that, the pair is queued in eventList instead.
     */
    public static void onEvent(String event, JSONObject json){
        LogUtil.i("LocalNotification manager type: " + event + " ,json: " + json);

        if (isLuaInitFinish){
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("event", event);
                jsonObject.put("value", json);
                FenveVio.getInstance().onLuaCallback(CALLBACK_LOCAL_NOTIFICATION, 0, jsonObject, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            Event data = new Event();
            data.type = event;
            data.json = json;
            eventList.add(data);
        }
    }

    /**
     * The flag is set before the flush, so an event raised while the queue is being replayed goes
     * straight to Lua; adding it to the list being iterated would throw
     * ConcurrentModificationException.
     */
    public static void onLuaInitFinish(){
        LogUtil.i("Local notification onLuaInitFinish");
        isLuaInitFinish = true;
        if (eventList.size() > 0){
            for (Event data : eventList) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("event", data.type);
                    jsonObject.put("value", data.json);
                    FenveVio.getInstance().onLuaCallback(CALLBACK_LOCAL_NOTIFICATION, 0, jsonObject, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            eventList.clear();
        }
    }

    /**
     * Expects notify_id in the JSON; if it is missing, getInt throws and the catch skips the whole
     * removal. The same id is also treated as a progress task id.
     */
    public static void removeLocalNotification(final Context ctx, JSONObject jsonObject){
        LogUtil.i(tag, "removeLocalNotification json: " + jsonObject.toString());

        try {
            int notifyId = jsonObject.getInt(CONFIG_KEY_NOTIFYID);
            Intent intent = new Intent(ctx, LocalNotificationReceiver.class);
            // A PendingIntent matches an earlier one by component and request code, not by extras,
            // so this bare intent finds the alarm that addLocalNotification set for the same id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, notifyId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (alarm != null) {
                alarm.cancel(pendingIntent);
                // An updateable alarm was made without FLAG_ONE_SHOT, which is part of its key.
                alarm.cancel(PendingIntent.getBroadcast(ctx, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }

            // Progress cleanup runs only once some progress notification has been built in this
            // process. The service is told to drop the task, and the notification is then
            // cancelled directly.
            if(!progressNotificationMaps.isEmpty()) {
                Intent intent2 = new Intent(ctx, LocalNotificationProgressService.class);
                intent2.setAction("ACTION_REMOVE_NOTI");
                intent2.putExtra(INTENT_KEY_TASK_ID, notifyId);
                try {
                    ctx.startService(intent2);
                }catch (Throwable e){
                    Log.w(tag, "removeLocalNotification startService failed:" + e.getMessage());
                }

                NotificationManager notificationManager2 = progressNotificationManager;

                if (notificationManager2 != null) {
                    notificationManager2.cancel(notifyId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the progress service to leave the foreground state; it sends no task id.
     */
    public static void stopForeground(final Context ctx, JSONObject params){
        LogUtil.d(tag, "stopForeground begin");
        Intent intent = new Intent(ctx, LocalNotificationProgressService.class);
        intent.setAction("ACTION_STOP_FOREGROUND");
        try {
            // startService can throw when the app is not allowed to start services, such as from
            // the background on newer Android; the failure is only logged.
            ctx.startService(intent);
        }catch (Throwable e){
            LogUtil.w(tag, "stopForeground startService failed:"+e.getMessage());
        }
    }



    /**
     * Only delay mode schedules anything; any other mode does nothing and returns notify_id 0. For
     * example, calendar {"day":1,"hour":2,"minute":30} sets an alarm for now plus 1 day, 2 hours
     * and 30 minutes, and the return value is {"notify_id": id used}.
     */
    public static JSONObject addLocalNotification(Context ctx, JSONObject jsonObject){
        LogUtil.i(tag, "addLocalNotification json: " + jsonObject.toString());
        int notifyId = 0;
        try {
            String title = jsonObject.optString("title");
            String content = jsonObject.optString("content");
            // getJSONObject throws when calendar is missing; the catch below then leaves notifyId
            // at 0 in the reply.
            JSONObject mode = jsonObject.getJSONObject(INTENT_KEY_CALENDAR);
            JSONObject config = jsonObject.optJSONObject(INTENT_KEY_CONFIG);
            JSONObject ext = null;
            if (jsonObject.has("ext")){
                ext = jsonObject.getJSONObject("ext");
            }
            String modeStr = mode.optString(CALENDAR_KEY_MODE, MODE_DELAY);

            if(TextUtils.equals(modeStr, MODE_DELAY)) {
                int day = mode.optInt(CALENDAR_KEY_DAY);
                int hour = mode.optInt(CALENDAR_KEY_HOUR);
                int minute = mode.optInt(CALENDAR_KEY_MINUTE);
                int second = mode.optInt(CALENDAR_KEY_SECOND);

                // The default of true gives FLAG_UPDATE_CURRENT, so scheduling again with the same
                // id refreshes the extras and replaces the earlier alarm. Config updateable=false
                // uses FLAG_ONE_SHOT instead.
                boolean updateable = true;
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, day);
                calendar.add(Calendar.HOUR, hour);
                calendar.add(Calendar.MINUTE, minute);
                calendar.add(Calendar.SECOND, second);
                // HOUR is the 12-hour field, and these values are used only in the log below.
                int hour2 = calendar.get(Calendar.HOUR);
                int minute2 = calendar.get(Calendar.MINUTE);
                LogUtil.i(tag, "day: "+day+" ,hour: "+hour2+" ," +
                        "minute: "+minute2);

                Intent intent = new Intent(ctx, LocalNotificationReceiver.class);
                intent.putExtra(INTENT_KEY_TITLE, title);
                intent.putExtra(INTENT_KEY_CONTENT, content);
                if (ext != null){
                    intent.putExtra(INTENT_KEY_EXT, ext.toString());
                }

                if (config != null){
                    // optInt yields 0 when the key is absent, and 0 means no id below, so an
                    // explicit 0 also gets an auto-assigned id.
                    notifyId = config.optInt(CONFIG_KEY_NOTIFYID);
                    boolean notifyInForeground = config.optBoolean(CONFIG_KEY_NOTIFY_IN_FOREGROUND, false);
                    if(notifyInForeground){
                        intent.putExtra(CONFIG_KEY_NOTIFY_IN_FOREGROUND, notifyInForeground);
                    }
                    if (config.has(CONFIG_KEY_UPDATEABLE)){
                        updateable = config.optBoolean(CONFIG_KEY_UPDATEABLE);
                    }
                    // The channel extras are added only when present, which lets the receiver tell
                    // unset apart from set.
                    String channelId = config.optString(CONFIG_KEY_CHANNEL_ID, null);
                    if (channelId != null){
                        intent.putExtra(CONFIG_KEY_CHANNEL_ID, channelId);
                    }
                    String channelName = config.optString(CONFIG_KEY_CHANNEL_NAME, null);
                    if (channelName != null){
                        intent.putExtra(CONFIG_KEY_CHANNEL_NAME, channelName);
                    }
                    String channelDescription = config.optString(CONFIG_KEY_CHANNEL_DESCRIPTION, null);
                    if (channelDescription != null){
                        intent.putExtra(CONFIG_KEY_CHANNEL_DESCRIPTION, channelDescription);
                    }
                }
                // No id given: take the next one from the rolling range stored in preferences
                if(notifyId == 0){
                    // Example: if the stored value is 2147333647, this call uses it, the next
                    // value would exceed MAX_NOTIFY_ID, and the stored value wraps to 2147323647.
                    notifyId = getNotifyId(ctx);
                    int nextNotifyId = notifyId + 1;
                    if(nextNotifyId>MAX_NOTIFY_ID){
                        setNotifyId(ctx, MIN_NOTIFY_ID);
                    }else{
                        setNotifyId(ctx, nextNotifyId);
                    }
                }
                intent.putExtra(CONFIG_KEY_NOTIFYID, notifyId);
                final int updateFlag = updateable ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_ONE_SHOT;
                LogUtil.i("tag","updateable: " + updateable);
                LogUtil.i("notify id: "+notifyId);
                // The request code is notifyId, so the id together with the receiver class
                // identifies this alarm for replacement and for removeLocalNotification.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, notifyId,
                        intent, updateFlag | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                long inMillis = calendar.getTimeInMillis();
                // RTC_WAKEUP uses wall-clock time and wakes the device. On API 19 and later, set()
                // lets the system defer delivery rather than fire at the exact moment.
                alarm.set(AlarmManager.RTC_WAKEUP, inMillis, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If an exception occurred after the id was assigned, the assigned id is still returned
        // even though no alarm may have been set.
        JSONObject json = new JSONObject();
        try {
            json.put(CONFIG_KEY_NOTIFYID, notifyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reuses one builder per task id. The first call sets the icon, intents, sound, vibration and
     * channel; every call rebuilds the RemoteViews from info, builds a new Notification and
     * records it. On Android 8 and later the first call needs progressNotificationManager set,
     * because channel creation goes through it.
     */
    private static Notification createProgressBarNotification(Context ctx, NotificationProgressInfo info){
        Object builder = progressNotificationBuilderMap.get(info.taskId);
        if (builder == null) {
            builder = EjoyNotificationCompat.Builder(ctx);
		
		    String pkgName = ctx.getPackageName();
            String smallIconStr = "game_notification_smallicon";
            // Looks up the game's icon first and then the library icon; 0 means not found, and if
            // both are missing no small icon is set.
            int gameSmallIconId = ctx.getResources().getIdentifier(smallIconStr, "drawable",pkgName);
            LogUtil.i(tag,"gameSmallIconId: "+gameSmallIconId);
            if (gameSmallIconId == 0){
                gameSmallIconId = ctx.getResources().getIdentifier("fenvevio_notification_smallicon", "drawable", pkgName);
            }
            if (gameSmallIconId != 0) {
                EjoyNotificationCompat.setSmallIcon(builder, gameSmallIconId);
            }

            // Tapping the notification relaunches the app with the task extras. The request code
            // is the task id, so each task keeps its own PendingIntent, and FLAG_UPDATE_CURRENT
            // refreshes its extras.
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            intent.putExtra(INTENT_KEY_TASK_ID, info.taskId);
            intent.putExtra(INTENT_KEY_TASK_STATUS, info.taskStatus);
            intent.putExtra(INTENT_KEY_EXT, info.ext);
            PendingIntent pi = PendingIntent.getActivity(
                    ctx,
                    info.taskId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            EjoyNotificationCompat.setContentIntent(builder, pi);

            // Dismissing the notification sends ACTION_STOP_SERVICE_NOTIFICATION with the task id
            // to the progress service. It shares the task id request code with the click action
            // below, but the differing action keeps them distinct PendingIntents.
            Intent intent2 = new Intent(ctx, LocalNotificationProgressService.class);
            intent2.setAction(LocalNotificationProgressService.ACTION_STOP_SERVICE_NOTIFICATION);
            intent2.putExtra(INTENT_KEY_TASK_ID, info.taskId);
            PendingIntent pi2 = PendingIntent.getService(
                    ctx,
                    info.taskId,
                    intent2,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            EjoyNotificationCompat.setDeleteIntent(builder, pi2);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                EjoyNotificationCompat.setContentTitle(builder, info.shortTitle);
            }

            EjoyNotificationCompat.setDefaults(builder, 8);
            // No vibration pattern and no sound, so repeated progress rebuilds stay silent; the
            // channel below sets the same for Android 8 and later.
            EjoyNotificationCompat.setVibrate(builder, new long[]{0});
            EjoyNotificationCompat.setSound(builder, null);
            EjoyNotificationCompat.setAutoCancel(builder, true);

			// Creating a channel whose id already exists does not change its importance, so
			// calling this for each new task is harmless.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        		NotificationChannel channel = new NotificationChannel(CHANNEL_ID, LOCAL_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        		channel.enableLights(false);
        		channel.setShowBadge(false);
        		channel.enableVibration(false);
        		channel.setVibrationPattern(new long[]{0});
        		channel.setSound(null, null);
        		progressNotificationManager.createNotificationChannel(channel);
        		EjoyNotificationCompat.setChannelId(builder, CHANNEL_ID);
    		}

            progressNotificationBuilderMap.put(info.taskId, builder);
        }

        // A fresh RemoteViews on each call carries only the current values into the rebuilt
        // notification.
        RemoteViews rv = createNotificationProgressContentView(ctx);
        updateNotificationProgressContentView(ctx, rv, info);

        // Below API 24 the view goes in through setContent. From API 24 on, the content, big and
        // heads-up views all use the same RemoteViews, including on Android 12 and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
            EjoyNotificationCompat.setCustomContentView(builder, rv);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            EjoyNotificationCompat.setCustomBigContentView(builder, rv);
            EjoyNotificationCompat.setCustomContentView(builder, rv);
            EjoyNotificationCompat.setCustomHeadsUpContentView(builder, rv);
        } else {
            EjoyNotificationCompat.setContent(builder, rv);
        }

        // The notification stays ongoing, and so cannot be swiped away, until progress reaches
        // exactly 100; after that auto-cancel lets a tap remove it.
        EjoyNotificationCompat.setOngoing(builder, info.progress != 100);
        Notification notification = EjoyNotificationCompat.build(builder);
        progressNotificationMaps.put(info.taskId, notification);
        return notification;
    }

    /**
     * Builds the notification without posting it, then starts the service with ACTION_CREATE_NOTI
     * and the task id and status. Returns {"notify_id": taskId, "code": 0}, or notify_id -1, code
     * -1 and msg when parsing or building throws.
     */
    public static JSONObject showProgressBarNotification(final Context ctx, JSONObject params) {
        JSONObject result = new JSONObject();
        try {
          if (progressNotificationManager == null) {
             progressNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
          }
          NotificationProgressInfo info = NotificationProgressInfo.parse(params);
          createProgressBarNotification(ctx, info);

          Intent intent = new Intent(ctx, LocalNotificationProgressService.class);
          intent.setAction("ACTION_CREATE_NOTI");
          intent.putExtra(INTENT_KEY_TASK_ID, info.taskId);
          intent.putExtra(INTENT_KEY_TASK_STATUS, info.taskStatus);
          try {
            // A failed service start is only logged; the result still reports code 0.
            ctx.startService(intent);
          }catch (Throwable e){
            e.printStackTrace();
            LogUtil.w(tag, "startService failed:"+e.getMessage());
          }
          try {
            result.put(CONFIG_KEY_NOTIFYID, info.taskId);
            result.put("code", 0);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } catch (Exception e) {
          String msg  = e.getMessage();
          e.printStackTrace();
          try {
            result.put(CONFIG_KEY_NOTIFYID, -1);
            result.put("code", -1);
            result.put("msg", msg);
          } catch (JSONException err) {
            err.printStackTrace();
          }
        }
        return result;
    }

    /**
     * Inflates the progress layout and shows the app icon on the left; if the package lookup
     * fails, the left icon keeps the layout's default.
     */
    private static RemoteViews createNotificationProgressContentView(Context ctx) {
        RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.fenvevio_progressbar_notification);
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0);
            int appIcon = pinfo.applicationInfo.icon;
            rv.setImageViewResource(R.id.epn_notification_left_icon, appIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return rv;
    }

    /**
     * Hides each text view when its text is empty. The progress maximum is fixed at 100, so
     * info.progress is read as a percentage; for example, 40 fills the bar 40%. The right icon is
     * found by drawable name and hidden when the name is empty or unknown.
     */
    private static void updateNotificationProgressContentView(Context ctx, RemoteViews rv, NotificationProgressInfo info) {
        if (rv != null){
            rv.setTextViewText(R.id.epn_notification_title, info.title);

            if (TextUtils.isEmpty(info.leftText)){
                rv.setViewVisibility(R.id.epn_notification_left_text, View.GONE);
            }
            else{
                rv.setViewVisibility(R.id.epn_notification_left_text, View.VISIBLE);
                rv.setTextViewText(R.id.epn_notification_left_text, info.leftText);
            }

            if (TextUtils.isEmpty(info.rightText)){
                rv.setViewVisibility(R.id.epn_notification_right_text, View.GONE);
            }
            else{
                rv.setViewVisibility(R.id.epn_notification_right_text, View.VISIBLE);
                rv.setTextViewText(R.id.epn_notification_right_text, info.rightText);
            }
            rv.setViewVisibility(R.id.epn_notification_progressbar, info.isProgressVisible ? View.VISIBLE : View.GONE);
            rv.setProgressBar(R.id.epn_notification_progressbar, 100, info.progress, false);

            if (!TextUtils.isEmpty(info.taskIconStr)) {
                int taskIconId = ctx.getResources().getIdentifier(info.taskIconStr,"drawable", ctx.getPackageName() );
                if (taskIconId != 0){
                    rv.setImageViewResource(R.id.epn_notification_right_icon, taskIconId);
                    rv.setViewVisibility(R.id.epn_notification_right_icon, View.VISIBLE);
                }
                else {
                    rv.setViewVisibility(R.id.epn_notification_right_icon, View.GONE );
                }
            }
            else {
                rv.setViewVisibility(R.id.epn_notification_right_icon, View.GONE );
            }

            // With a task action set, tapping the right icon sends that action, the task id,
            // status and ext to the progress service.
            if (!TextUtils.isEmpty(info.taskAction)) {
                Intent intent = new Intent(ctx, LocalNotificationProgressService.class);
                intent.setAction(info.taskAction);
                intent.putExtra(INTENT_KEY_TASK_ID, info.taskId);
                intent.putExtra(INTENT_KEY_TASK_STATUS, info.taskStatus);
                intent.putExtra(INTENT_KEY_EXT, info.ext);
                PendingIntent pi = PendingIntent.getService(
                        ctx,
                        info.taskId,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                rv.setOnClickPendingIntent(R.id.epn_notification_right_icon, pi);
            }
        }
    }

    /**
     * Posts directly with notify(taskId) when the manager is set and any progress notification
     * exists. The check is not per task, so a new task id also appears here without a service
     * start. Returns {"ret": true}, or false if a precondition fails or anything throws.
     */
    public static JSONObject updateProgressBarNotification(Context ctx, JSONObject jsonObject){
        JSONObject json = new JSONObject();
        try {
            if(progressNotificationManager != null && !progressNotificationMaps.isEmpty()){
                NotificationProgressInfo info = NotificationProgressInfo.parse(jsonObject);
                Notification notification = createProgressBarNotification(ctx, info);
                progressNotificationManager.notify(info.taskId, notification);

                JsonUtil.pubObject(json, "ret", true);
                return json;
            }
        }catch (Exception e){
            Log.e(tag, "updateProgressBarNotification fail");
        }

        JsonUtil.pubObject(json, "ret", false);
        return json;
    }


    static int progressUpdateTimes = 0;

	/**
	 * Defers the update to the UI handler with no delay and returns {"ret": true} at once,
	 * whatever the deferred update later reports.
	 */
	public static JSONObject postUpdateProgressBarNotification(final JSONObject jsonObject){
        UIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocalNotificationManager.updateProgressBarNotification(FenveVio.getInstance().getCtx(), jsonObject);
            }
        }, 0);

        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "ret", true);
        return json;
    }


    /**
     * Gets the initial progress info from the passive-mode presenter; null gives {"ret": false}.
     * Otherwise it shows or updates and reports true regardless of that call's own result.
     */
    public static JSONObject setupPassiveModeNotificationPresenterInfo(Context ctx, JSONObject params){
        JSONObject json = new JSONObject();
        
        ProgressNotifiPassiveModePresenter.ProgressPresentInfo progressInfo = ProgressNotifiPassiveModePresenter
            .getInstance()
            .setupPassiveModeNotificationPresenterInfo(ctx, params);
        if(progressInfo == null){
            JsonUtil.pubObject(json, "ret", false);
            return json;
        }
        LocalNotificationManager.addOrUpdateProgressBarNotification(
            ctx, 
            progressInfo.getInitNotifyProgressInfo()
        );

        JsonUtil.pubObject(json, "ret", true);
        return json;
    }

    /**
     * The update path posts the notification itself; the show path builds it and hands it to the
     * service. The first call for any task therefore goes through show.
     */
    public static JSONObject addOrUpdateProgressBarNotification(final Context ctx, JSONObject params){
        if(progressNotificationManager != null && !progressNotificationMaps.isEmpty()){
            return LocalNotificationManager.updateProgressBarNotification(ctx, params);
        }else{
            return LocalNotificationManager.showProgressBarNotification(ctx, params);
        }
    }

    /**
     * Cancels every notification the app has posted, whatever the JSON says, on the UI handler,
     * and answers true at once. The progress maps are not cleared, so addOrUpdate keeps choosing
     * the update path afterwards.
     */
    public static JSONObject cancelNotification(final Context ctx, JSONObject jsonObject){
        UIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    LogUtil.d(tag, "notificationManager cancelAll");
                    nm.cancelAll();
                }catch (Exception e){
                    Log.e(tag, "notificationManager cancel fail");
                }

            }
        }, 0);

        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "ret", true);
        return json;
    }

    /**
     * Ignores its arguments and always answers {"ret": false}.
     */
    public static JSONObject setNumber(Context ctx, JSONObject jsonObject){
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "ret", false);
        return json;
    }
}

package com.torbenix.fenvevio.androidcompact;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * NotificationCompat的反射调用
 * */
public class EjoyNotificationCompat {

    private static final String TAG="EjoyNotificationCompat";
    /**
     * The '$' is the binary name Class.forName needs for the nested Builder class.
     */
    private static final String ANDROIDX_NOTIFICATION_COMPAT_CLS_NAME="androidx.core.app.NotificationCompat$Builder";
    private static final String SUPPORT_NOTIFICATION_COMPAT_CLS_NAME="android.support.v4.app.NotificationCompat$Builder";

    /**
     * 构造函数
     *
     * @param context  A {@link Context} that will be used to construct the builder
     */
    public static Object Builder(Context context) {

        // findClass throws if the Builder class cannot be loaded, before any construction is
        // tried.
        Class builderCls = findNotificationBuilderCompatClass();
        Object builderInstance = null;
        try {
            // Uses the one-argument Context constructor. Any reflective failure is printed and
            // null is returned, and every setter then receives null as its builder.
            builderInstance = builderCls.getDeclaredConstructor(Context.class).newInstance(context);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return builderInstance;

    }

    /**
     * Sets the first line of text in the platform notification template.
     *
     * @param title Text for the title of the notification.
     */
    public static Object setContentTitle(Object obj, CharSequence title) {

        Method setContentTitleM = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"setContentTitle",CharSequence.class);

        // Every setter in this class follows the same pattern. It returns what the builder method
        // returns, which is the builder itself for chaining. If the lookup or call fails, the
        // passed object comes back unchanged, so a chain keeps the same builder.
        if(setContentTitleM != null){
            // obj serves both as the receiver and as the fallback result.
            return EjoyCompatHelper.invokeMethod(setContentTitleM,obj,obj,title);
        }
        return obj;

    }

    /**
     * Sets the second line of text in the platform notification template.
     *
     * @param text Text for the second line of text.
     */
    public static Object setContentText(Object obj, CharSequence text) {

        Method setContentTextM = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"setContentText",CharSequence.class);

        if(setContentTextM != null){
            return EjoyCompatHelper.invokeMethod(setContentTextM,obj,obj,text);
        }
        return obj;

    }

    /**
     * Automatically dismiss the notification when it is touched.
     *
     * @param autoCancel autoCancel
     */
    public static Object setAutoCancel(Object obj, boolean autoCancel) {

        Method setAutoCancelM = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"setAutoCancel",boolean.class);

        if(setAutoCancelM != null){
            return EjoyCompatHelper.invokeMethod(setAutoCancelM,obj,obj,autoCancel);
        }
        return obj;

    }

    /**
     * @param icon A resource ID in the application's package of the drawble to use.
     */
    public static Object setSmallIcon(Object obj, int icon) {

        // Looks up the int overload, which takes a drawable resource id.
        Method setSmallIconM = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"setSmallIcon",int.class);

        if(setSmallIconM != null){
            return EjoyCompatHelper.invokeMethod(setSmallIconM,obj,obj,icon);
        }
        return obj;

    }

    /**
     * Set a bitmap to be displayed in the icon location of the notification.
     * <p>
     * Note that the largest icon size depends on the user's configuration of
     * each device, so the <code>largeIcon</code> Bitmap may be resized down.
     *
     * @param icon A bitmap to show in the notification.
     * @see #setSmallIcon(Object, int)
     */
    public static Object setLargeIcon(Object obj, Bitmap icon) {

        Method method = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"setLargeIcon",Bitmap.class);

        if(method != null){
            return EjoyCompatHelper.invokeMethod(method,obj,obj,icon);
        }
        return obj;

    }

    /**
     * Specifies the channel the notification should be delivered on.
     *
     * @param channelId The id of the channel to associate with the Notification.
     */
    public static Object setChannelId(Object obj, String channelId) {

        // The platform uses the channel id from Android 8.0 on, where a notification without a
        // valid channel is not shown.
        Method setChannelIdM = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"setChannelId",String.class);

        if(setChannelIdM != null){
            return EjoyCompatHelper.invokeMethod(setChannelIdM,obj,obj,channelId);
        }
        return obj;

    }

    /**
     * Supply a {@link PendingIntent} to send when the notification is clicked.
     *
     * @param contentIntent A PendingIntent to be fired when the notification is clicked.
     * @see Notification#contentIntent
     */
    public static Object setContentIntent(Object obj, PendingIntent contentIntent) {

        Method setContentIntentM = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"setContentIntent",PendingIntent.class);

        if(setContentIntentM != null){
            return EjoyCompatHelper.invokeMethod(setContentIntentM,obj,obj,contentIntent);
        }
        return obj;

    }

    /**
     * 设置发出通知时的默认响铃方式
     * */
    public static Object setDefaults(Object obj, int defaults) {

        // defaults is a bit mask of Notification.DEFAULT_* flags, for example DEFAULT_SOUND |
        // DEFAULT_VIBRATE.
        Method setDefaultsM = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"setDefaults",int.class);

        if(setDefaultsM != null){
            return EjoyCompatHelper.invokeMethod(setDefaultsM,obj,obj,defaults);
        }
        return obj;

    }

    /**
     * 设置震动模式
     * */
    public static Object setVibrate(Object obj,long[] pattern) {

        // pattern alternates off and on durations in milliseconds, starting with the delay before
        // the first vibration.
        Method setVibrateM = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"setVibrate",long[].class);

        if(setVibrateM != null){
            return EjoyCompatHelper.invokeMethod(setVibrateM,obj,obj,pattern);
        }
        return obj;

    }

    /**
     * 设置铃声
     * */
    public static Object setSound(Object obj,Uri sound) {

        Method setSoundM = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"setSound",Uri.class);

        if(setSoundM != null){
            return EjoyCompatHelper.invokeMethod(setSoundM,obj,obj,sound);
        }
        return obj;

    }

    /**
     * 设置自定义视图
     * */
    public static Object setContent(Object obj,RemoteViews remoteViews) {

        Method setContentM = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"setContent",RemoteViews.class);

        if(setContentM != null){
            return EjoyCompatHelper.invokeMethod(setContentM,obj,obj,remoteViews);
        }
        return obj;

    }

    /**
     * 设置自定义视图
     * */
    public static Object setCustomContentView(Object obj,RemoteViews contentView) {

        // setContent and setCustomContentView are looked up by separate names, so either can be
        // missing while the other works.
        Method setCustomContentViewM = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"setCustomContentView",RemoteViews.class);

        if(setCustomContentViewM != null){
            return EjoyCompatHelper.invokeMethod(setCustomContentViewM,obj,obj,contentView);
        }
        return obj;

    }

    /**
     * Provide a custom RemoteViews to use instead of the platform-supplied heads-up display.
     *
     * @param view The RemoteViews that contains the contents of the notification
     * @return the builder for method chaining
     * @see android.app.Notification#headsUpContentView
     */
    public static Object setCustomHeadsUpContentView(Object obj,RemoteViews view) {

        Method method = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"setCustomHeadsUpContentView",RemoteViews.class);

        if(method != null){
            return EjoyCompatHelper.invokeMethod(method,obj,obj,view);
        }
        return obj;

    }

    /**
     * 设置自定义视图
     * */
    public static Object setCustomBigContentView(Object obj,RemoteViews notificationLayoutBig) {

        Method setCustomBigContentViewM = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"setCustomBigContentView",RemoteViews.class);

        if(setCustomBigContentViewM != null){
            return EjoyCompatHelper.invokeMethod(setCustomBigContentViewM,obj,obj,notificationLayoutBig);
        }
        return obj;

    }

    /**
     * An ongoing notification cannot be swiped away by the user.
     */
    public static Object setOngoing(Object obj,boolean ongoing) {

        Method method = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"setOngoing",boolean.class);

        if(method != null){
            return EjoyCompatHelper.invokeMethod(method,obj,obj,ongoing);
        }
        return obj;

    }

    /**
     * 设置删除意图
     * 当Notification被用户直接删除(包括点击通知后自动删除,以及单击通知右侧的清楚按钮进行删除)时触发
     * */
    public static Object setDeleteIntent(Object obj,PendingIntent pendingIntent) {

        Method setDeleteIntentM = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"setDeleteIntent",PendingIntent.class);

        if(setDeleteIntentM != null){
            return EjoyCompatHelper.invokeMethod(setDeleteIntentM,obj,obj,pendingIntent);
        }
        return obj;

    }

    /**
     * @return A {@link Notification} ready to be posted.
     */
    public static Notification build(Object obj) {

        // build takes no arguments, so only the name is passed to the lookup.
        Method builderM = EjoyCompatHelper.findMethod(findNotificationBuilderCompatClass(),"build");

        if(builderM != null){
            // Null when the call fails or returns null, so callers must check before posting.
            Notification notification =(Notification) EjoyCompatHelper.invokeMethod(builderM,obj,null);
            return notification;
        }
        return null;

    }

    private static Class findNotificationBuilderCompatClass(){
        return EjoyCompatHelper.findClass(ANDROIDX_NOTIFICATION_COMPAT_CLS_NAME,SUPPORT_NOTIFICATION_COMPAT_CLS_NAME);
    }

}

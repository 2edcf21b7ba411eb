/*
 * Asks NotificationManagerCompat, from androidx or the support library, whether notifications are
 * enabled. The manager is obtained once through the static from method and cached in a static
 * field. It then serves as the receiver of the reflective areNotificationsEnabled call.
 */
package com.torbenix.fenvevio.androidcompact;

import android.content.Context;

import java.lang.reflect.Method;

public class EjoyNotificationManagerCompat {

    private static final String TAG="EjoyNotificationManagerCompat";
    private static final String ANDROIDX_NOTIFICATION_MANAGER_COMPAT_CLS_NAME="androidx.core.app.NotificationManagerCompat";
    private static final String SUPPORT_NOTIFICATION_MANAGER_COMPAT_CLS_NAME="android.support.v4.app.NotificationManagerCompat";
    /**
     * Stays null until from succeeds; after that, the context of that first successful call is the
     * one the cached manager was built from.
     */
    private static Object mNotificationManagerInstance = null;

    private static Object getInstance(Context context){
        Object instance = mNotificationManagerInstance;
        if(instance != null){
            return instance;
        }else{
            Method method = EjoyCompatHelper.findMethod(findActivityCompatClass(),"from",Context.class);
            instance = EjoyCompatHelper.invokeMethod(method,null,null,context);
            mNotificationManagerInstance = instance;
            return instance;
        }
    }

    /**
     * NotificationManagerCompat.areNotificationsEnabled
     * */
    public static boolean areNotificationsEnabled(Context context) {
        Object instance = getInstance(context);
        Method method = EjoyCompatHelper.findMethod(findActivityCompatClass(),"areNotificationsEnabled");
        // Defaults to true when the method is missing or the call fails, so a failure reads as
        // notifications enabled; a null instance makes Method.invoke throw a NullPointerException
        // that is not caught.
        return EjoyCompatHelper.invokeMethod(method,instance,true);
    }

    private static Class findActivityCompatClass(){
        return EjoyCompatHelper.findClass(ANDROIDX_NOTIFICATION_MANAGER_COMPAT_CLS_NAME, SUPPORT_NOTIFICATION_MANAGER_COMPAT_CLS_NAME);
    }

}

/*
 * Registers receivers for, and sends, in-process broadcasts through LocalBroadcastManager from
 * androidx or the support library, reached by reflection. One manager is fetched with the static
 * getInstance and kept in a static field. Each public method obtains it first and then invokes the
 * matching instance method on it, so registering, unregistering and sending all share that
 * manager.
 */
package com.torbenix.fenvevio.androidcompact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.reflect.Method;

/**
 * 本地广播
 * 该类可用于同一个包内的模块间通信
 * */
public class EjoyLocalBroadcastCompat {

    private static final String TAG = "EjoyLocalBroadcastCompat";
    /**
     * Holds the manager from the first successful getInstance; while the lookup fails it stays
     * null and is retried on the next call.
     */
    private static Object mLocalManagerInstance = null;
    private static final String ANDROIDX_LOCAL_BROADCAST_CLS_NAME="androidx.localbroadcastmanager.content.LocalBroadcastManager";
    private static final String SUPPORT_LOCAL_BROADCAST_CLS_NAME="android.support.v4.content.LocalBroadcastManager";

    private static Object getInstance(Context context){
        // The first successful call's context creates the manager; contexts passed later are
        // ignored once it is cached.
        Object instance = mLocalManagerInstance;
        if(instance != null){
            return instance;
        }else{
            Method method = EjoyCompatHelper.findMethod(findActivityCompatClass(),"getInstance",Context.class);
            instance = EjoyCompatHelper.invokeMethod(method,null,null,context);
            mLocalManagerInstance = instance;
            return instance;
        }
    }

    /**
     * LocalBroadcastManager.registerReceiver
     * */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        Object instance = getInstance(context);
        Method method = EjoyCompatHelper.findMethod(findActivityCompatClass(),"registerReceiver",BroadcastReceiver.class,IntentFilter.class);
        // If no manager could be obtained, instance is null and Method.invoke throws a
        // NullPointerException, which invokeMethod does not catch.
        EjoyCompatHelper.invokeMethod(method,instance,null,receiver,intentFilter);
    }

    /**
     * LocalBroadcastManager.unregisterReceiver
     * */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        Object instance = getInstance(context);
        Method method = EjoyCompatHelper.findMethod(findActivityCompatClass(),"unregisterReceiver",BroadcastReceiver.class);
        EjoyCompatHelper.invokeMethod(method,instance,null,receiver);
    }


    /**
     * LocalBroadcastManager.sendBroadcast
     * */
    public static boolean sendBroadcast(Context context, Intent intent) {
        Object instance = getInstance(context);
        Method method = EjoyCompatHelper.findMethod(findActivityCompatClass(),"sendBroadcast",Intent.class);
        // Returns false when the method is missing or the call fails.
        boolean result = EjoyCompatHelper.invokeMethod(method,instance,false,intent);
        return result;
    }

    /**
     * Throws a RuntimeException when neither class name loads.
     */
    private static Class findActivityCompatClass(){
        return EjoyCompatHelper.findClass(ANDROIDX_LOCAL_BROADCAST_CLS_NAME,SUPPORT_LOCAL_BROADCAST_CLS_NAME);
    }

}

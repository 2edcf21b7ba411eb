/*
 * Forwards three permission calls for an activity to ActivityCompat through reflection, using
 * whichever of the androidx or support library can be loaded. Each public method resolves the
 * class through the cache in EjoyCompatHelper and finds the static method by name and parameter
 * types. It then invokes that method with a null receiver and falls back to a fixed default when
 * the method is absent or the call throws.
 */
package com.torbenix.fenvevio.androidcompact;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.torbenix.fenvevio.utils.LogUtil;

import java.lang.reflect.Method;

/**
 * Helper for accessing features in {@link android.app.Activity}.
 */
public class EjoyActivityCompat extends EjoyCompatHelper{

    private static final String TAG="EjoyActivityCompat";
    /**
     * The androidx name is tried first and is also the cache key in findClass; the support name is
     * used only when the androidx class does not load.
     */
    private static final String ANDROIDX_ACTIVITYCOMPAT_CLS_NAME="androidx.core.app.ActivityCompat";
    private static final String SUPPORT_ACTIVITYCOMPAT_CLS_NAME="android.support.v4.app.ActivityCompat";

    /*
    * ActivityCompat.checkSelfPermission
    * */
    public static int checkSelfPermission(Context context, String permission) {
        Method method = findMethod(findActivityCompatClass(),"checkSelfPermission",Context.class,String.class);
        // PERMISSION_DENIED is the fallback, so a missing method or a failed call reads as a
        // denied permission rather than a granted one.
        int result = invokeMethod(method,null,PackageManager.PERMISSION_DENIED,context,permission);
        LogUtil.d(TAG,"checkSelfPermission, permission:"+permission+", result:"+result);
        return result;
    }

    /*
    * ActivityCompat.shouldShowRequestPermissionRationale
    * */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        Method method = findMethod(findActivityCompatClass(),"shouldShowRequestPermissionRationale",Activity.class,String.class);
        // Returns false when the lookup or the invocation fails.
        boolean result = invokeMethod(method,null,false,activity,permission);
        LogUtil.d(TAG,"shouldShowRequestPermissionRationale, permission:"+permission+", result:"+result);
        return result;
    }

    /*
    * ActivityCompat.requestPermissions
    * */
    public static void requestPermissions(Activity activity, String[] permissions,int requestCode) {
        Method method = findMethod(findActivityCompatClass(),"requestPermissions",Activity.class,String[].class,int.class);
        // There is no result to pass back; a failed lookup or call is only printed.
        invokeMethod(method,null,null,activity,permissions,requestCode);
    }

    /**
     * Throws a RuntimeException when neither library class loads, so every public method here
     * propagates it instead of returning its default.
     */
    private static Class findActivityCompatClass(){
        return findClass(ANDROIDX_ACTIVITYCOMPAT_CLS_NAME,SUPPORT_ACTIVITYCOMPAT_CLS_NAME);
    }

}

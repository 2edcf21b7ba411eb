/*
 * Reaches static methods of ContextCompat reflectively, from androidx or the support library, for
 * a permission check and for the external file and cache directory lists. Each call resolves the
 * class through EjoyCompatHelper and substitutes a default when the method is missing, the call
 * throws or the result is null.
 */
package com.torbenix.fenvevio.androidcompact;

import android.content.Context;
import android.content.pm.PackageManager;

import com.torbenix.fenvevio.utils.LogUtil;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Helper for accessing features in {@link android.content.Context}.
 */
public class EjoyContextCompat {

    private static final String TAG="EjoyContextCompat";
    private static final String ANDROIDX_CONTEXTCOMPAT_CLS_NAME="androidx.core.content.ContextCompat";
    private static final String SUPPORT_CONTEXTCOMPAT_CLS_NAME="android.support.v4.content.ContextCompat";

    /*
       * ContextCompat.checkSelfPermission
       * */
    public static int checkSelfPermission(Context context, String permission) {
        Method method = EjoyCompatHelper.findMethod(findActivityCompatClass(),"checkSelfPermission",Context.class,String.class);
        // PERMISSION_DENIED is the fallback, so a failed reflective call is reported as a denied
        // permission.
        int result = EjoyCompatHelper.invokeMethod(method,null,PackageManager.PERMISSION_DENIED,context,permission);
        LogUtil.w(TAG,"checkSelfPermission failed, result is:"+result);
        return result;
    }

    /*
    * ContextCompat.getExternalFilesDirs
    * */
    public static File[] getExternalFilesDirs(Context context, String type) {
        Method method = EjoyCompatHelper.findMethod(findActivityCompatClass(),"getExternalFilesDirs",Context.class,String.class);
        // On failure an empty array is returned instead of null, so callers can iterate it without
        // a null check.
        return EjoyCompatHelper.invokeMethod(method,null,new File[0],context,type);
    }

    /*
   * ContextCompat.getExternalCacheDirs
   * */
    public static File[] getExternalCacheDirs(Context context) {
        Method method = EjoyCompatHelper.findMethod(findActivityCompatClass(),"getExternalCacheDirs",Context.class);
        return EjoyCompatHelper.invokeMethod(method,null,new File[0],context);
    }

    /**
     * Resolves ContextCompat from androidx or the support library and throws a RuntimeException
     * when neither is present.
     */
    private static Class findActivityCompatClass(){
        return EjoyCompatHelper.findClass(ANDROIDX_CONTEXTCOMPAT_CLS_NAME,SUPPORT_CONTEXTCOMPAT_CLS_NAME);
    }

}

/*
 * Checks a runtime permission through PermissionChecker from androidx or the support library,
 * called reflectively; a failed call is mapped to -1.
 */
package com.torbenix.fenvevio.androidcompact;

import android.content.Context;

import com.torbenix.fenvevio.utils.LogUtil;

import java.lang.reflect.Method;

/**
 * 动态权限监测,导入了androidx时有用
 * */
public class PermissionCheckerCompat {

    private static final String TAG="PermissionCheckerCompat";
    private static final String ANDROIDX_PERMISSIONCHECKER_CLS_NAME="androidx.core.content.PermissionChecker";
    private static final String SUPPORT_PERMISSIONCHECKER_CLS_NAME="android.support.v4.content.PermissionChecker";

    public static int checkSelfPermission(Context context, String permission) {
        Method method = EjoyCompatHelper.findMethod(
                           EjoyCompatHelper.findClass(ANDROIDX_PERMISSIONCHECKER_CLS_NAME,SUPPORT_PERMISSIONCHECKER_CLS_NAME),
                           "checkSelfPermission",
                           Context.class,String.class);
        // A null default lets a failed call be told apart from a real result.
        Object resultObj =  EjoyCompatHelper.invokeMethod(method,null,null,context,permission);
        if(resultObj == null){
            LogUtil.w(TAG,"checkSelfPermission failed, resultObj is null");
            // -1 is the value of PackageManager.PERMISSION_DENIED, so a failure reads as denied.
            return -1;
        }else{
            int result = (Integer) resultObj;
            // Logged for every successful call, whether granted or not.
            LogUtil.w(TAG,"checkSelfPermission failed, result is:"+result);
            return result;
        }

    }


}

/*
 * Hooks that an Application forwards its startup calls to. The host first calls instance with the
 * application to store it, then forwards attachBaseContext and onCreate. attachBaseContext tries
 * to install MultiDex by reflection and ignores any failure. Both hooks then hand over to
 * PluginAdapter, and onCreate registers a CoverageChecker for activity lifecycle callbacks, but
 * only in the main process.
 */
package com.torbenix.fenvevio;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.ProcessUtil;
import com.torbenix.shadow_plugin_adapter.PluginAdapter;

import java.lang.reflect.Method;

public class FenveVioApplicationHelper {

    private  static  final FenveVioApplicationHelper sInstHelper = new FenveVioApplicationHelper();
    private static final String  TAG = "FenveVioApplicationHelp";
    public  static  Application appCtx;

    private  FenveVioApplicationHelper(){
    }

    /**
     * Every call overwrites the static appCtx, which onCreate reads, so instance must be called
     * with the application before onCreate.
     */
    public  static  FenveVioApplicationHelper instance (Application ctx){
        FenveVioApplicationHelper.appCtx = ctx;
        return  sInstHelper;
    }
    
    public void onCreate(){
        Log.d(TAG,"FenveVioApplicationHelper onCreate called");
        if (ProcessUtil.isMainProcess(appCtx)) {
            LogUtil.d(TAG, "main process, begin bind CoverageChecker");
            appCtx.registerActivityLifecycleCallbacks(new CoverageChecker(appCtx));
        }

        PluginAdapter.onApplicationCreate(appCtx);
    }

    public void attachBaseContext(Context ctx)
    {
        Log.d(TAG,"FenveVioApplicationHelper attachBaseContext called");
        try{
            multiDexInstall(ctx);

        }catch(Throwable t){
            t.printStackTrace();
        }
        PluginAdapter.onAttachBaseContext(ctx);
    }

    /**
     * Reflection keeps both MultiDex libraries out of the compile dependencies. The AndroidX class
     * is tried first, then the support library. If both are missing, the exception reaches
     * attachBaseContext, is printed, and PluginAdapter still runs.
     */
    private void multiDexInstall(Context base) throws Exception
    {
        Class multiDex;
        try{
            multiDex = Class.forName("androidx.multidex.MultiDex");
        }catch(Exception e){
            Log.w("FenveVioApplication","multiDexInstall error="+e.getMessage()+", now try android.support.multidex.MultiDex");
            multiDex = Class.forName("android.support.multidex.MultiDex");
        }
        Method install = multiDex.getDeclaredMethod("install", Context.class);
        install.invoke(null, base);
    }
}

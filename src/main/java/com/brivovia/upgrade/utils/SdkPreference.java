/*
 * Stores per-name MD5 strings for a dex prefix and suffix in one private SharedPreferences file,
 * opened lazily from the application context held in CommonVars. Each accessor calls the
 * synchronized init when the cached instance is null, and init checks again inside the lock so the
 * file is opened once. Keys are a base constant, a dot and expName, so each name keeps its own
 * pair of values.
 */
package com.brivovia.upgrade.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.brivovia.apmsdk.framework.common.CommonVars;

public class SdkPreference {

    private final static String CLASS_NAME = "SdkPreference";

    /**
     * Cached preferences; stays null while the application context is null, and then each later
     * accessor calls init again.
     */
    private static SharedPreferences _sdkPref = null;


    /**
     * The name of the shared preference file for storing.
     */
    private static final String PREF_UCGAME_SDK_NAME = "cn.uc.gamesdk.pref";

    private static final String PREF_ODEX_SUFFIX_MD5 = "cn.uc.paysdk.dex.suffix.md5";
    private static final String PREF_ODEX_PERFIX_MD5 = "cn.uc.paysdk.dex.perfix.md5";


    private static synchronized void init(){
        if(_sdkPref == null) {
            Context app =  CommonVars.context.getApplicationContext();
            if(app != null) {
                // Mode 0 is Context.MODE_PRIVATE.
                _sdkPref = app.getSharedPreferences(PREF_UCGAME_SDK_NAME,0);
            }
        }

    }

    public static String getODexSuffixMd5(String expName){
        if(_sdkPref == null){
            init();
        }
        // Returns the empty string when no value has been stored for this name.
        return _sdkPref.getString(PREF_ODEX_SUFFIX_MD5 + "." + expName, "");
    }

    public static synchronized void setODexSuffixMd5(String expName, String odexSuffixMd5){
        if(_sdkPref == null){
            init();
        }
        Editor editor = _sdkPref.edit();
        String name = PREF_ODEX_SUFFIX_MD5 + "." + expName;
        editor.putString(name,odexSuffixMd5);
        // commit writes synchronously; its boolean result is not checked here.
        editor.commit();
    }

    public static String getODexPerfixMd5(String expName){
        if(_sdkPref == null){
            init();
        }
        return _sdkPref.getString(PREF_ODEX_PERFIX_MD5 + "." + expName, "");
    }

    public static synchronized void setODexPerfixMd5(String expName, String odexSuffixMd5){
        if(_sdkPref == null){
            init();
        }
        Editor editor = _sdkPref.edit();
        String name = PREF_ODEX_PERFIX_MD5 + "." + expName;
        editor.putString(name,odexSuffixMd5);
        editor.commit();
    }

    public static synchronized void clearData(){
        if(_sdkPref == null){
            init();
        }
        Editor editor = _sdkPref.edit();
        // Clears every key in the file, including values for all names, not only the ones these
        // setters wrote.
        editor.clear();
        editor.commit();

    }
}

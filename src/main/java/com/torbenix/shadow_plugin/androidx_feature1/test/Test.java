/*
 * Demo helper: printHello writes a debug log line and shows a long Toast on the given activity, so
 * it needs a thread that can show UI.
 */
package com.torbenix.shadow_plugin.androidx_feature1.test;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class Test {

    private static final String TAG = "TestPlugin";

    /**
     * 打印 "Hello plugin" 并弹出 Toast
     */
    public static void printHello(Activity activity) {
        Log.d(TAG,"Hello plugin");
        Toast.makeText(activity, "Hello featrue1", Toast.LENGTH_LONG).show();
    }

}

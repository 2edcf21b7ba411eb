package cn.melbenex.sdk.utils;

import android.content.Context;

public class ContextHolder {
    private static volatile Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }
}

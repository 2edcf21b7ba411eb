package com.torbenix.shadow_plugin.androidx_base.img_picker.picker;

import android.app.Activity;
import android.content.Context;

/**
 * Glide must not load into an Activity that is finishing or destroyed.
 */
public class ImageLoaderUtils {

    public static boolean assertValidRequest(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}

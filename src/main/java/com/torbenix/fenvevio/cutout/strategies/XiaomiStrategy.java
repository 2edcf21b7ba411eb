/*
 * Implements cutout detection for Xiaomi devices. The presence of a notch comes from the system
 * property ro.miui.notch, which is read through reflection on the hidden SystemProperties class.
 * The notch size comes from the platform dimension resources notch_width and notch_height.
 */
package com.torbenix.fenvevio.cutout.strategies;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Method;

@SuppressWarnings({"unchecked", "BooleanMethodIsAlwaysInverted"})
public class XiaomiStrategy extends LocalCutoutStrategy {
    
    @Override
    protected boolean hasNotchInScreen(Activity activity) {
        boolean ret = false;
        // Only the exact value 1 counts as a notch; a missing property, any other value, or a
        // failed reflective lookup all give the default of 0.
        int result = XiaomiStrategy.getInt(activity, "ro.miui.notch", 0);
        if (result == 1) {
            ret = true;
        }
        return ret;
    }

    @Override
    protected int[] getNotchSize(Activity activity) {
        Resources resources = activity.getResources();
        // The result is never null: a dimension resource that is not found leaves its slot at 0,
        // so a device without these resources reports {0, 0}.
        int[] cutoutInfo = new int[2];
        int resourceId = 0;
        resourceId = resources.getIdentifier("notch_width", "dimen", "android");
        if (resourceId > 0) {
            cutoutInfo[0] = resources.getDimensionPixelSize(resourceId);
        }
        resourceId = resources.getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            cutoutInfo[1] = resources.getDimensionPixelSize(resourceId);
        }
        return cutoutInfo;
    }
    
    @Override
    public String getTag() {
        return "XiaomiStrategy";
    }
    
    // Calls SystemProperties.getInt(key, def) reflectively on the context's class loader; if the
    // class, the method or the call fails in any way, it returns def instead of throwing.
    public static Integer getInt(Context context, String key, int def) throws IllegalArgumentException {
        Integer ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");

            //参数类型
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", typeArgs);
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            valueArgs[1] = new Integer(def);
            ret = (Integer) get.invoke(SystemProperties, valueArgs);
        } catch (IllegalArgumentException iAE) {
            ret = def;
        } catch (Exception e) {
            ret = def;
        }
        return ret;
    }
    
}

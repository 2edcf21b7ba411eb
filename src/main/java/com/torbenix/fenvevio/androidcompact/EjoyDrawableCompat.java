/*
 * Tints a drawable directly with the platform Drawable API in SRC_ATOP mode, without the
 * reflective DrawableCompat lookup used elsewhere in the package.
 */
package com.torbenix.fenvevio.androidcompact;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class EjoyDrawableCompat {

    private static final String ANDROIDX_DRAWABLE_COMPAT_CLS_NAME="androidx.core.graphics.drawable.DrawableCompat";
    private static final String SUPPORT_DRAWABLE_COMPAT_CLS_NAME="android.support.v4.graphics.drawable.DrawableCompat";

    /*
      * DrawableCompat.setTintList
      * */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // mutate gives the drawable its own state, so the tint set below does not spread to other
        // drawables loaded from the same resource.
        final Drawable wrappedDrawable = drawable.mutate();
        wrappedDrawable.setTintList(colors);
        // SRC_ATOP draws the tint colour only where the drawable already has pixels.
        wrappedDrawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
        wrappedDrawable.mutate();
        return wrappedDrawable;
    }

    private static Class findCompatClass(){
        return EjoyCompatHelper.findClass(ANDROIDX_DRAWABLE_COMPAT_CLS_NAME,SUPPORT_DRAWABLE_COMPAT_CLS_NAME);
    }

}

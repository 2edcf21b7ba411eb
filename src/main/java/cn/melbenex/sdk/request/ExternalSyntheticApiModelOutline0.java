/*
 * Static helpers, each wrapping one platform constructor, field assignment or method call so it
 * can be invoked through a plain static method. The overloads of m differ only in parameter types,
 * and the no-argument one builds a decorated media custom view style.
 */
package cn.melbenex.sdk.request;

import android.app.Notification;
import android.app.NotificationChannel;
import android.media.ExifInterface;
import android.media.session.MediaSessionManager;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import com.torbenix.fenvevio.push.LocalNotificationProgressService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public final /* synthetic */ class ExternalSyntheticApiModelOutline0 {
    public static Notification.DecoratedMediaCustomViewStyle m() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    public static NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    /**
     * IOException from the ExifInterface constructor is thrown on to the caller.
     */
    public static ExifInterface m(InputStream inputStream) throws IOException {
        return new ExifInterface(inputStream);
    }

    public static MediaSessionManager.RemoteUserInfo m(String str, int i, int i2) {
        return new MediaSessionManager.RemoteUserInfo(str, i, i2);
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static void noOp() {
    }

    public static void m(WindowManager.LayoutParams layoutParams, int i) {
        // Changes the passed params in place and returns nothing, as the EditorInfo overload below
        // also does.
        layoutParams.layoutInDisplayCutoutMode = i;
    }

    public static void m(EditorInfo editorInfo, String[] strArr) {
        editorInfo.contentMimeTypes = strArr;
    }

    public static void m(LocalNotificationProgressService localNotificationProgressService, int i) {
        // The int goes unchanged to stopForeground, so it is read as that call's flags.
        localNotificationProgressService.stopForeground(i);
    }

    public static void m2() {
    }
}

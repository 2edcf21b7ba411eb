package com.torbenix.fenvevio.toast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** TOAST_OPEN shows the message; a duration above 2 seconds makes it long. */
@RunWith(RobolectricTestRunner.class)
public class ToastTest {

    @Test
    public void toastShowsMessageWithDuration() throws Exception {
        TestSdk.start();
        LuaCall.invoke("TOAST_OPEN", "{\"message\":\"saved\",\"option\":{}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        LuaCall.invoke("TOAST_OPEN", "{\"message\":\"long\",\"option\":{\"duration\":3.5}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}

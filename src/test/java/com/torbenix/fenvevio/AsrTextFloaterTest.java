package com.torbenix.fenvevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** ASR_TEXT_UPDATE shows and updates one floating caption; ASR_TEXT_DISMISS removes it. */
@RunWith(RobolectricTestRunner.class)
public class AsrTextFloaterTest {

    @Test
    public void captionFollowsUpdatesAndDismiss() throws Exception {
        TestSdk.start();
        ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                TestSdk.activity.getSystemService(Context.WINDOW_SERVICE));
        int before = wm.getViews().size();
        LuaCall.invoke("ASR_TEXT_UPDATE", "{\"text\":\"hello\"}", null);
        LuaCall.invoke("ASR_TEXT_UPDATE", "{\"text\":\"hello world\"}", null);
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = wm.getViews();
        assertEquals(before + 1, views.size());
        assertEquals("hello world", ((TextView) views.get(views.size() - 1)).getText().toString());
        LuaCall.invoke("ASR_TEXT_DISMISS", "{}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, wm.getViews().size());
    }
}

package com.torbenix.fenvevio.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;
import com.torbenix.fenvevio.UiTestViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** LOADING_SHOW with a title: the overlay's cancel button answers {"value":-1}. */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    @Test
    public void cancelButtonRepliesMinusOne() throws Exception {
        TestSdk.start();
        LuaCall.async_call("LOADING_SHOW", 71, "{\"option\":{\"title\":\"Wait\",\"cancel_button_title\":\"Stop\"}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        View stop = UiTestViews.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Stop");
        assertNotNull(stop);
        stop.performClick();
        assertEquals(-1, TestSdk.awaitCallback("ASYNC_CALL", 71).getInt("value"));
    }
}

package com.torbenix.fenvevio.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.torbenix.fenvevio.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** The local broadcast bus, set up by the SDK start: a channel goes to its vendor, whose reply finds the caller by id. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastRelayTest {

    @Test
    public void vendorAnswersThroughTheBus() throws Exception {
        TestSdk.start();
        final AtomicReference<Bundle> got = new AtomicReference<Bundle>();
        Bundle ask = new Bundle();
        ask.putString("function", "GET_WUAINFO");
        boolean sent = BroadcastManager.getInstance().sendBroadcast("security", ask,
                new BroadcastManager.BroadcastCallback(new String[]{"GET_WUAINFO_RESULT"}) {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        got.set(bundle);
                    }

                    @Override
                    public void onFailed(int errorCode, String message, Throwable extra) {
                    }
                });
        assertTrue(sent);
        ShadowLooper.idleMainLooper();
        assertEquals("GET_WUAINFO_RESULT", got.get().getString("function"));
        assertTrue(got.get().getString("mWUAInfo").startsWith("{"));
    }
}

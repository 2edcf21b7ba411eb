package com.torbenix.unisdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.StubLuaVm;
import com.torbenix.fenvevio.TestSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lifecycle calls that reach the unisdk before its start are replayed to the vendors it loads (own class: the proxy is loaded once a process). */
@RunWith(RobolectricTestRunner.class)
public class VendorLifecycleReplayTest {
    private static final int EVENT_EVENT = 4;

    @Test
    public void createBeforeInitReachesTheVendorsOnceTheyAreLoaded() throws Exception {
        StubLuaVm vm = TestSdk.prepare();
        vm.setReply("native.core.init", "init", "2", "[true]");
        // the game was opened from a push notification
        TestSdk.activity.setIntent(new Intent().putExtra("ejoy:msg_id", "m1"));
        FenveVio.getInstance().onCreate(TestSdk.activity);
        TestSdk.init();
        TestSdk.awaitEvent("initSuccess");
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"FIREBASE\",\"type\":\"CAST_LUA_INIT_FINISH\"}", null);
        JSONObject event = TestSdk.awaitCallback("UNISDK_EVENT", EVENT_EVENT);
        assertEquals("FIREBASE", event.getString("channel"));
        assertEquals("m1", event.getJSONObject("body").getJSONObject("ext").getString("msg_id"));
    }
}

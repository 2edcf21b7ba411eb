package com.torbenix.fenvevio.apmhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.StubLuaVm;
import com.torbenix.fenvevio.TestSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** CPU/memory figures and the network watch, as Lua asks for them. */
@RunWith(RobolectricTestRunner.class)
public class ApmHelperJobsTest {
    private StubLuaVm vm;

    @Before
    public void setUp() throws Exception {
        vm = TestSdk.start();
    }

    @Test
    public void cpuMonitorAndMemoryReplies() throws Exception {
        LuaCall.sync_call("SYSINFO_CPU_START_MONITOR", "{}", null);
        assertEquals("true", LuaCall.sync_call("SYSINFO_CPU_MONITOR_ENABLE", "{}", null));
        LuaCall.async_call("SYSINFO_CPU_USAGE", 91, "{}", null);
        JSONObject cpu = TestSdk.awaitCallback("ASYNC_CALL", 91);
        assertTrue(cpu.getBoolean("enable"));
        assertEquals(Runtime.getRuntime().availableProcessors(), cpu.getInt("cpuCore"));
        LuaCall.async_call("SYSINFO_MEMORY_V2", 92, "{}", null);
        assertTrue(TestSdk.awaitCallback("ASYNC_CALL", 92).getLong("VmRSS") > 0);
        LuaCall.sync_call("SYSINFO_CPU_STOP_MONITOR", "{}", null);
        assertEquals("false", LuaCall.sync_call("SYSINFO_CPU_MONITOR_ENABLE", "{}", null));
    }

    @Test
    public void screenRefreshRateAfterThirtyFrames() throws Exception {
        LuaCall.async_call("GET_SCREEN_REFRESH_RATE", 93, "{}", null);
        for (int i = 0; i < 100 && vm.callbacks().toString().indexOf("ASYNC_CALL 93") < 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
        JSONObject rate = TestSdk.awaitCallback("ASYNC_CALL", 93);
        long display = (long) TestSdk.activity.getWindowManager().getDefaultDisplay().getRefreshRate();
        assertEquals(display, rate.getLong("frame_rate_max"));
        assertTrue(rate.getLong("device_rate_max") >= display);
        assertTrue(rate.getLong("frame_rate_now") > 0);
    }

    private int networkEvents() {
        int n = 0;
        for (StubLuaVm.Callback c : vm.callbacks()) {
            if ("APP_EVENT".equals(c.type) && c.cbid == 10) {
                n++;
            }
        }
        return n;
    }

    private void changeConnectivityAndAwait(final int events) {
        TestSdk.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSdk.await("network events " + events, new Callable<Boolean>() {
            public Boolean call() {
                return networkEvents() == events;
            }
        });
    }

    @Test
    public void networkWatchReportsStateAndRestartsAfterStop() throws Exception {
        LuaCall.sync_call("SYSINFO_NETWORK_MONITOR_START", "{}", null);
        changeConnectivityAndAwait(1);
        JSONObject event = TestSdk.awaitCallback("APP_EVENT", 10);
        assertEquals("networkStateChange", event.getString("type"));
        String state = LuaCall.sync_call("SYSINFO_NETWORK_CURRENT_STATE", "{}", null);
        assertEquals(String.valueOf(event.getInt("state")), state);

        LuaCall.sync_call("SYSINFO_NETWORK_MONITOR_STOP", "{}", null);
        TestSdk.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, networkEvents());

        LuaCall.sync_call("SYSINFO_NETWORK_MONITOR_START", "{}", null);
        changeConnectivityAndAwait(2);
    }
}

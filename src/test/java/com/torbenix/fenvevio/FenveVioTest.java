package com.torbenix.fenvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The host side: Lua-host bootstrap, what happens while no Lua state exists, privacy-gated ids. */
@RunWith(RobolectricTestRunner.class)
public class FenveVioTest {

    @Test
    public void luaHostModeRoutesTheChannelThroughLuaCall() throws Exception {
        StubLuaVm vm = TestSdk.prepare();
        FenveVio.getInstance().init(TestSdk.activity, new LuaCallbackHandler() {
            @Override
            public void post(Runnable runnable) {
                runnable.run();
            }
        });
        FenveVio.getInstance().luaInit(0, false);
        Call call = SDKCall.getIntance().getSDKCall();
        assertTrue(call instanceof LuaCall);
        assertFalse(call instanceof JSCall);
        vm.setReply("m", "f", "[7]");
        assertEquals(Integer.valueOf(7), FenveVio.getInstance().getLuaChannel().syncInvoke("m", "f", Integer.class, "a"));
        assertEquals("[\"a\"]", vm.lastRequest("m", "f").params.toString());
    }

    @Test
    public void callbacksWaitForTheNextStateInOrderAndOnlyTheLastLossableOne() throws Exception {
        final StubLuaVm vm = TestSdk.start();
        FenveVio.getInstance().luaClose();
        LuaCall.sendEventToLua("E", 1, new JSONObject(), null);
        LuaCall.sendEventToLua("E", 2, new JSONObject(), null);
        FenveVio.getInstance().onLossableLuaCallback("L", 1, new JSONObject(), null);
        FenveVio.getInstance().onLossableLuaCallback("L", 2, new JSONObject(), null);
        Thread.sleep(100);
        assertEquals("[]", queued(vm).toString());
        FenveVio.getInstance().luaInit(0, false);
        TestSdk.await("queued callbacks", new Callable<Boolean>() {
            public Boolean call() {
                return queued(vm).size() >= 3;
            }
        });
        assertEquals("[E 1, E 2, L 2]", queued(vm).toString());
    }

    @Test
    public void deviceIdIsReadOnlyWithPhonePermission() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDeviceId("dev-1");
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("", FenveVioPrivacyManager.getDeviceId(tm));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("dev-1", FenveVioPrivacyManager.getDeviceId(tm));
    }

    private static List<String> queued(StubLuaVm vm) {
        List<String> out = new ArrayList<String>();
        for (StubLuaVm.Callback c : vm.callbacks()) {
            if (c.type.equals("E") || c.type.equals("L")) {
                out.add(c.type + " " + c.cbid);
            }
        }
        return out;
    }
}

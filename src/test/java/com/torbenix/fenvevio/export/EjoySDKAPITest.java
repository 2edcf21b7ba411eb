package com.torbenix.fenvevio.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbenix.fenvevio.StubLuaVm;
import com.torbenix.fenvevio.TestSdk;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EjoySDKAPITest {

    @Test
    public void sdkInitReachesOnInitSuccessThroughLua() throws Exception {
        StubLuaVm vm = TestSdk.start();
        assertTrue(vm.chunks().contains("fenvevio_lua/fenvevio_loader.lua"));
        StubLuaVm.Request res = vm.lastRequest("res.fenvevio_res_manager", "init");
        StubLuaVm.Request init = vm.lastRequest("native.core.init", "init");
        assertTrue(vm.requests().indexOf(res) < vm.requests().indexOf(init));
        // config, the account listener map (one Lua callback per event), the init callback
        assertEquals(3, init.params.length());
        assertTrue(init.params.getJSONObject(1).getJSONObject("acquire_listener").has("_func_id"));
        // already initialised: the next handler is answered at once
        TestSdk.events.clear();
        EjoySDKAPI.instance().sdkInit(TestSdk.activity, new SDKParams(), TestSdk.HANDLER);
        assertEquals("[initSuccess]", TestSdk.events.toString());
    }

    @Test
    public void luaInitFalseFailsAndAllowsRetry() throws Exception {
        StubLuaVm vm = TestSdk.prepare();
        vm.setReply("native.core.init", "init", "2", "[false]");
        TestSdk.init();
        TestSdk.awaitEvent("initFailed");
        assertEquals("initFailed -1 Init Failed", TestSdk.events.get(0));
        vm.setReply("native.core.init", "init", "2", "[true]");
        TestSdk.init();
        TestSdk.awaitEvent("initSuccess");
    }

    @Test
    public void resCheckFailureIsReportedWithLuaCode() throws Exception {
        StubLuaVm vm = TestSdk.prepare();
        vm.setReply("res.fenvevio_res_manager", "init", "[{\"type\":\"formatted\",\"code\":-1,\"data\":\"{\\\"code\\\":404,\\\"msg\\\":\\\"no res\\\"}\"}]");
        TestSdk.init();
        TestSdk.awaitEvent("initFailed");
        assertEquals("initFailed 404 no res", TestSdk.events.get(0));
        assertEquals(null, vm.lastRequest("native.core.init", "init"));
    }

    @Test
    public void updatedResRestartsLuaBeforeInit() throws Exception {
        StubLuaVm vm = TestSdk.prepare();
        vm.setReply("res.fenvevio_res_manager", "init", "[{\"type\":\"formatted\",\"code\":200,\"data\":\"{\\\"res_updated\\\":true}\"}]");
        vm.setReply("native.core.init", "init", "2", "[true]");
        TestSdk.init();
        TestSdk.awaitEvent("initSuccess");
        int loaders = 0;
        for (String chunk : vm.chunks()) {
            if (chunk.equals("fenvevio_lua/fenvevio_loader.lua")) {
                loaders++;
            }
        }
        assertEquals(2, loaders);
    }

    @Test
    public void accountListenersReachTheGameHandler() throws Exception {
        StubLuaVm vm = TestSdk.start();
        StubLuaVm.Request init = vm.lastRequest("native.core.init", "init");
        vm.call(init.callbackId("1.acquire_listener"), new JSONArray("[true, \"tok\", {}]"));
        TestSdk.awaitEvent("loginSuccess");
        assertTrue(TestSdk.events.toString(), TestSdk.events.toString().contains("\"token\":\"tok\""));
        vm.call(init.callbackId("1.pay_listener"), new JSONArray("[false, \"order-1\", 7, \"declined\", {}]"));
        TestSdk.awaitEvent("payFail");
        vm.call(init.callbackId("1.exit_listener"), new JSONArray("[true]"));
        TestSdk.awaitEvent("exitSuccess");
    }
}

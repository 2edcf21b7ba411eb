package com.gamesec;

import cn.melbenex.sdk.core.XDataEventServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;



import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SECURITY and JF vendors' Lua calls into the collector and the XData SDK, with the SDK started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class SecurityVendorJobsTest {
    private final XDataEventServer xdata = new XDataEventServer();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(xdata);
        server.start();
        TestSdk.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void securityInitDataIsReportedThroughTheXDataSdk() throws Exception {
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"JF\",\"type\":\"CAST_INIT_JF\",\"api_server\":\"" + server.url("/") + "\",\"upload_time\":600000}", null);
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"SECURITY\",\"type\":\"CAST_SECURITY_INIT_DATA\",\"gameid\":\"g1\",\"region\":\"eu\"}", null);
        // the collector reports from its own thread: ask for an upload now and then until its event has gone
        final int[] tick = {0};
        TestSdk.await("security event uploaded", new Callable<Boolean>() {
            public Boolean call() {
                if (tick[0]++ % 100 == 0) {
                    LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"JF\",\"type\":\"CAST_COMMIT_EVENT\",\"event_name\":\"game.start\",\"opts\":{\"is_upload_now\":true}}", null);
                }
                return xdata.names.contains("security.init") && xdata.names.contains("game.start");
            }
        });
    }

    @Test
    public void privacyMapAndRelayAnswerLua() throws Exception {
        JSONObject mw = new JSONObject(LuaCall.sync_call("UNISDK_SYNC_CALL", "{\"channel\":\"SECURITY\",\"type\":\"SYNC_GET_MW\"}", null));
        assertTrue(mw.toString(), mw.has("x-utdid"));
        LuaCall.async_call("UNISDK_ASYNC_CALL", 81, "{\"channel\":\"SECURITY\",\"type\":\"ASYNC_GET_WATERMARK_INFO\"}", null);
        // the relay's URL and headers sit under hidden keys, so the request cannot be sent
        JSONObject reply = TestSdk.awaitCallback("ASYNC_CALL", 81);
        assertEquals(-1, reply.getInt("code"));
    }
}

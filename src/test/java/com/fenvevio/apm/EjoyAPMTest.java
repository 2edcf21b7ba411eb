package com.fenvevio.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvevio.apm.netanalysis.command.bean.UCommandStatus;
import com.fenvevio.apm.netanalysis.command.net.ping.PingCallback;
import com.fenvevio.apm.netanalysis.command.net.ping.PingResult;
import com.fenvevio.apm.netanalysis.command.net.traceroute.TracerouteCallback;
import com.fenvevio.apm.netanalysis.command.net.traceroute.TracerouteResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Ping and traceroute as the unisdk APM channel starts them, to this machine. */
@RunWith(RobolectricTestRunner.class)
public class EjoyAPMTest {

    private static Object[] ping(String host) throws Exception {
        final BlockingQueue<Object[]> done = new ArrayBlockingQueue<Object[]>(1);
        EjoyAPM.getInstance().ping(host, new PingCallback() {
            @Override
            public void onPingFinish(PingResult result, UCommandStatus status) {
                done.add(new Object[]{result, status});
            }
        });
        return done.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void pingAndTracerouteLocalHost() throws Exception {
        EjoyAPM.getInstance().init(RuntimeEnvironment.getApplication());
        EjoyAPM.getInstance().register();
        Object[] p = ping("127.0.0.1");
        assertEquals(UCommandStatus.CMD_STATUS_SUCCESSFUL, p[1]);
        JSONObject json = new JSONObject(p[0].toString());
        assertEquals(4, json.getInt("sent"));
        assertEquals(0, json.getInt("loss"));

        final BlockingQueue<Object[]> done = new ArrayBlockingQueue<Object[]>(1);
        EjoyAPM.getInstance().traceroute("127.0.0.1", new TracerouteCallback() {
            @Override
            public void onTracerouteFinish(TracerouteResult result, UCommandStatus status) {
                done.add(new Object[]{result, status});
            }
        });
        Object[] t = done.poll(20, TimeUnit.SECONDS);
        assertEquals(UCommandStatus.CMD_STATUS_SUCCESSFUL, t[1]);
        JSONObject route = new JSONObject(t[0].toString());
        assertTrue(route.getBoolean("reached"));
        assertEquals("127.0.0.1", route.getJSONArray("hops").getJSONObject(route.getJSONArray("hops").length() - 1).getString("ip"));

        Object[] unknown = ping("no-such-host.invalid");
        assertEquals(UCommandStatus.CMD_STATUS_UNKNOWN_HOST, unknown[1]);
        assertEquals(null, unknown[0]);
    }
}

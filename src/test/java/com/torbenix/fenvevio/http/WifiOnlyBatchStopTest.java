package com.torbenix.fenvevio.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.torbenix.fenvevio.EjoyDownloadBatchSubmitManager;
import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.StubLuaVm;
import com.torbenix.fenvevio.TestSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A wifi_only batch of a passive host in the background is stopped when the network turns mobile.
 * A class of its own: the network monitor and the batch manager are process-wide and stay bound to
 * the first test's application.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiOnlyBatchStopTest {
    private MockWebServer server;
    private StubLuaVm vm;
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        vm = TestSdk.start();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                release.await(10, TimeUnit.SECONDS);
                return new MockResponse().setBody("late");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        release.countDown();
        server.shutdown();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) TestSdk.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        TestSdk.activity.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean stoppedEventSent() throws Exception {
        for (StubLuaVm.Callback c : vm.callbacks()) {
            if ("BATCH_SUBMIT_EVENT".equals(c.type) && c.cbid == 0) {
                JSONObject e = new JSONObject(c.msg);
                return "stopped".equals(e.getString("state"))
                        && "w1".equals(e.getJSONObject("data").getString("multi_task_id"));
            }
        }
        return false;
    }

    @Test
    public void mobileNetworkStopsWifiOnlyBatch() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // the host hands its own Lua state in (passive mode), then goes to the background
        FenveVio.getInstance().luaInit(7, true);
        LuaCall.sync_call("SYSINFO_NETWORK_MONITOR_START", "{}", null);
        FenveVio.getInstance().onStop(TestSdk.activity);
        File dir = new File(TestSdk.activity.getFilesDir(), "wifi");
        JSONObject item = new JSONObject().put("cbid", 91).put("encode_path", "w.bin").put("taskId", "t-w")
                .put("file", new File(dir, "w.tmp").getPath()).put("dest", new File(dir, "w.bin").getPath());
        LuaCall.async_call("submit_download_list", 90, new JSONObject().put("list", new JSONArray().put(item))
                .put("opts", new JSONObject().put("multi_task_id", "w1").put("network_strategy", "wifi_only"))
                .put("file_ext", new JSONObject().put("base_url", "http://127.0.0.1:" + server.getPort())
                        .put("dest_parent_path", dir.getPath())).toString(), null);
        TestSdk.awaitCallback("ASYNC_CALL", 90);
        TestSdk.await("w.bin requested", new Callable<Boolean>() {
            public Boolean call() {
                return server.getRequestCount() >= 1;
            }
        });

        network(ConnectivityManager.TYPE_MOBILE);
        assertNull(EjoyDownloadBatchSubmitManager.getInstance().queryMultiTaskId(90));
        assertFalse(stoppedEventSent());
        FenveVio.getInstance().onStart(TestSdk.activity);
        FenveVio.getInstance().onResume(TestSdk.activity);
        TestSdk.await("stopped event", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return stoppedEventSent();
            }
        });
        release.countDown();
        Thread.sleep(1000);
        assertFalse(new File(dir, "w.bin").exists());
        assertEquals(1, server.getRequestCount());
    }
}

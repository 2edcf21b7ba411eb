package com.torbenix.fenvevio.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbenix.fenvevio.EjoyDownloadBatchSubmitManager;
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
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** submit_download_list through the batch manager, then HTTP_STOP of the batch's running task. */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadStopTest {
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
                if (request.getPath().endsWith("/b.bin")) {
                    release.await(10, TimeUnit.SECONDS);
                    return new MockResponse().setBody("late");
                }
                return new MockResponse().setBody("first");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        release.countDown();
        server.shutdown();
    }

    private JSONObject item(int cbid, String name, File dir) throws Exception {
        return new JSONObject().put("cbid", cbid).put("encode_path", name).put("taskId", "t-" + name)
                .put("file", new File(dir, name + ".tmp").getPath()).put("dest", new File(dir, name).getPath());
    }

    /** The batch manager flushes to Lua after its notify interval on the (paused) device clock. */
    private boolean batchReplied(int cbid) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        Thread.sleep(50);
        for (StubLuaVm.Callback c : vm.callbacks()) {
            if ("BATCH_SUBMIT_EVENT".equals(c.type)) {
                JSONArray list = new JSONObject(c.msg).getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    if ("ASYNC_CALL".equals(o.getString("cb_type")) && o.getInt("cbid") == cbid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Test
    public void stopCancelsAStandaloneDownload() throws Exception {
        final File dir = new File(TestSdk.activity.getFilesDir(), "solo");
        LuaCall.async_call("HTTP_GET", 85, new JSONObject().put("url", "http://127.0.0.1:" + server.getPort() + "/b.bin")
                .put("params", new JSONObject().put("taskId", "t-solo").put("file", new File(dir, "b.tmp").getPath())
                        .put("dest", new File(dir, "b.bin").getPath())).toString(), null);
        TestSdk.await("b.bin requested", new Callable<Boolean>() {
            public Boolean call() {
                return server.getRequestCount() >= 1;
            }
        });
        LuaCall.async_call("HTTP_STOP", 86, new JSONObject().put("taskId", "t-solo").toString(), null);
        assertTrue(TestSdk.awaitCallback("ASYNC_CALL", 86).getBoolean("succ"));
        release.countDown();
        assertEquals(7011001, TestSdk.awaitCallback("ASYNC_CALL", 85).getInt("status"));
        assertFalse(new File(dir, "b.bin").exists());
    }

    @Test
    public void stopCancelsTheBatchAndItsRunningDownload() throws Exception {
        final File dir = new File(TestSdk.activity.getFilesDir(), "batch");
        dir.mkdirs();
        JSONObject data = new JSONObject()
                .put("list", new JSONArray().put(item(81, "a.bin", dir)).put(item(82, "b.bin", dir)))
                .put("opts", new JSONObject().put("multi_task_id", "m1"))
                .put("file_ext", new JSONObject().put("base_url", "http://127.0.0.1:" + server.getPort() + "/res")
                        .put("dest_parent_path", dir.getPath()));
        LuaCall.async_call("submit_download_list", 80, data.toString(), null);
        assertTrue(TestSdk.awaitCallback("ASYNC_CALL", 80).getBoolean("ret"));
        TestSdk.await("a.bin batch reply", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return batchReplied(81);
            }
        });
        assertEquals("first", new String(Files.readAllBytes(new File(dir, "a.bin").toPath()), "UTF-8"));
        TestSdk.await("b.bin requested", new Callable<Boolean>() {
            public Boolean call() {
                return server.getRequestCount() >= 2;
            }
        });
        assertEquals("m1", EjoyDownloadBatchSubmitManager.getInstance().queryMultiTaskId(80));

        LuaCall.async_call("HTTP_STOP", 83, new JSONObject().put("submit_cbid", 80)
                .put("taskIdArr", new JSONArray().put("t-b.bin")).toString(), null);
        assertTrue(TestSdk.awaitCallback("ASYNC_CALL", 83).getBoolean("succ"));
        assertNull(EjoyDownloadBatchSubmitManager.getInstance().queryMultiTaskId(80));
        release.countDown();
        Thread.sleep(1000);
        assertFalse(batchReplied(82));
        assertFalse(new File(dir, "b.bin").exists());
    }
}

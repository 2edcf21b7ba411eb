package com.gamesec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.config.PluginManager;
import app.device3.DeviceId;
import app.lifecycle.AppMonitor;
import app.net.DataCache;
import app.net.FileResponseHandler;
import app.net.HttpClient2;
import app.net.HttpMethod;
import app.net.ReportPayloadBuilder;
import app.security3.FcManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The security collector as the SECURITY vendor drives it. */
@RunWith(RobolectricTestRunner.class)
public class DataCollectorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Map<String, String> gameData = new HashMap<>();
    private final AtomicReference<Map<String, Object>> reported = new AtomicReference<>();
    private final CountDownLatch reportLatch = new CountDownLatch(1);
    private String reportedEvent;

    private DataCollector startCollector() {
        Uploader uploader = new Uploader() {
            @Override
            public void commitEvent(String eventName, Map<String, Object> params, boolean crucial) {
                reportedEvent = eventName;
                reported.set(params);
                reportLatch.countDown();
            }

            @Override
            public void commitEvent(String eventName, String content, boolean crucial) {
            }
        };
        GameDataLoader loader = new GameDataLoader() {
            @Override
            public String query(String key) {
                return gameData.get(key);
            }
        };
        DataCollector collector = new DataCollector.DataCollectBuilder(context, uploader).dataLoader(loader).setOversean(true).build();
        collector.start();
        return collector;
    }

    @Test
    public void initEventReportsDeviceDataWithGameValues() throws Exception {
        gameData.put("userid", "u42");
        gameData.put("gameid", "g7");
        DataCollector collector = startCollector();
        // no engine library on this host: the collector runs without it
        assertFalse(PluginManager.loaded);
        collector.OnEvent("init");
        assertTrue(reportLatch.await(10, TimeUnit.SECONDS));
        assertEquals("security.init", reportedEvent);
        Map<String, Object> data = reported.get();
        assertEquals("u42", data.get("uid"));
        assertEquals(true, data.get("oversea"));
        assertFalse(((String) data.get("abi")).isEmpty());
        assertEquals("g7", ReportPayloadBuilder.appKey);
    }

    @Test
    public void privacyInfoHasNoNullValue() throws Exception {
        startCollector();
        final AtomicReference<HashMap<String, String>> info = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        DataCollector.getMW(null, new IWUAInfoInitListener() {
            @Override
            public void onWUAInfoInitFinished(HashMap<String, String> map) {
                info.set(map);
                latch.countDown();
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // the vendor copies it into a ConcurrentHashMap, which takes no null
        new ConcurrentHashMap<>(info.get());
        new ConcurrentHashMap<>(DataCollector.getSecDataSync());
    }

    @Test
    public void fcChallengeIsPassedWhenTheEngineDoesNotStart() {
        startCollector();
        final boolean[] called = {false};
        boolean expired = DataCollector.onFCProcess(401, new HashMap(), DataCollector.WUA_RESPONSE_TYPE.KVO, new IFCProcessListener() {
            @Override
            public void onFCProcessOrNotPreAction(long sessionId, boolean hasUI) {
                called[0] = true;
            }

            @Override
            public void onFCProcessOrNotOnAction(long sessionId, DataCollector.WUA_RESPONSE_FCMainAction mainAction, long subAction, HashMap actionInfo) {
                called[0] = true;
            }
        });
        assertFalse(expired);
        assertFalse(called[0]);
        assertNull(FcManager.fcComponent);
    }

    @Test
    public void vanguardConfigIsKeptEncryptedAndSetsTheSwitches() throws Exception {
        gameData.put("vanguardConfig", "{\"scan\":0}");
        DataCollector collector = startCollector();
        collector.OnEvent("vanguard_config");
        assertEquals(0, DataCache.getConfigInt("scan"));
        assertEquals(1, DataCache.getConfigInt("other"));
        assertFalse(DataCache.getConfigBoolean("scan", true));
        for (File f : context.getFilesDir().listFiles()) {
            assertFalse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("scan"));
        }
        // a fresh start reads it back from the file
        DataCache.memMap.clear();
        startCollector();
        assertEquals(0, DataCache.getConfigInt("scan"));
    }

    @Test
    public void corruptCacheFileReadsAsEmpty() throws Exception {
        DataCache.persistValue(3, context, "k", "v");
        assertEquals(1, context.getFilesDir().listFiles().length);
        File f = context.getFilesDir().listFiles()[0];
        Files.write(f.toPath(), "broken".getBytes(StandardCharsets.UTF_8));
        DataCache.loadToMemory(context, "k", 3);
        assertEquals("", DataCache.getCachedValue(3, "k"));
    }

    @Test
    public void deviceValuesRefreshOnlyInBackground() {
        DeviceId.uid = "";
        AppMonitor.foreground = true;
        try {
            assertEquals("", DeviceId.getUid(context));
        } finally {
            AppMonitor.foreground = false;
        }
        assertEquals(String.valueOf(context.getApplicationInfo().uid), DeviceId.getUid(context));
    }

    @Test
    public void fetchedFileIsWrittenAndAFailedTryIsRetried() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setBody("file-content"));
        server.start();
        try {
            final File file = new File(context.getCacheDir(), "fetched.bin");
            new HttpClient2().requestAsync(HttpMethod.POST, server.url("/f").toString(), new JSONObject(), new byte[]{1, 2},
                    new FileResponseHandler(file), 2, 0);
            assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
            assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
            for (int i = 0; i < 100 && !file.exists(); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(200);
            assertEquals("file-content", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.shutdown();
        }
    }
}

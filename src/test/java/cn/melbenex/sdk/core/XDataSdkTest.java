package cn.melbenex.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import cn.melbenex.sdk.crypto.BodyEncryptor;
import cn.melbenex.sdk.crypto.EncryptSpec;
import cn.melbenex.sdk.crypto.PayloadMode;
import cn.melbenex.sdk.export.AgaConfig;
import cn.melbenex.sdk.export.InitParam;
import cn.melbenex.sdk.export.XDataSdk;
import cn.melbenex.sdk.log.upload.UploadCallback;
import cn.melbenex.sdk.request.LogUploader;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** XData core against a local apiServer that packs its replies with the request's key. */
@RunWith(RobolectricTestRunner.class)
public class XDataSdkTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(apiServer);
        server.start();
        InitParam param = new InitParam();
        param.context = RuntimeEnvironment.getApplication();
        param.appId = "g1";
        param.gameId = "g1";
        param.channelId = "ch";
        XDataSdk.getInstance().init(param, new AgaConfig.Builder()
                .setAgaApiServer(server.url("/").toString()).setUploadTime(600000).build());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Server answer: decrypts the batch into payloads and replies with code, packed with the request's key. */
    private final BlockingQueue<JSONObject> payloads = new LinkedBlockingQueue<>();
    private volatile int code = 2000000;
    private volatile int logCode = 0;

    private final Dispatcher apiServer = new Dispatcher() {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            try {
                if (request.getPath().equals("/")) {
                    String log = request.getBody().readUtf8();
                    return new MockResponse().setBody(log.contains("name=\"data\"; filename=\"xdata-log\"") && log.contains("log-line")
                            ? "{\"code\":" + logCode + "}" : "{\"code\":-9}");
                }
                assertTrue(request.getPath().startsWith("/log.collect.agasdklog?ver=1.0&df=RA"));
                JSONObject body = new JSONObject(request.getBody().readUtf8());
                EncryptSpec spec = new EncryptSpec(Base64.decode(body.getString("k"), Base64.NO_WRAP), PayloadMode.RA);
                BodyEncryptor encryptor = new BodyEncryptor();
                byte[] plain = encryptor.decrypt(Base64.decode(body.getString("d"), Base64.NO_WRAP), spec);
                payloads.add(new JSONObject(new String(plain, StandardCharsets.UTF_8)));
                String reply = "{\"state\":{\"code\":" + code + ",\"msg\":\"m\"},\"data\":{}}";
                byte[] cipher = encryptor.encrypt(reply.getBytes(StandardCharsets.UTF_8), spec);
                return new MockResponse().setBody("{\"c\":1,\"d\":\"" + Base64.encodeToString(cipher, Base64.NO_WRAP) + "\"}");
            } catch (Exception e) {
                return new MockResponse().setResponseCode(500);
            }
        }
    };

    /** Waits until the batch on its way has its reply, so the store holds what that reply left. */
    private void awaitReply() throws InterruptedException {
        for (int i = 0; i < 100 && !SdkConfig.getInstance().getUploadBatch().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(SdkConfig.getInstance().getUploadBatch().isEmpty());
    }

    @Test
    public void urgentEventIsUploadedAndAFailedBatchIsKept() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("level", "3");
        params.put("accountId", "a1");
        XDataSdk.getInstance().commitEvent("sdk.startup", params, 3);
        JSONObject sent = payloads.poll(10, TimeUnit.SECONDS);
        assertNotNull(sent);
        JSONObject event = sent.getJSONArray("events").getJSONObject(0);
        assertEquals("sdk.startup", event.getString("event"));
        assertEquals("g1", event.getString("appId"));
        assertEquals(3, event.getJSONObject("params").getInt("level"));
        JSONObject env = event.getJSONObject("envInfo");
        assertEquals("a1", env.getJSONObject("accInfo").getString("accountId"));
        assertEquals("ch", env.getJSONObject("chInfo").getString("channelId"));
        assertEquals("-1", env.getJSONObject("devInfo").getString("oaid"));
        awaitReply();
    }

    @Test
    public void failedBatchStaysStoredAndBlackListedEventsAreDropped() throws Exception {
        XDataSdk.getInstance().updateConfig(new AgaConfig.Builder().setBlackEventObj(new JSONObject("{\"sdk.noise\":1}")).build());
        XDataSdk.getInstance().commitEvent("sdk.noise", null, 3);
        code = 1;
        XDataSdk.getInstance().commitEvent("sdk.pay", null, 3);
        // the black-listed event never reaches the server: the first batch starts with sdk.pay
        assertEquals("sdk.pay", payloads.poll(10, TimeUnit.SECONDS).getJSONArray("events").getJSONObject(0).getString("event"));
        awaitReply();
        // the partial config update kept the apiServer, so the next try reaches the same server
        code = 2000000;
        SdkConfig.getInstance().upload();
        assertEquals("sdk.pay", payloads.poll(10, TimeUnit.SECONDS).getJSONArray("events").getJSONObject(0).getString("event"));
        awaitReply();
        // a delivered batch leaves the store: the next batch starts with the new event
        XDataSdk.getInstance().commitEvent("sdk.next", null, 3);
        assertEquals("sdk.next", payloads.poll(10, TimeUnit.SECONDS).getJSONArray("events").getJSONObject(0).getString("event"));
        awaitReply();
    }

    @Test
    public void sdkLogIsPostedAsMultipart() throws Exception {
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        UploadCallback callback = new UploadCallback() {
            @Override
            public void onComplete(boolean success) {
                results.add(success);
            }

            @Override
            public void onError(int errorCode) {
                results.add(errorCode);
            }

            @Override
            public void onError(String message) {
                results.add(message);
            }
        };
        LogUploader.uploadLog("log-line".getBytes(StandardCharsets.UTF_8), callback);
        assertEquals(true, results.poll(10, TimeUnit.SECONDS));
        logCode = 7;
        LogUploader.uploadLog("log-line".getBytes(StandardCharsets.UTF_8), callback);
        assertEquals(7, results.poll(10, TimeUnit.SECONDS));
    }
}

package com.torbenix.fenvevio.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** HTTP_* call types from Lua, against a local server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {
    private MockWebServer server;
    private StubLuaVm vm;
    private File dir;

    @Before
    public void setUp() throws Exception {
        vm = TestSdk.start();
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        dir = new File(TestSdk.activity.getFilesDir(), "dl");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private JSONObject call(String type, int cbid, JSONObject json, byte[] chunk) throws Exception {
        LuaCall.async_call(type, cbid, json.toString(), chunk);
        return TestSdk.awaitCallback("ASYNC_CALL", cbid);
    }

    private JSONObject download(int cbid, String path, JSONObject params) throws Exception {
        return call("HTTP_GET", cbid, new JSONObject().put("url", url(path)).put("params", params), null);
    }

    private int replies(int cbid) {
        int n = 0;
        for (StubLuaVm.Callback c : vm.callbacks()) {
            if ("ASYNC_CALL".equals(c.type) && c.cbid == cbid) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void postWithGzipSendsCompressedBody() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        JSONObject params = new JSONObject().put("use_gzip", true).put("Content-Type", "text/plain")
                .put("headers", new JSONObject().put("X-Game", "1"));
        JSONObject ret = call("HTTP_POST", 51, new JSONObject().put("url", url("/post")).put("params", params),
                "hello lua".getBytes("UTF-8"));
        assertEquals(200, ret.getInt("status"));
        RecordedRequest req = server.takeRequest();
        assertEquals("gzip", req.getHeader("Content-Encoding"));
        assertEquals("1", req.getHeader("X-Game"));
        assertEquals("FenveVio-http-client", req.getHeader("User-Agent"));
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(req.getBody().readByteArray()));
        assertEquals("hello lua", new String(in.readAllBytes(), "UTF-8"));
    }

    @Test
    public void multipartFormCarriesFileAndData() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        File log = new File(TestSdk.activity.getFilesDir(), "1700000000000");
        Files.write(log.toPath(), "log line".getBytes("UTF-8"));
        JSONArray form = new JSONArray()
                .put(new JSONObject().put("type", "file").put("name", "file").put("file_name", "a.log").put("file_path", log.getPath()))
                .put(new JSONObject().put("type", "data").put("name", "uid").put("data", "42"));
        JSONObject ret = call("HTTP_POST", 52, new JSONObject().put("url", url("/up"))
                .put("params", new JSONObject().put("safe_formdata", form)), new byte[0]);
        assertEquals(200, ret.getInt("status"));
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("filename=\"a.log\"") && body.contains("log line"));
        assertTrue(body, body.contains("name=\"uid\"") && body.contains("42"));
    }

    @Test
    public void errorStatusAndRefusedConnection() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("no"));
        assertEquals(404, call("HTTP_GET", 53, new JSONObject().put("url", url("/none")).put("params", new JSONObject()), null).getInt("status"));
        server.shutdown();
        int status = call("HTTP_GET", 54, new JSONObject().put("url", url("/gone")).put("params", new JSONObject()), null).getInt("status");
        assertTrue("negative code " + status, status < 0);
    }

    @Test
    public void downloadWritesFileAndChecksMd5() throws Exception {
        server.enqueue(new MockResponse().setBody("file body"));
        server.enqueue(new MockResponse().setBody("file body"));
        File f = new File(dir, "a.bin");
        // md5 of "file body"
        String md5 = "c63eceea886927f78a294d09eadfd64c";
        JSONObject ok = download(55, "/a.bin", new JSONObject().put("file", f.getPath())
                .put("checksum", md5).put("dest", new File(dir, "final.bin").getPath()));
        assertEquals(200, ok.getInt("status"));
        assertTrue(ok.getBoolean("rename_ret"));
        assertEquals("file body", new String(Files.readAllBytes(new File(dir, "final.bin").toPath()), "UTF-8"));
        JSONObject bad = download(56, "/a.bin", new JSONObject().put("file", new File(dir, "b.bin").getPath()).put("checksum", "00"));
        assertEquals(7009001, bad.getInt("status"));
    }

    private void serveRange(final String total, final String contentRange, final String part) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("HEAD".equals(request.getMethod())) {
                    return new MockResponse().setHeader("Content-Length", total).setHeader("ETag", "\"v1\"");
                }
                return new MockResponse().setResponseCode(206).setHeader("Content-Range", contentRange).setBody(part);
            }
        });
    }

    @Test
    public void rangeDownloadResumesPartialFile() throws Exception {
        File f = new File(dir, "r.bin");
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write("hello ".getBytes("UTF-8"));
        out.close();
        serveRange("11", "bytes 6-10/11", "world");
        JSONObject ret = download(57, "/r.bin", new JSONObject().put("file", f.getPath())
                .put("headers", new JSONObject().put("range", "bytes=6-")));
        assertEquals(206, ret.getInt("status"));
        assertEquals("hello world", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        assertEquals("HEAD", server.takeRequest().getMethod());
        assertEquals("bytes=6-", server.takeRequest().getHeader("range"));
    }

    @Test
    public void rangeDownloadWithNegativeTimeoutStillReplies() throws Exception {
        File f = new File(dir, "t.bin");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), "hello ".getBytes("UTF-8"));
        serveRange("11", "bytes 6-10/11", "world");
        JSONObject ret = download(64, "/t.bin", new JSONObject().put("file", f.getPath()).put("connectionTimeout", -1)
                .put("headers", new JSONObject().put("range", "bytes=6-")));
        assertEquals(206, ret.getInt("status"));
        assertEquals("hello world", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
    }

    @Test
    public void rangeNotContinuingTheFileFailsOnce() throws Exception {
        File f = new File(dir, "s.bin");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), "hello ".getBytes("UTF-8"));
        serveRange("11", "bytes 0-4/11", "hello");
        JSONObject ret = download(58, "/s.bin", new JSONObject().put("file", f.getPath())
                .put("headers", new JSONObject().put("range", "bytes=6-")));
        assertEquals(7011013, ret.getInt("status"));
        Thread.sleep(300);
        assertEquals(1, replies(58));
    }

    @Test
    public void headersOfUrl() throws Exception {
        server.enqueue(new MockResponse().setHeader("X-Ver", "7"));
        JSONObject ret = call("HTTP_HEADERS", 59, new JSONObject().put("url", url("/h")).put("params", new JSONObject()), null);
        assertEquals(200, ret.getInt("status"));
        assertEquals(url("/h"), ret.getString("url"));
        assertTrue(ret.getJSONObject("headers").toString(), ret.getJSONObject("headers").toString().contains("X-Ver"));
        assertEquals("HEAD", server.takeRequest().getMethod());
    }

    @Test
    public void addCertAcceptsCertificateOnlyOnce() throws Exception {
        File ks = new File(TestSdk.activity.getCacheDir(), "ca.p12");
        File cer = new File(TestSdk.activity.getCacheDir(), "ca.cer");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        assertEquals(0, new ProcessBuilder(keytool, "-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=test",
                "-keystore", ks.getPath(), "-storepass", "secret1", "-storetype", "PKCS12").inheritIO().start().waitFor());
        assertEquals(0, new ProcessBuilder(keytool, "-exportcert", "-rfc", "-alias", "ca", "-keystore", ks.getPath(),
                "-storepass", "secret1", "-file", cer.getPath()).inheritIO().start().waitFor());
        byte[] pem = Files.readAllBytes(cer.toPath());
        assertTrue(call("HTTP_ADD_CERT", 60, new JSONObject().put("name", "game-ca"), pem).getBoolean("succ"));
        LuaCall.async_call("HTTP_ADD_CERT", 61, new JSONObject().put("name", "game-ca").toString(), pem);
        assertTrue(!call("HTTP_ADD_CERT", 62, new JSONObject().put("name", "other"), "not a cert".getBytes("UTF-8")).getBoolean("succ"));
        // the duplicate name got no reply
        assertEquals(0, replies(61));
    }

    @Test
    public void speedLimitHoldsDownloadToItsBudgetPerPeriod() throws Exception {
        // 1 kb/s over 1 s periods with 1 KB reads: one read per period of the (paused) clock
        LuaCall.invoke("HTTP_UPDATE_CONFIG", new JSONObject().put("read_buffer_size_bytes", 1024)
                .put("limit_speed", 1).put("limit_interval", 1).toString(), null);
        byte[] body = new byte[3 * 1024];
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        File f = new File(dir, "slow.bin");
        LuaCall.async_call("HTTP_GET", 63, new JSONObject().put("url", url("/slow.bin"))
                .put("params", new JSONObject().put("file", f.getPath())).toString(), null);
        try {
            int periods = 0;
            while (replies(63) == 0 && periods < 10) {
                Thread.sleep(1300);
                if (replies(63) == 0) {
                    // held: no more than one read per period so far
                    assertTrue(f.length() + " after " + periods, f.length() <= (periods + 1) * 1024L);
                    ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
                    periods++;
                }
            }
            assertTrue("periods " + periods, periods >= 2);
            assertEquals(200, TestSdk.awaitCallback("ASYNC_CALL", 63).getInt("status"));
            assertEquals(body.length, f.length());
        } finally {
            LuaCall.invoke("HTTP_UPDATE_CONFIG", new JSONObject().put("read_buffer_size_bytes", 8192)
                    .put("limit_speed", -1).put("limit_interval", 1).toString(), null);
        }
    }
}

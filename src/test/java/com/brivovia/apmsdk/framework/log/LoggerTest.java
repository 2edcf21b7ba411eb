package com.brivovia.apmsdk.framework.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.apmsdk.framework.common.Prefs;
import com.brivovia.apmsdk.framework.common.compat.SharedPreferencesCompat;
import com.brivovia.apmsdk.framework.log.utils.LogUtil;
import com.brivovia.payment.lib.logger.Logs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The logger as the payment init sets it up (initVars, Logger.init("logs"), setDebug), with the
 * log server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {

    private MockWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        Logger.setLogExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        Bundle b = new Bundle();
        b.putBoolean("debug_mode", true);
        b.putString("app_id", "g100");
        b.putString("userid", "u7");
        b.putString("channel_id", "ch1");
        CommonVars.initVars(app, b);
        Prefs.LOG_SERVER = server.url("/sdk/logv3.htm").toString();
        Logger.init("logs");
        Logger.getContext().getConfig().setDebug(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Waits until the file and upload executors have run what was queued before. */
    public static void flush() throws Exception {
        LogContext.FILE_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
        LogContext.NETWORK_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
    }

    private File logDir() {
        return new File(LogContext.getInstance().getInternalLogPath());
    }

    private static JSONObject record(File file, int index) throws Exception {
        JSONArray records = LogUtil.readLog(new FileInputStream(file));
        return new JSONObject(LogContext.M9_LOG_ENCODER.decode(records.getString(index)));
    }

    private JSONObject takePost() throws Exception {
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("nothing posted to the log server", request);
        assertEquals("/sdk/logv3.htm", request.getPath());
        return new JSONObject(request.getBody().readUtf8());
    }

    @Test
    public void initFillsGlobalsAndLogFolder() {
        assertEquals("g100", CommonVars.GAME_ID);
        assertEquals("u7", CommonVars.USER_ID);
        assertEquals("46001", CommonVars.SIM_OPERATOR);
        assertTrue(CommonVars.debugMode);
        assertTrue(logDir().isDirectory());
        assertEquals(app.getFilesDir().getAbsolutePath(), logDir().getParent());
        assertEquals("u7", Logger.getContext().getSystemProxy().getUserId());
    }

    @Test
    public void errorIsWrittenToSysFileAndDebugOnlyToLogcat() throws Exception {
        Logger.d("Pay", "create", "debug text");
        Logger.e("Pay", "create", 1001, "order failed", "g100");
        flush();
        File sys = new File(logDir(), LogUtil.generateLogFileName(1));
        assertEquals(1, LogUtil.getLogCount(sys.getAbsolutePath()));
        JSONObject rec = record(sys, 0);
        assertEquals("create_Pay", rec.getString("class"));
        assertEquals("1001", rec.getString("code"));
        assertEquals(4, rec.getInt("level"));
        assertEquals("order failed", rec.getString("msg"));
        assertTrue(rec.has("runtime"));
        boolean debugSeen = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pay_GPS")) {
            debugSeen |= item.msg.startsWith("debug text");
        }
        assertTrue(debugSeen);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void uploadEventIsPostedWithEnvelopeAndFileDeleted() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        Logger.logEventWithDetail("Pay", "network", "order-1", "rs=succ&url=http%3A%2F%2Fa", true, "g100");
        flush();
        JSONObject post = takePost();
        assertEquals("2", post.getString("type"));
        assertEquals("u7", post.getString("userid"));
        JSONObject entry = new JSONArray(post.getString("data")).getJSONObject(0);
        assertEquals("order-1", entry.getString("acts"));
        assertEquals("network_Pay", entry.getString("class"));
        assertEquals("succ", entry.getString("rs"));
        assertEquals("http://a", entry.getString("url"));
        JSONObject base = new JSONObject(post.getString("base"));
        assertEquals("g100", base.getJSONObject("app").getString("appid"));
        assertEquals(app.getPackageName(), base.getJSONObject("app").getString("pkgname"));
        assertEquals("cn", base.getJSONObject("sim").getString("countryiso"));
        assertEquals(0, logDir().list().length);
    }

    @Test
    public void paySdkActionIsWrittenToStatFile() throws Exception {
        Logs.a("Pay", "gw_init", "rs=start");
        flush();
        File stat = new File(logDir(), LogUtil.generateLogFileName(2));
        assertEquals(1, LogUtil.getLogCount(stat.getAbsolutePath()));
        JSONObject rec = record(stat, 0);
        assertEquals("gw_init_Pay", rec.getString("class"));
        assertEquals("gw_init", rec.getString("msg"));
    }

    @Test
    public void failedUploadKeepsTheFile() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        Logger.logEvent("Pay", "pay", "order-2", true, "g100");
        flush();
        takePost();
        String[] left = logDir().list();
        assertEquals(1, left.length);
        assertTrue(left[0], left[0].startsWith("stat_") && left[0].contains("_upload"));
        assertFalse(LogContext.sIsUploadSuccess);
    }

    @Test
    public void uploadThatThrowsAfterASuccessKeepsTheFile() throws Exception {
        Logs.a("Pay", "gw_init", "rs=start");
        flush();
        File stat = new File(logDir(), LogUtil.generateLogFileName(2));
        LogContext.sIsUploadSuccess = true;
        Prefs.LOG_SERVER = "http://127.0.0.1:1/sdk/logv3.htm";
        LogUtil.uploadLogFile(stat.getAbsolutePath(), true);
        assertTrue(stat.exists());
        assertFalse(LogContext.sIsUploadSuccess);
    }

    @Test
    public void fileWithoutUploadFlagIsSentAtTwentyRecords() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        for (int i = 1; i < LogAppenderProvider.UPLOAD_RECORD_COUNT; i++) {
            Logger.logEvent("Pay", "pay", "o" + i, false, "g100");
        }
        flush();
        assertEquals(0, server.getRequestCount());
        Logger.logEvent("Pay", "pay", "last", false, "g100");
        flush();
        assertEquals(LogAppenderProvider.UPLOAD_RECORD_COUNT, new JSONArray(takePost().getString("data")).length());
    }

    @Test
    public void initMarksAreCollectedUntilSuccess() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        Logger.mark(Logger.MARK_ERROR, "init", "a", 0, "g100");
        Logger.mark(Logger.MARK_ERROR, "init", "b", 0, "g100");
        Logger.mark(Logger.MARK_ERROR, "init", "a", 0, "g100");
        assertEquals(0, server.getRequestCount());
        Logger.mark(Logger.MARK_SUCCESS, "init", "done", 30, "g100");
        flush();
        JSONObject entry = new JSONArray(takePost().getString("data")).getJSONObject(0);
        assertEquals("a|b|", entry.getString("acts"));
        assertEquals("init", entry.getString("code"));
    }

    @Test
    public void uncaughtExceptionIsLoggedAsFatalAndUploaded() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
        flush();
        JSONObject post = takePost();
        assertEquals("4", post.getString("type"));
        JSONObject entry = new JSONArray(post.getString("data")).getJSONObject(0);
        assertEquals("fatal", entry.getString("level"));
        assertEquals("java.lang.IllegalStateException_JAVA", entry.getString("class"));
        assertTrue(entry.getString("stack").contains("boom"));
    }

    @Test
    public void nativeCrashRecordSendsTheDumpFile() throws Exception {
        File dump = new File(app.getFilesDir(), "crash.dmp");
        FileOutputStream out = new FileOutputStream(dump);
        out.write("backtrace #00 pc 0001".getBytes("UTF-8"));
        out.close();
        server.enqueue(new MockResponse().setBody("ok"));
        Logger.logSynchronously(Logger.JNI_TAG, "SIGSEGV", dump.getAbsolutePath(), true, "g100");
        flush();
        JSONObject entry = new JSONArray(takePost().getString("data")).getJSONObject(0);
        assertEquals("backtrace #00 pc 0001", entry.getString("stack"));
    }

    @Test
    public void initDeletesExpiredLogsAndUploadsOlderOnes() throws Exception {
        File dir = new File(app.getFilesDir(), "logs-history");
        dir.mkdirs();
        long day = 24L * 3600 * 1000;
        File expired = new File(dir, "sys_" + LogUtil.formatDate(new Date(System.currentTimeMillis() - 10 * day), "yyyyMMdd") + "_log");
        File older = new File(dir, "stat_" + LogUtil.formatDate(new Date(System.currentTimeMillis() - day), "yyyyMMdd") + "_log");
        LogUtil.writeLog(expired.getAbsolutePath(), LogContext.M9_LOG_ENCODER.encode("{\"class\":\"a_b\",\"msg\":\"old\"}"));
        LogUtil.writeLog(older.getAbsolutePath(), LogContext.M9_LOG_ENCODER.encode("{\"class\":\"a_b\",\"msg\":\"kept\"}"));
        server.enqueue(new MockResponse().setBody("ok"));
        Logger.init("logs-history");
        flush();
        JSONObject entry = new JSONArray(takePost().getString("data")).getJSONObject(0);
        assertEquals("kept", entry.getString("acts"));
        assertEquals(1, server.getRequestCount());
        assertEquals(0, dir.list().length);
        Logger.init("logs");
    }

    @Test
    public void firstUseTimeFromPaymentPrefsGoesIntoBaseInfo() throws Exception {
        SharedPreferencesCompat.commit(app.getSharedPreferences("serviceMemory", 0).edit().putString("firstTimeUsed", "2024-01-02 03:04:05"));
        server.enqueue(new MockResponse().setBody("ok"));
        Logger.logEvent("Pay", "pay", "order-3", true, "g100");
        flush();
        JSONObject base = new JSONObject(takePost().getString("base"));
        assertEquals("2024-01-02 03:04:05", base.getJSONObject("sdk").getString("first_used_t"));
    }
}

package com.brivovia.apmsdk.framework.log.blockcanary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Printer;

import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.apmsdk.framework.common.Prefs;
import com.brivovia.apmsdk.framework.common.security.StreamUtil;
import com.brivovia.apmsdk.framework.log.Logger;
import com.brivovia.apmsdk.framework.log.LoggerTest;

import java.io.InputStream;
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
import org.robolectric.util.ReflectionHelpers;

/**
 * A main-thread message that blocks for more than two seconds is reported as an ANR record, but
 * only when the blocked stack is in payment code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StackInfoCatcherTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setBody("ok"));
        Logger.setLogExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        Bundle b = new Bundle();
        b.putString("app_id", "g100");
        CommonVars.initVars(RuntimeEnvironment.getApplication(), b);
        Prefs.LOG_SERVER = server.url("/sdk/logv3.htm").toString();
        Logger.init("logs");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Blocks the main looper for 2.5 s inside a read of the payment StreamUtil, or outside it. */
    private RecordedRequest blockMainThread(final boolean inPaymentCode) throws Exception {
        final InputStream slow = new InputStream() {
            @Override
            public int read() {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return -1;
            }
        };
        // Robolectric's looper does not call the message logging that Logger.init installed, so
        // the test prints around the message as Looper.loop does.
        final Printer logging = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                logging.println(">>>>> Dispatching to Handler (main) null: 0");
                try {
                    if (inPaymentCode) {
                        StreamUtil.readText(slow);
                    } else {
                        slow.read();
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                logging.println("<<<<< Finished to Handler (main) null");
            }
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        LoggerTest.flush();
        return server.takeRequest(3, TimeUnit.SECONDS);
    }

    @Test
    public void blockInPaymentCodeIsUploadedAsAnr() throws Exception {
        RecordedRequest request = blockMainThread(true);
        assertNotNull(request);
        JSONObject post = new JSONObject(request.getBody().readUtf8());
        assertEquals("5", post.getString("type"));
        JSONObject entry = new JSONArray(post.getString("data")).getJSONObject(0);
        assertEquals("anr", entry.getString("level"));
        assertTrue(entry.getString("stack").contains("com.brivovia.payment.lib.security.StreamUtil"));
        assertTrue(entry.getLong("duration") >= 2000);
    }

    @Test
    public void blockOutsidePaymentCodeIsNotReported() throws Exception {
        assertNull(blockMainThread(false));
    }
}

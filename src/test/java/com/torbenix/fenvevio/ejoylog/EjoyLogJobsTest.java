package com.torbenix.fenvevio.ejoylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;
import com.torbenix.fenvevio.utils.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** SDK log files as Lua lists them (EjoyLog, started by FenveVio init in the files dir). */
@RunWith(RobolectricTestRunner.class)
public class EjoyLogJobsTest {

    private static File logFile(File dir, long time, String text) throws Exception {
        File f = new File(dir, String.valueOf(time));
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    private static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void logFilesAreListedAndFilteredByDate() throws Exception {
        TestSdk.start();
        LuaCall.invoke("OPEN_LOG", "{\"is_open\":true,\"level\":\"info\"}", null);
        // the writer names its file by the current time; an older day's file is put in the log dir
        final File dir = new File(TestSdk.activity.getFilesDir(), "fenvevio_log");
        dir.mkdirs();
        long day = DateUtil.getDateTime(DateUtil.getDateStr(System.currentTimeMillis()));
        logFile(dir, day - 3 * 24 * 3600 * 1000L, "older");
        Files.write(new File(dir, "notes.txt").toPath(), new byte[1]);
        // Lua's log lines as the VM hands them to Java, then FLUSH_LOG
        EjoyLog.logSafe("first line".getBytes("UTF-8"), "info", "lua".getBytes("UTF-8"), new byte[0]);
        EjoyLog.logSafe("second line".getBytes("UTF-8"), "warn", "lua".getBytes("UTF-8"), new byte[0]);
        LuaCall.sync_call("FLUSH_LOG", "{}", null);
        TestSdk.await("flushed records", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (File f : dir.listFiles()) {
                    if (text(f).contains("second line")) return true;
                }
                return false;
            }
        });

        LuaCall.async_call("GET_LOG_FILES", 81, "{}", null);
        JSONArray all = TestSdk.awaitCallback("ASYNC_CALL", 81).getJSONArray("data");
        assertEquals(2, all.length());

        LuaCall.async_call("GET_LOG_FILES", 82, new JSONObject().put("date_filter", DateUtil.getDateStr(day)).toString(), null);
        JSONArray today = TestSdk.awaitCallback("ASYNC_CALL", 82).getJSONArray("data");
        assertEquals(1, today.length());
        File written = new File(today.getJSONObject(0).getString("file_path"));
        assertEquals(written.length(), today.getJSONObject(0).getLong("sizes"));
        assertTrue(text(written).contains("first line\nsecond line"));
    }
}

package com.torbenix.fenvevio.ejoylog;

import static org.junit.Assert.assertEquals;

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

/** SDK log files as Lua lists them (EjoyLog, started by FenveVio init in the files dir). */
@RunWith(RobolectricTestRunner.class)
public class EjoyLogJobsTest {

    private static File logFile(File dir, long time, String text) throws Exception {
        File f = new File(dir, String.valueOf(time));
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void logFilesAreListedAndFilteredByDate() throws Exception {
        TestSdk.start();
        LuaCall.invoke("OPEN_LOG", "{\"is_open\":true,\"level\":\"info\"}", null);
        // the native writer (absent here) makes these files; the test puts them in the log dir
        File dir = new File(TestSdk.activity.getFilesDir(), "fenvevio_log");
        dir.mkdirs();
        long day = DateUtil.getDateTime(DateUtil.getDateStr(System.currentTimeMillis()));
        logFile(dir, day + 1000, "today");
        logFile(dir, day - 3 * 24 * 3600 * 1000L, "older");
        Files.write(new File(dir, "notes.txt").toPath(), new byte[1]);

        LuaCall.async_call("GET_LOG_FILES", 81, "{}", null);
        JSONArray all = TestSdk.awaitCallback("ASYNC_CALL", 81).getJSONArray("data");
        assertEquals(2, all.length());

        LuaCall.async_call("GET_LOG_FILES", 82, new JSONObject().put("date_filter", DateUtil.getDateStr(day)).toString(), null);
        JSONArray today = TestSdk.awaitCallback("ASYNC_CALL", 82).getJSONArray("data");
        assertEquals(1, today.length());
        assertEquals(String.valueOf(day + 1000), today.getJSONObject(0).getString("file_name"));
        assertEquals(5, today.getJSONObject(0).getLong("sizes"));
    }
}

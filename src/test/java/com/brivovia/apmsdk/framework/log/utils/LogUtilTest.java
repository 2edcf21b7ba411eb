package com.brivovia.apmsdk.framework.log.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Log file names and the record format that housekeeping and upload rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUtilTest {

    @Test
    public void uploadNameKeepsDigitsOfTheFolder() {
        String dir = File.separator + "data" + File.separator + "run12345678901" + File.separator + "logs";
        String name = LogUtil.generateUploadingLogFileName(dir + File.separator + "stat_20240102_log");
        assertTrue(name, name.startsWith(dir + File.separator + "stat_"));
        assertTrue(name, name.matches(".*stat_[0-9]{14}_log_upload[0-9]+"));
    }

    @Test
    public void dateIsReadFromTheSecondField() {
        assertEquals("20240102", LogUtil.formatDate(LogUtil.getDateFromFileName("sys_20240102_log"), "yyyyMMdd"));
        assertEquals("20240102030405", LogUtil.formatDate(LogUtil.getDateFromFileName("sys_20240102030405_log_upload1"), "yyyyMMddHHmmss"));
        assertNull(LogUtil.getDateFromFileName("sys_2024_log"));
        assertNull(LogUtil.getDateFromFileName("sys_20241399_log"));
    }

    @Test
    public void recordsRoundTripWithByteLengths() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(LogUtil.writeLog(out, "日志"));
        byte[] first = out.toByteArray();
        assertEquals(4 + 6, first.length);
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.write(first);
        LogUtil.writeLog(both, "ab");
        JSONArray records = LogUtil.readLog(new ByteArrayInputStream(both.toByteArray()));
        assertEquals(2, records.length());
        assertEquals("日志", records.getString(0));
        assertEquals("ab", records.getString(1));
        assertEquals(2, LogUtil.getLogCount(new ByteArrayInputStream(both.toByteArray())));
    }

    @Test
    public void recordsAreReadWhenTheStreamGivesFewBytesAtATime() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LogUtil.writeLog(out, "first record");
        LogUtil.writeLog(out, "second");
        JSONArray records = LogUtil.readLog(new ByteArrayInputStream(out.toByteArray()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 3));
            }
        });
        assertEquals(2, records.length());
        assertEquals("first record", records.getString(0));
        assertEquals("second", records.getString(1));
    }
}

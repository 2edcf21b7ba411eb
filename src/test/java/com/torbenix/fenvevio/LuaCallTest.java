package com.torbenix.fenvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;


/** Lua-to-Java call types (LuaCall) and the events that go back to Lua, with the SDK started. */
@RunWith(RobolectricTestRunner.class)
public class LuaCallTest {
    private StubLuaVm vm;

    @Before
    public void setUp() throws Exception {
        vm = TestSdk.start();
    }

    @Test
    public void timerOnceAnswersTheSameCbid() throws Exception {
        LuaCall.async_call("TIMER_ONCE", 41, "{\"interval\":0,\"ver\":\"v2\"}", null);
        assertEquals("{}", TestSdk.awaitCallback("ASYNC_CALL", 41).toString());
    }

    @Test
    public void unisdkAsyncCallWithoutChannelAnswersItsCbid() throws Exception {
        LuaCall.async_call("UNISDK_ASYNC_CALL", 43, "{\"type\":\"login\"}", null);
        assertEquals(false, TestSdk.awaitCallback("ASYNC_CALL", 43).getBoolean("succ"));
    }

    @Test
    public void syncSysinfoAndKeystore() throws Exception {
        assertEquals("{\"value\":\"" + TestSdk.activity.getPackageName() + "\"}", LuaCall.sync_call("SYSINFO_PACKAGE_NAME", "{}", null));
        String utdid = new JSONObject(LuaCall.sync_call("GET_UTDID", "{}", null)).getString("value");
        assertEquals(utdid, new JSONObject(LuaCall.sync_call("GET_UTDID", "{}", null)).getString("value"));
        LuaCall.invoke("KEYSTORE_SET", "{\"service\":\"s\",\"key\":\"k\",\"value\":\"v1\"}", null);
        assertEquals("{\"value\":\"v1\"}", LuaCall.sync_call("KEYSTORE_GET", "{\"service\":\"s\",\"key\":\"k\"}", null));
        assertEquals(null, LuaCall.sync_call("SYSINFO_PACKAGE_NAME", "not json", null));
        // started through EjoySDKAPI (initWithJS), the launch battery and CPU monitor flag are there
        assertNotNull(LuaCall.sync_call("SYSINFO_LAUNCH_BATTERY", "{}", null));
        assertEquals("false", LuaCall.sync_call("SYSINFO_CPU_MONITOR_ENABLE", "{}", null));
        assertTrue(new JSONObject(LuaCall.sync_call("GET_SUPPORT_FUNCTIONS", "{}", null)).getBoolean("http_stop"));
    }

    @Test
    public void mediaStopWithoutMicAndDeleteByName() throws Exception {
        LuaCall.async_call("MEDIA_STOP_RECORD", 43, "{}", null);
        assertEquals("{\"was_recording\":false,\"filesize\":0}", TestSdk.awaitCallback("ASYNC_CALL", 43).toString());
        File dir = new File(new JSONObject(LuaCall.sync_call("MEDIA_RECORD_DIR", "{}", null)).getString("path"));
        dir.mkdirs();
        assertTrue(new File(dir, "abc.amr").createNewFile());
        assertTrue(new File(dir, "abcd.amr").createNewFile());
        LuaCall.async_call("MEDIA_DELETE", 44, "{\"filename\":\"abc\"}", null);
        assertEquals(1, TestSdk.awaitCallback("ASYNC_CALL", 44).getInt("deleted_count"));
        assertTrue(new File(dir, "abcd.amr").exists());
    }

    @Test
    public void recordingWithoutBitRateKeepsTheEncoderDefault() throws Exception {
        shadowOf(TestSdk.activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        LuaCall.async_call("MEDIA_START_RECORD", 48, "{\"format\":\"amr\",\"sampling_rate\":8000}", null);
        assertTrue(TestSdk.awaitCallback("ASYNC_CALL", 48).getBoolean("succ"));
        java.lang.reflect.Field field = EjoyMediaRecorder.class.getDeclaredField("recorder");
        field.setAccessible(true);
        assertEquals(0, shadowOf((android.media.MediaRecorder) field.get(null)).getAudioEncodingBitRate());
        LuaCall.async_call("MEDIA_STOP_RECORD", 49, "{}", null);
        TestSdk.awaitCallback("ASYNC_CALL", 49);
    }

    @Test
    public void amrAtUnsupportedRateLeavesRecorderFree() throws Exception {
        shadowOf(TestSdk.activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        LuaCall.async_call("MEDIA_START_RECORD", 45, "{\"format\":\"amr\",\"sampling_rate\":44100}", null);
        assertEquals("wrong amr sampling rate!", TestSdk.awaitCallback("ASYNC_CALL", 45).getString("message"));
        LuaCall.async_call("MEDIA_START_RECORD", 46, "{\"format\":\"amr\",\"sampling_rate\":8000}", null);
        JSONObject started = TestSdk.awaitCallback("ASYNC_CALL", 46);
        LuaCall.async_call("MEDIA_STOP_RECORD", 47, "{}", null);
        TestSdk.awaitCallback("ASYNC_CALL", 47);
        assertTrue(started.toString(), started.getBoolean("succ"));
    }

    @Test
    public void ringerChangesReachLuaWhileListening() throws Exception {
        FenveVio.getInstance().onCreate(TestSdk.activity);
        LuaCall.sync_call("START_LISTEN_AUDIO_MUTE_INFO", "{}", null);
        assertEquals("true", LuaCall.sync_call("IS_AUDIO_MUTE_LISTEN_OPEN", "{}", null));
        TestSdk.activity.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        TestSdk.activity.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        assertTrue(TestSdk.awaitCallback("APP_EVENT", 11).getBoolean("isMute"));
        LuaCall.sync_call("STOP_LISTEN_AUDIO_MUTE_INFO", "{}", null);
        assertEquals("false", LuaCall.sync_call("IS_AUDIO_MUTE_LISTEN_OPEN", "{}", null));
    }

    @Test
    public void unisdkInitAndSwitchEventsReachLua() throws Exception {
        LuaCall.invoke("UNISDK_INIT", "{\"params\":{}}", null);
        JSONObject init = TestSdk.awaitCallback("UNISDK_EVENT", 5);
        assertTrue(init.getBoolean("succ"));
        assertEquals("ALL", init.getString("channel"));
        SDKCall.getIntance().onUnisdkEvent("google", "switch", new JSONObject().put("user_id", "u2"), null);
        assertEquals("u2", TestSdk.awaitCallback("UNISDK_EVENT", 7).getString("user_id"));
    }

    @Test
    public void openUrlFromIntentReachesLuaAndIsKept() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?x=1"));
        TestSdk.activity.setIntent(intent);
        FenveVio.getInstance().onNewIntent(TestSdk.activity, intent);
        assertEquals("game://open?x=1", TestSdk.awaitCallback("APP_EVENT", 0).getString("url"));
        JSONObject last = new JSONObject(LuaCall.sync_call("GET_LAST_OPENURL_DATA", "{}", null));
        assertEquals("game://open?x=1", last.getJSONObject("value").getString("url"));
    }

    @Test
    public void openUrlWithoutSchemeOpensHttp() throws Exception {
        LuaCall.invoke("SYSINFO_OPEN_URL", "{\"url\":\"example.org/a\"}", null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(TestSdk.activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("http://example.org/a", started.getDataString());
    }
}

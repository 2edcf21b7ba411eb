package com.torbenix.unisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.Log;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/** The unisdk jobs from their Lua call types, with the SDK started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class UnisdkJobsTest {
    private static final int EVENT_LOGIN = 1;
    private static final int EVENT_LOGOUT = 2;
    private static final int EVENT_EXIT = 6;

    @Before
    public void setUp() throws Exception {
        TestSdk.start();
    }

    @Test
    public void startLoadsEveryVendorOfTheConfig() throws Exception {
        JSONObject infos = new JSONObject(LuaCall.sync_call("GET_SDK_INFOS", "{}", null));
        for (String name : new String[]{"APM", "APPSFLYER", "FB", "FIREBASE", "gamesec", "GOOGLE", "JF", "CAFE", "OFFICIALPAY", "SECURITY"}) {
            assertTrue(name, infos.has(name));
        }
        assertEquals("{\"sdks\":[\"OFFICIALPAY\"]}", LuaCall.sync_call("UNISDK_GET_ABILITY", "{\"ability\":\"PAY\"}", null));
        assertEquals("{\"value\":\"4.4.8.4.1\"}", LuaCall.sync_call("GET_SDK_VERSION_NAME", "{\"name\":\"CAFE\"}", null));
    }

    @Test
    public void logoutAndExitReachLuaAsEvents() throws Exception {
        LuaCall.invoke("UNISDK_LOGOUT", "{\"channel\":\"FB\",\"params\":{}}", null);
        assertEquals("FB", TestSdk.awaitCallback("UNISDK_EVENT", EVENT_LOGOUT).getString("channel"));
        LuaCall.invoke("UNISDK_EXIT", "{\"channel\":\"OFFICIALPAY\"}", null);
        JSONObject exit = TestSdk.awaitCallback("UNISDK_EVENT", EVENT_EXIT);
        assertEquals("OFFICIALPAY", exit.getString("channel"));
        assertTrue(exit.getBoolean("succ"));
    }

    @Test
    public void facebookLoginCancelledInItsActivityReachesLua() throws Exception {
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"FB\",\"type\":\"CAST_INIT_WITH_CONFIG\",\"enable_ldu\":false}", null);
        LuaCall.invoke("UNISDK_LOGIN", "{\"channel\":\"FB\",\"params\":{}}", null);
        TestSdk.await("login started", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(TestSdk.activity).peekNextStartedActivityForResult() != null;
            }
        });
        int req = shadowOf(TestSdk.activity).getNextStartedActivityForResult().requestCode;
        FenveVio.getInstance().onActivityResult(TestSdk.activity, req, Activity.RESULT_CANCELED, null);
        JSONObject login = TestSdk.awaitCallback("UNISDK_EVENT", EVENT_LOGIN);
        assertFalse(login.getBoolean("succ"));
        assertEquals(-AuthListener.AUTH_ERROR.AUTH_CANCEL.ordinal(), login.getInt("code"));
    }

    @Test
    public void googleLoginWithoutPlayServicesFailsWhenItsDialogIsCancelled() throws Exception {
        LuaCall.invoke("UNISDK_LOGIN", "{\"channel\":\"GOOGLE\",\"params\":{}}", null);
        TestSdk.await("error dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject login = TestSdk.awaitCallback("UNISDK_EVENT", EVENT_LOGIN);
        assertEquals("GOOGLE", login.getString("channel"));
        assertEquals(-AuthListener.AUTH_ERROR.AUTH_FAIL.ordinal(), login.getInt("code"));
    }

    @Test
    public void apmPingAnswersEachHostOnce() throws Exception {
        LuaCall.async_call("UNISDK_ASYNC_CALL", 71, "{\"channel\":\"APM\",\"type\":\"CAST_NETWORK_PING\",\"params\":[]}", null);
        JSONObject empty = TestSdk.awaitCallback("ASYNC_CALL", 71);
        assertEquals(-1, empty.getInt("code"));
        assertEquals("params is null", empty.getJSONObject("body").getString("msg"));

        LuaCall.async_call("UNISDK_ASYNC_CALL", 72, "{\"channel\":\"APM\",\"type\":\"CAST_NETWORK_PING\",\"params\":[\"127.0.0.1\",\"localhost\"]}", null);
        JSONObject reply = TestSdk.awaitCallback("ASYNC_CALL", 72);
        assertEquals(0, reply.getInt("code"));
        assertEquals(2, reply.getJSONObject("body").getJSONArray("data").length());
    }

    @Test
    public void cafeWidgetCastsDriveTheCafeSdk() throws Exception {
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"CAFE\",\"type\":\"CAST_SHOW_CAFE_WIDGET_BUTTON\",\"isLeft\":false,\"yPercent\":30}", null);
        awaitLog("Glink", "widget shown=true left=false y=30");
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"CAFE\",\"type\":\"CAST_DISMISS_CAFE_WIDGET_BUTTON\"}", null);
        awaitLog("Glink", "widget shown=false");
    }

    @Test
    public void vendorSyncCallsAnswerLua() throws Exception {
        assertEquals("{\"value\":true}", LuaCall.sync_call("UNISDK_SYNC_CALL", "{\"channel\":\"OFFICIALPAY\",\"type\":\"SYNC_IS_DELETE_GPS_PAY_ORDER\"}", null));
        JSONObject tabs = new JSONObject(LuaCall.sync_call("UNISDK_SYNC_CALL", "{\"channel\":\"FB\",\"type\":\"SYNC_IS_CHROME_TABS_SUPPORT\"}", null));
        assertTrue(tabs.has("support"));
    }

    private static void awaitLog(final String tag, final String msg) {
        TestSdk.await(tag + " " + msg, new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                    if (item.type == Log.INFO && item.msg.equals(msg)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}

package com.torbenix.unisdk;

import cn.melbenex.sdk.core.XDataEventServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;


import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.google.firebase.messaging.RemoteMessage;
import com.torbenix.fenvevio.EjoyPreference;
import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.StubLuaVm;
import com.torbenix.fenvevio.TestSdk;
import com.torbenix.unisdk.firebase.FenveVioFirebaseMessagingService;
import com.torbenix.unisdk.jf.XDataEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Vendor jobs of the unisdk called from Lua as the game calls them, with the SDK started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class VendorJobsTest {
    private final XDataEventServer xdata = new XDataEventServer();
    private static final int EVENT_PAY = 3;

    @Before
    public void setUp() throws Exception {
        // granted at install, as every normal permission the manifest asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        TestSdk.start();
        // the game's activity hands on its resume, so the vendors work on this activity
        FenveVio.getInstance().onResume(TestSdk.activity);
    }

    @Test
    public void appsFlyerLduCastStopsAndRestartsTheSdk() throws Exception {
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"APPSFLYER\",\"type\":\"CAST_SET_LDU\",\"enable_ldu\":true}", null);
        TestSdk.await("appsflyer stopped", new Callable<Boolean>() {
            public Boolean call() {
                return EjoyPreference.getInt("EJOY_APPSFLYER_ENABLE_LDU") == 1 && AppsFlyerLib.getInstance().isStopped();
            }
        });
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"APPSFLYER\",\"type\":\"CAST_SET_LDU\",\"enable_ldu\":false}", null);
        TestSdk.await("appsflyer restarted", new Callable<Boolean>() {
            public Boolean call() {
                return EjoyPreference.getInt("EJOY_APPSFLYER_ENABLE_LDU") == 0 && !AppsFlyerLib.getInstance().isStopped();
            }
        });
    }

    @Test
    public void jfCommitEventTakesAnImmutableMap() throws Exception {
        XDataEngine.getInstance().commitEvent("sdk.custom", Collections.singletonMap("level", "3"), 3);
    }

    @Test
    public void jfStartupEventAlsoReportsTheInstallToTheXDataServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(xdata);
        server.start();
        // an apk updated since the last stored update time
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).lastUpdateTime = 1700000000000L;
        try {
            LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"JF\",\"type\":\"CAST_INIT_JF\",\"api_server\":\"" + server.url("/") + "\",\"upload_time\":600000}", null);
            LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"JF\",\"type\":\"CAST_COMMIT_EVENT\",\"event_name\":\"sdk.startup.success\",\"opts\":{\"is_upload_now\":true}}", null);
            TestSdk.await("startup and install uploaded", new Callable<Boolean>() {
                public Boolean call() {
                    return xdata.names.contains("sdk.install") && xdata.names.contains("sdk.startup.success");
                }
            });
            // AppsFlyer's start (which answers that the config has no dev key) and its startup event, from the vendors' init
            TestSdk.await("appsflyer start and startup event", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    boolean started = false, startup = false;
                    for (String e : xdata.events) {
                        JSONObject params = new JSONObject(e).getJSONObject("params");
                        if ("APPSFLYER".equals(params.optString("vendor"))) {
                            started |= "No dev key".equals(params.optString("error_message"));
                            startup |= "init".equals(params.optString("action")) && params.has("AppsFlyerUID");
                        }
                    }
                    return started && startup;
                }
            });
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void firebaseWithoutPlayServicesAnswersLuaWithItsFailure() throws Exception {
        // limited data use and consent go to analytics, then FirebaseApp starts: no options without google-services
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"FIREBASE\",\"type\":\"CAST_INIT\",\"enable_ldu\":true,\"consent_mode\":{\"ad_storage\":false}}", null);
        LuaCall.async_call("UNISDK_ASYNC_CALL", 93, "{\"channel\":\"FIREBASE\",\"type\":\"ASYNC_GET_TOKEN\"}", null);
        LuaCall.async_call("UNISDK_ASYNC_CALL", 94, "{\"channel\":\"FIREBASE\",\"type\":\"ASYNC_GET_INSTANCE_ID\"}", null);
        JSONObject token = TestSdk.awaitCallback("ASYNC_CALL", 93);
        assertEquals(-3, token.getInt("code"));
        assertTrue(token.getJSONObject("body").getString("msg").contains("FirebaseApp is not initialized"));
        // no measurement service without Play services: no instance id
        JSONObject id = TestSdk.awaitCallback("ASYNC_CALL", 94);
        assertEquals(0, id.getInt("code"));
        assertFalse(id.getJSONObject("body").has("app_instance_id"));
    }

    @Test
    public void firebasePushReachesLuaAsItsEvent() throws Exception {
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"FIREBASE\",\"type\":\"CAST_INIT\"}", null);
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"FIREBASE\",\"type\":\"CAST_LUA_INIT_FINISH\"}", null);
        // created as Android creates it for MESSAGING_EVENT, handed messages as the library hands them
        FenveVioFirebaseMessagingService service = Robolectric.buildService(FenveVioFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        Bundle notification = new Bundle();
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.title", "t1");
        notification.putString("gcm.n.body", "b1");
        notification.putString("ejoy:level", "5");
        notification.putString("level2", "6");
        service.onMessageReceived(new RemoteMessage(notification));
        Bundle data = new Bundle();
        data.putString("ejoy:gift", "g1");
        data.putString("ejoy:", "none");
        service.onMessageReceived(new RemoteMessage(data));
        final List<JSONObject> pushes = new ArrayList<JSONObject>();
        TestSdk.await("two push events", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                pushes.clear();
                for (StubLuaVm.Callback c : TestSdk.vm.callbacks()) {
                    if (c.type.equals("UNISDK_EVENT") && c.msg.contains("EVT_ON_SERVER_")) {
                        pushes.add(new JSONObject(c.msg));
                    }
                }
                return pushes.size() >= 2;
            }
        });
        // the message with neither notification nor data gave nothing
        assertEquals(2, pushes.size());
        assertEquals("EVT_ON_SERVER_NOTIFICATION_RECEIVED_INAPP", pushes.get(0).getString("type"));
        JSONObject inApp = pushes.get(0).getJSONObject("body");
        assertEquals("t1", inApp.getString("title"));
        assertEquals("b1", inApp.getString("content"));
        assertEquals("{\"level\":\"5\"}", inApp.getJSONObject("ext").toString());
        assertEquals("EVT_ON_SERVER_MESSAGE", pushes.get(1).getString("type"));
        assertEquals("{\"gift\":\"g1\"}", pushes.get(1).getJSONObject("body").getJSONObject("ext").toString());
    }

    @Test
    public void officialPayBeforeThePayServerIsSetFailsToLua() throws Exception {
        String order = "{\"order_id\":\"o7\",\"gps_order_id\":\"g7\",\"prd_id\":\"p1\"}";
        JSONObject pay = new JSONObject().put("channel", "OFFICIALPAY").put("orderId", "o7")
                .put("params", new JSONObject().put("ext_info", new JSONObject().put("cb", order)));
        LuaCall.invoke("UNISDK_PAY", pay.toString(), null);
        JSONObject result = TestSdk.awaitCallback("UNISDK_EVENT", EVENT_PAY);
        assertFalse(result.getBoolean("succ"));
        assertEquals("o7", result.getString("order_id"));
        assertEquals("OFFICIALPAY", result.getString("channel"));
        assertEquals(PayListener.PAY_ERROR.PAY_FAIL.ordinal(), result.getInt("code"));
        // the pay SDK's own answer (no pay server set before the login cast) goes along
        assertEquals(result.getString("msg"), result.getJSONObject("ext").getString("msg"));
    }

    @Test
    public void facebookShareDialogCancelledReachesLua() throws Exception {
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"FB\",\"type\":\"CAST_INIT_WITH_CONFIG\",\"enable_ldu\":false}", null);
        LuaCall.async_call("UNISDK_ASYNC_CALL", 91, "{\"channel\":\"FB\",\"type\":\"ASYNC_SHARE_TO_PLATFORM\",\"platform\":\"facebook_share_timeline\",\"content_url\":\"http://127.0.0.1/game\"}", null);
        cancelStartedActivity();
        JSONObject reply = TestSdk.awaitCallback("ASYNC_CALL", 91);
        assertEquals(5000002, reply.getInt("code"));
    }

    @Test
    public void facebookInviteWithoutSignInAsksForItAndReportsTheCancel() throws Exception {
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"FB\",\"type\":\"CAST_INIT_WITH_CONFIG\",\"enable_ldu\":false}", null);
        LuaCall.async_call("UNISDK_ASYNC_CALL", 92, "{\"channel\":\"FB\",\"type\":\"ASYNC_INVITE_TO_PLATFORM\",\"platform\":\"facebook_invite_gamerequest\",\"title\":\"t\",\"message\":\"m\"}", null);
        cancelStartedActivity();
        JSONObject reply = TestSdk.awaitCallback("ASYNC_CALL", 92);
        assertEquals(5000002, reply.getInt("code"));
    }

    /** The Facebook screen the vendor opened answers cancelled, handed back as the game's activity hands it on. */
    private static void cancelStartedActivity() {
        TestSdk.await("facebook screen started", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(TestSdk.activity).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(TestSdk.activity).getNextStartedActivityForResult();
        // what a closed Facebook screen answers
        Intent answer = NativeProtocol.createProtocolResultIntent(started.intent, null, new FacebookOperationCanceledException());
        FenveVio.getInstance().onActivityResult(TestSdk.activity, started.requestCode, Activity.RESULT_CANCELED, answer);
    }
}

package com.brivovia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.sdk.SDKActivity;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The pay SDK from the game's Lua calls: the login cast inits it at the gateway, UNISDK_PAY opens
 * its pay screen, and the Google purchase there comes back to Lua unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFromLuaTest {

    private PayTestSupport.Gateway gateway;

    @After
    public void tearDown() {
        LuaCall.invoke("UNISDK_EXIT", "{\"channel\":\"OFFICIALPAY\"}", null);
        gateway.stop();
    }

    @Test
    public void loginCastInitsAndUnisdkPayOpensThePayScreen() throws Exception {
        // The config's Google Play build pays only where the Play Store is installed.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        gateway = new PayTestSupport.Gateway();
        // With the key of the game's Play account, auth brings up the Google channel.
        gateway.replies.put("com.pay.sdk.auth", PayTestSupport.AUTH_OK.replace("\"show_type\"", "\"gp_pub_key\":\"k\",\"show_type\""));
        TestSdk.start();
        GlobalVars.initSucceeded = false;
        JSONObject login = new JSONObject().put("channel", "OFFICIALPAY").put("type", "CAST_PLAYER_LOGIN")
                .put("user_id", "u9").put("country_id", "KR").put("language", "en").put("notify_url", "http://127.0.0.1/n")
                .put("paysdk_api_url", gateway.url()).put("paysdk_log_url", gateway.url())
                .put("sign_secret_key", "secret").put("sign_secret_key_version", "1");
        LuaCall.invoke("UNISDK_CAST", login.toString(), null);
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalVars.initSucceeded;
            }
        }));
        assertEquals("u9", GlobalVars.USER_ID);
        assertEquals("com.pay.sdk.auth", gateway.requests.get(0).get("service"));

        String order = "{\"order_id\":\"o9\",\"gps_order_id\":\"g9\",\"prd_id\":\"p1\",\"order_amt\":\"1.99\",\"prd_type\":1}";
        JSONObject pay = new JSONObject().put("channel", "OFFICIALPAY").put("orderId", "o9")
                .put("params", new JSONObject().put("ext_info", new JSONObject().put("cb", order)));
        LuaCall.invoke("UNISDK_PAY", pay.toString(), null);
        final Intent[] started = new Intent[1];
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null && SDKActivity.class.getName().equals(started[0].getComponent().getClassName());
            }
        }));
        assertEquals(order, started[0].getBundleExtra("data").getString("pay_info"));

        // The pay page lists the Play Store's method; choosing it starts the Google purchase, which
        // the billing stand-in leaves unpaid, and Lua hears of the failed pay.
        SDKActivity screen = Robolectric.buildActivity(SDKActivity.class, started[0]).setup().get();
        ArrayList<View> rows = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(rows, "Google Play", View.FIND_VIEWS_WITH_TEXT);
        View row = rows.get(0);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        JSONObject paid = TestSdk.awaitCallback("UNISDK_EVENT", 3);
        assertFalse(paid.getBoolean("succ"));
        assertEquals("o9", paid.getString("order_id"));
        assertTrue(paid.getJSONObject("ext").getString("msg"), paid.getJSONObject("ext").getString("msg").contains("USER_CANCELED"));
    }
}

package com.brivovia.payment.channel.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StubBillingClient;
import com.brivovia.payment.PayTestSupport;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.sdk.SDKActivity;
import com.brivovia.payment.sdk.SDKCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

/** Google Play: purchase, restore of owned purchases, promo purchases, billing country. */
@RunWith(RobolectricTestRunner.class)
public class GoogleChannelTest {

    private static final String AUTH_GOOGLE = "{\"status\":\"ok\",\"secure_mode\":\"HMAC_SHA256\",\"sign\":\"x\",\"rsp_data\":"
            + "{\"pay_type_info\":[{\"id\":1,\"type_list\":[\"GOOGLEWALLET\"]}],\"show_type\":\"0\",\"show_sort\":\"GOOGLEWALLET\",\"gp_pub_key\":\"k\"}}";
    private static final String VERIFY_OK = "{\"status\":\"ok\",\"rsp_data\":\"{\\\"trade_id\\\":\\\"T7\\\",\\\"order_status\\\":\\\"00\\\"}\"}";

    private PayTestSupport.Gateway gateway;
    private final PayTestSupport.Listener listener = new PayTestSupport.Listener();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        StubBillingClient.reset();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        gateway = new PayTestSupport.Gateway();
        gateway.replies.put("com.pay.sdk.auth", AUTH_GOOGLE);
        gateway.replies.put("com.pay.order.verify", VERIFY_OK);
        gateway.replies.put("com.pay.notify.sync", "{\"status\":\"ok\"}");
        game = PayTestSupport.game();
        UCCallbackListenersSets.setPayListener(null);
    }

    @After
    public void tearDown() {
        SDKCore.exitSDK(game);
        gateway.stop();
    }

    private static Purchase purchase(String orderId, String token) throws Exception {
        JSONObject json = new JSONObject().put("productId", "p1").put("purchaseToken", token).put("purchaseState", 0)
                .put("purchaseTime", 1L).put("obfuscatedProfileId", "T7");
        if (orderId != null) {
            json.put("orderId", orderId);
        }
        return new Purchase(json.toString(), "sig");
    }

    private void init() throws Exception {
        SDKCore.initSDK(game, PayTestSupport.initBundle(gateway.url()), listener);
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return listener.count() > 0;
            }
        }));
    }

    private boolean awaitService(final String service) throws Exception {
        return PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return gateway.services().contains(service);
            }
        });
    }

    @Test
    public void purchaseIsVerifiedHandedToTheGameAndConsumed() throws Exception {
        init();
        PayTestSupport.Listener pay = new PayTestSupport.Listener();
        Bundle params = new Bundle();
        params.putString("pay_info", "{\"order_id\":\"o7\",\"gps_order_id\":\"T7\",\"prd_id\":\"p1\",\"order_amt\":\"0.99\",\"prd_type\":1}");
        SDKCore.pay(game, params, pay);
        Intent intent = shadowOf(game).getNextStartedActivity();
        StubBillingClient.payNextFlow(purchase("GPA.7", "tok7"));

        Robolectric.buildActivity(SDKActivity.class, intent).setup();
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return !StubBillingClient.consumed.isEmpty();
            }
        }));
        Map<String, String> verify = gateway.requests.get(gateway.services().indexOf("com.pay.order.verify"));
        JSONObject req = new JSONObject(verify.get("req_data"));
        assertEquals("3", req.getString("scene"));
        assertTrue(req.getString("inapp_purchase_data").contains("tok7"));
        assertEquals(101, pay.successes.get(0).getType());
        assertEquals("T7", new JSONObject(pay.successes.get(0).getData()).getString("trade_id"));
        assertTrue(gateway.services().contains("com.pay.notify.sync"));
        assertEquals("tok7", StubBillingClient.consumed.get(0));
    }

    @Test
    public void unpaidFlowReachesTheGameAsAFailure() throws Exception {
        init();
        PayTestSupport.Listener pay = new PayTestSupport.Listener();
        Bundle params = new Bundle();
        params.putString("pay_info", "{\"order_id\":\"o8\",\"gps_order_id\":\"T8\",\"prd_id\":\"p1\",\"order_amt\":\"0.99\",\"prd_type\":1}");
        SDKCore.pay(game, params, pay);
        Robolectric.buildActivity(SDKActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return !pay.errors.isEmpty();
            }
        }));
        assertTrue(pay.successes.isEmpty());
        assertTrue(!gateway.services().contains("com.pay.order.verify"));
    }

    @Test
    public void ownedPurchaseIsRestoredAtInit() throws Exception {
        StubBillingClient.own(purchase("GPA.9", "tok9"));
        init();
        assertTrue(awaitService("com.pay.order.verify"));
        Map<String, String> verify = gateway.requests.get(gateway.services().indexOf("com.pay.order.verify"));
        assertEquals("1", new JSONObject(verify.get("req_data")).getString("scene"));
    }

    @Test
    public void expiredPromoPurchaseIsConsumedWithoutVerify() throws Exception {
        gateway.replies.put("com.pay.promo.activity", "{\"status\":\"ok\",\"rsp_data\":\"{\\\"list\\\":[{\\\"prd_id\\\":\\\"p1\\\",\\\"pop_window\\\":false,\\\"act_status\\\":false}]}\"}");
        StubBillingClient.own(purchase(null, "promo1"));
        init();
        assertTrue(awaitService("com.pay.promo.activity"));
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return StubBillingClient.consumed.contains("promo1");
            }
        }));
        assertTrue(!gateway.services().contains("com.pay.order.verify"));
        Map<String, String> promo = gateway.requests.get(gateway.services().indexOf("com.pay.promo.activity"));
        assertEquals("[\"p1\"]", new JSONObject(promo.get("req_data")).getString("prd_ids"));
    }

    @Test
    public void billingCountryComesFromTheStore() throws Exception {
        PayTestSupport.Listener country = new PayTestSupport.Listener();
        CoreDispatcher.getInstance().invoke(Commands.GetBillingCountryCode, new Bundle(), game, country);
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return country.count() > 0;
            }
        }));
        assertEquals(java.util.Locale.getDefault().getCountry(), new JSONObject(country.successes.get(0).getData()).getString("countryCode"));
    }
}

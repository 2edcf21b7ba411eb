package com.brivovia.payment.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivovia.apmsdk.framework.common.Prefs;
import com.brivovia.payment.PayTestSupport;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.order.HadlerController;
import com.brivovia.payment.channel.ChannelFactory;
import com.brivovia.payment.channel.IChannel;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.ui.page.PayTypeFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Init, set info, pay start and exit through SDKCore, against a local gateway. */
@RunWith(RobolectricTestRunner.class)
public class SDKCoreTest {

    private PayTestSupport.Gateway gateway;
    private final PayTestSupport.Listener listener = new PayTestSupport.Listener();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        gateway = new PayTestSupport.Gateway();
        gateway.replies.put("com.pay.sdk.auth", PayTestSupport.AUTH_OK);
        game = PayTestSupport.game();
    }

    @After
    public void tearDown() {
        SDKCore.exitSDK(game);
        gateway.stop();
    }

    private void init() throws Exception {
        init(PayTestSupport.initBundle(gateway.url()));
    }

    private void init(Bundle params) throws Exception {
        SDKCore.initSDK(game, params, listener);
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return listener.count() > 0;
            }
        }));
    }

    @Test
    public void initAuthorizesAtTheGatewayAndStartsOrderPolling() throws Exception {
        init();
        assertEquals(1, listener.successes.size());
        assertEquals(100, listener.successes.get(0).getType());
        assertTrue(GlobalVars.initSucceeded);
        assertEquals(gateway.url() + "/sdk/api.htm", Prefs.API_SERVER);
        assertEquals("com.pay.sdk.auth", gateway.requests.get(0).get("service"));
        assertEquals("1001", gateway.requests.get(0).get("app_id"));
        assertNotNull(gateway.requests.get(0).get("sign"));
        assertEquals("KR", IShareVarsOperater.getCountryCode());
        assertFalse(HadlerController.handlerStore.isEmpty());
    }

    @Test
    public void initErrorsReachTheGame() throws Exception {
        Bundle noKey = PayTestSupport.initBundle(gateway.url());
        noKey.remove("sign_secret_key");
        SDKCore.initSDK(game, noKey, listener);
        assertEquals(4096, listener.errors.get(0).getCode());

        gateway.replies.put("com.pay.sdk.auth", "{\"status\":\"fail\",\"error_code\":\"5001\",\"error_msg\":\"bad app\"}");
        listener.errors.clear();
        init();
        // Auth hands every failure of the exchange on as -258 (Auth.requestData).
        assertEquals(-258, listener.errors.get(0).getCode());
        assertFalse(GlobalVars.initSucceeded);
    }

    @Test
    public void permissionResultAfterInitWithoutParamsDoesNotCrash() throws Exception {
        Bundle granted = new Bundle();
        granted.putString("permission", "granted");
        SdkInitListener.getSdkListener().init(game, null, listener).callback(3, granted);
    }

    @Test
    public void initWithoutParamsReportsAnError() throws Exception {
        SDKCore.initSDK(game, null, listener);
        assertEquals(6012, listener.errors.get(0).getCode());
    }

    @Test
    public void setInfoTakesTheNewPlayer() throws Exception {
        init();
        Bundle info = new Bundle();
        info.putString("user_id", "u2");
        info.putString("country_id", "TW");
        info.putString("notify_url", "http://127.0.0.1/n2");
        SDKCore.setInfo(info);
        assertEquals("u2", GlobalVars.USER_ID);
        assertEquals("TW", IShareVarsOperater.getCountryCode());
        assertEquals("http://127.0.0.1/n2", GlobalVars.NOTIFY_URL);
    }

    @Test
    public void payOpensThePayScreenOnlyAfterInit() throws Exception {
        PayTestSupport.Listener pay = new PayTestSupport.Listener();
        GlobalVars.initSucceeded = false;
        SDKCore.pay(game, new Bundle(), pay);
        assertEquals(4095, pay.errors.get(0).getCode());

        // A build outside Google Play whose first method is no Google one opens the pay screen.
        Bundle initParams = PayTestSupport.initBundle(gateway.url());
        initParams.putString("publish_platform", "Web");
        init(initParams);
        Bundle params = new Bundle();
        params.putString("pay_info", "{\"order_id\":\"o1\",\"gps_order_id\":\"g1\",\"prd_id\":\"p1\",\"order_amt\":\"1.99\",\"prd_type\":1}");
        SDKCore.pay(game, params, pay);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(SDKActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getBundleExtra("data").getInt("activity_work_type"));
        assertEquals("p1", GlobalVars.PRODUCT_ID);
    }

    @Test
    public void productListOnlyAfterInit() throws Exception {
        GlobalVars.initSucceeded = false;
        assertNull(CoreDispatcher.getInstance().invoke(Commands.GetProductList, null, game, null));
        init();
        Bundle products = CoreDispatcher.getInstance().invoke(Commands.GetProductList, null, game, null);
        assertEquals(1, products.getParcelableArrayList("productlist").size());
    }

    @Test
    public void unsupportedStoreMethodsAreLeftOut() throws Exception {
        gateway.replies.put("com.pay.sdk.auth", "{\"status\":\"ok\",\"secure_mode\":\"x\",\"sign\":\"x\",\"rsp_data\":"
                + "{\"pay_type_info\":[{\"id\":1,\"type_list\":[\"SAMSUNG\",\"GOOGLEWALLET\",\"CREDIT_CARD\"]}],\"show_type\":\"1\",\"show_sort\":\"SAMSUNG,GOOGLEWALLET,CREDIT_CARD\"}}");
        init();
        assertNotNull(ChannelFactory.getInstance().get(IChannel.TYPE_SAMSUMG));
        assertEquals(Arrays.asList(PaymentType.CREDIT_CARD), PayTypeFilter.newFilterPayType());
    }

    @Test
    public void exitNeedsANewInitBeforePaying() throws Exception {
        init();
        SDKCore.exitSDK(game);
        assertFalse(GlobalVars.initSucceeded);
        assertTrue(HadlerController.handlerStore.isEmpty());
        PayTestSupport.Listener pay = new PayTestSupport.Listener();
        SDKCore.pay(game, new Bundle(), pay);
        assertEquals(4095, pay.errors.get(0).getCode());
    }
}

package com.brivovia.payment.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivovia.payment.PayTestSupport;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.core.R;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The SDK's own screens: the country pick before auth and the pay page. */
@RunWith(RobolectricTestRunner.class)
public class SDKActivityTest {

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

    /** Init as a web-published game, until init has succeeded. */
    private void initWeb() throws Exception {
        Bundle params = PayTestSupport.initBundle(gateway.url());
        params.putString("publish_platform", "Web");
        SDKCore.initSDK(game, params, listener);
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalVars.initSucceeded;
            }
        }));
    }

    @Test
    public void countryIsPickedBeforeAuth() throws Exception {
        IShareVarsOperater.setCountryVars(null);
        Bundle params = PayTestSupport.initBundle(gateway.url());
        params.remove("country_id");
        SDKCore.initSDK(game, params, listener);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(0, intent.getBundleExtra("data").getInt("activity_work_type"));
        assertTrue(gateway.requests.isEmpty());

        SDKActivity screen = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        rows = (ViewGroup) rows.getChildAt(0);
        assertEquals("TW", ((TextView) rows.getChildAt(2)).getText().toString());
        rows.getChildAt(2).performClick();

        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return listener.count() > 0;
            }
        }));
        assertEquals(100, listener.successes.get(0).getType());
        assertEquals("TW", IShareVarsOperater.getCountryCode());
        assertTrue(game.getSharedPreferences("Init", 0).getBoolean("hadSetCountryCode", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payPageListsTheAuthorizedMethods() throws Exception {
        initWeb();
        Bundle pay = new Bundle();
        pay.putString("pay_info", "{\"order_id\":\"o1\",\"gps_order_id\":\"g1\",\"prd_id\":\"p1\",\"order_amt\":\"1.99\",\"prd_type\":1}");
        SDKCore.pay(game, pay, listener);
        Intent intent = shadowOf(game).getNextStartedActivity();

        SDKActivity screen = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        assertNotNull(screen.findViewById(R.id.iv_close));
        ViewGroup container = screen.findViewById(100002);
        assertNotNull(container);
        assertTrue(container.getChildCount() > 0);
        assertTrue(findText(container, "Credit card"));
        // No Play Store on this device: its method is left out.
        assertFalse(findText(container, "Google Play"));

        // Closing the unpaid page asks first; continuing to leave closes the screen.
        screen.findViewById(R.id.iv_close).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(leave.isShowing());
        leave.findViewById(R.id.btn_confirm).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void returningWithoutAResultFailsThePay() throws Exception {
        initWeb();
        PayTestSupport.Listener pay = new PayTestSupport.Listener();
        Bundle payParams = new Bundle();
        payParams.putString("pay_info", "{\"order_id\":\"o2\",\"gps_order_id\":\"g2\",\"prd_id\":\"p1\",\"order_amt\":\"1.99\",\"prd_type\":1}");
        SDKCore.pay(game, payParams, pay);
        ActivityController<SDKActivity> controller = Robolectric.buildActivity(SDKActivity.class, shadowOf(game).getNextStartedActivity()).setup();

        // A channel's screen was opened (isPaying) and the user came back with no result.
        GlobalVars.isPaying = true;
        controller.pause().resume();
        controller.get().findViewById(100001).performClick();
        assertEquals(9, pay.errors.get(0).getCode());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void fragmentUiShowsItsMainPage() {
        Bundle data = new Bundle();
        data.putBoolean("fragment_ui", true);
        Intent intent = new Intent(game, SDKActivity.class).putExtra("data", data);
        SDKActivity screen = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_exit).performClick();
        assertTrue(screen.isFinishing());
    }

    private static boolean findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (findText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

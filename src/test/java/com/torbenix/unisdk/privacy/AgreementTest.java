package com.torbenix.unisdk.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The privacy agreement gate with the Lua strategy: dialogs on the game's activity, Lua held until agree. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    @Test
    public void rejectThenBackThenAgreeReleasesLua() throws Exception {
        TestSdk.start();
        Activity act = TestSdk.activity;
        final Checker checker = StrategyFactory.genChecker(PrivacyStrategy.LUA);
        final CountDownLatch luaWaiting = new CountDownLatch(1);
        Thread lua = new Thread(new Runnable() {
            @Override
            public void run() {
                checker.check();
                luaWaiting.countDown();
            }
        });
        lua.start();
        final boolean[] finished = new boolean[1];
        checker.show(act, new Checker.CheckCallback() {
            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertEquals("Important notice", ((TextView) terms.findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(((TextView) terms.findViewById(R.id.dialog_message)).getText().toString().contains("Privacy Policy"));

        terms.findViewById(R.id.btn_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertFalse(terms.isShowing());
        assertEquals("Back", ((TextView) confirm.findViewById(R.id.btn_positive)).getText().toString());

        confirm.findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertTrue(terms.isShowing());
        assertFalse(luaWaiting.await(100, TimeUnit.MILLISECONDS));

        terms.findViewById(R.id.btn_positive).performClick();
        assertTrue(finished[0]);
        assertTrue(luaWaiting.await(2, TimeUnit.SECONDS));
    }

    @Test
    public void strategyNumbersOutOfRangeFallBackToLua() {
        assertSame(PrivacyStrategy.ACTIVITY, PrivacyStrategy.valueOf(1));
        assertSame(PrivacyStrategy.LUA, PrivacyStrategy.valueOf(7));
        assertSame(PrivacyStrategy.LUA, PrivacyStrategy.valueOf(-1));
    }
}

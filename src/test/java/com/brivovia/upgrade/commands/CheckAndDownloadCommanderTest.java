package com.brivovia.upgrade.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;

import com.brivovia.payment.PayTestSupport;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.lib.global.GlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The upgrade check runs once per process: it sets up the globals, a second call is refused. */
@RunWith(RobolectricTestRunner.class)
public class CheckAndDownloadCommanderTest {

    @Test
    public void checkRunsOnceThenRefuses() {
        Activity game = PayTestSupport.game();
        PayTestSupport.Listener listener = new PayTestSupport.Listener();
        Bundle params = PayTestSupport.initBundle("http://127.0.0.1:1");
        assertNull(CoreDispatcher.getInstance().invoke(Commands.CheckAndDownload, params, game, listener));
        assertEquals(0, listener.count());
        assertEquals("1001", GlobalVars.APP_ID);

        CoreDispatcher.getInstance().invoke(Commands.CheckAndDownload, params, game, listener);
        assertEquals(1, listener.errors.size());
    }
}

package com.brivovia.payment.biz.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.brivovia.payment.PayTestSupport;
import com.brivovia.payment.biz.order.dao.HistoryOrderDao;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.lib.database.DaoFactory;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The order history is polled at the gateway and a paid order reaches the game, then is synced. */
@RunWith(RobolectricTestRunner.class)
public class OrderPollingTest {

    private PayTestSupport.Gateway gateway;
    private Activity game;

    @After
    public void tearDown() {
        SDKCore.exitSDK(game);
        gateway.stop();
    }

    @Test
    public void paidHistoryOrderIsHandedToTheGameAndSynced() throws Exception {
        gateway = new PayTestSupport.Gateway();
        gateway.replies.put("com.pay.sdk.auth", PayTestSupport.AUTH_OK);
        gateway.replies.put("com.pay.order.query", "{\"status\":\"ok\",\"secure_mode\":\"HMAC_SHA256\",\"sign\":\"x\",\"rsp_data\":"
                + "{\"trade_id\":\"T100\",\"order_status\":\"00\",\"prd_id\":\"p1\",\"order_amt\":\"1.99\",\"currency\":\"USD\"}}");
        gateway.replies.put("com.pay.notify.sync", "{\"status\":\"ok\"}");
        game = PayTestSupport.game();
        UCCallbackListenersSets.setPayListener(null);
        final PayTestSupport.Listener listener = new PayTestSupport.Listener();
        SDKCore.initSDK(game, PayTestSupport.initBundle(gateway.url()), listener);
        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalVars.initSucceeded;
            }
        }));

        HistoryOrderDao.insertHistoryOrder(game, "T100", "2099-01-01 00:00:00", "");
        HistoryOrderDao.updateThirtyMinsOrder(game, "T100");
        CoreDispatcher.getInstance().invoke(Commands.StartService, null, game, null);

        assertTrue(PayTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return gateway.services().contains("com.pay.notify.sync");
            }
        }));
        Response notice = listener.successes.get(listener.successes.size() - 1);
        assertEquals(101, notice.getType());
        assertEquals("T100", notice.getTradeId());
        assertTrue(notice.getData().contains("T100"));
        Cursor c = DaoFactory.getOrderDB().getSqliteDB(0).rawQuery("select isCPNotify, CPResp from t_HistoryOrder where tradeId = ?", new String[] {"T100"});
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
    }
}

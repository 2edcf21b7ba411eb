package com.torbenix.fenvevio.shop.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GET_GOOGLE_PURCHASE_ITEMS without the Play Store answers not supported (-1); nothing is bought. */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {

    @Test
    public void withoutPlayStoreRepliesNotSupported() throws Exception {
        TestSdk.start();
        LuaCall.async_call("GET_GOOGLE_PURCHASE_ITEMS", 101, "{}", null);
        JSONObject reply = TestSdk.awaitCallback("ASYNC_CALL", 101);
        assertFalse(reply.getBoolean("succ"));
        assertEquals(-1, reply.getInt("code"));
    }
}

package com.torbenix.fenvevio.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;
import com.torbenix.fenvevio.utils.EjoyUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** APP_REVIEWS without a configured shop (ejoy_app_shop) is not supported, and says so. */
@RunWith(RobolectricTestRunner.class)
public class AppReviewsTest {

    @Test
    public void noShopMeansNoReview() throws Exception {
        TestSdk.start();
        assertFalse(new JSONObject(LuaCall.sync_call("SUPPORT_APP_REVIEWS", "{}", null)).getBoolean("support"));
        LuaCall.async_call("APP_REVIEWS", 141, "{}", null);
        assertEquals(EjoyUtils.CODE_REVIEW_NOT_SUPPORT, TestSdk.awaitCallback("ASYNC_CALL", 141).getInt("code"));
    }
}

package com.torbenix.fenvevio.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;
import com.torbenix.fenvevio.utils.EjoyUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** APP_REVIEWS on the Google Play build (ejoy_app_shop GOOGLE_PLAY): the review needs the Play Store on the device. */
@RunWith(RobolectricTestRunner.class)
public class AppReviewsTest {

    @Test
    public void reviewWithThePlayStoreOpensTheAppsStorePage() throws Exception {
        TestSdk.start();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(TestSdk.activity.getPackageManager()).installPackage(store);
        JSONObject support = new JSONObject(LuaCall.sync_call("SUPPORT_APP_REVIEWS", "{}", null));
        assertTrue(support.getBoolean("support"));
        assertEquals("GOOGLE_PLAY", support.getString("support-shop"));
        LuaCall.async_call("APP_REVIEWS", 141, "{}", null);
        // no review service on the host: the store page opens instead
        assertEquals(1, TestSdk.awaitCallback("ASYNC_CALL", 141).getInt("code"));
        Intent page = shadowOf(TestSdk.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + TestSdk.activity.getPackageName(), page.getDataString());
    }

    @Test
    public void withoutThePlayStoreReviewIsNotSupported() throws Exception {
        TestSdk.start();
        assertFalse(new JSONObject(LuaCall.sync_call("SUPPORT_APP_REVIEWS", "{}", null)).getBoolean("support"));
        LuaCall.async_call("APP_REVIEWS", 142, "{}", null);
        assertEquals(EjoyUtils.CODE_REVIEW_NOT_SUPPORT, TestSdk.awaitCallback("ASYNC_CALL", 142).getInt("code"));
    }
}

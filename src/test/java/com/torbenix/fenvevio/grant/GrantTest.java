package com.torbenix.fenvevio.grant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** CHECK_PERMISSION_V2 and DETECT_PERMISSION: GrantActivity asks, GrantManager answers Lua. */
@RunWith(RobolectricTestRunner.class)
public class GrantTest {

    @Before
    public void setUp() throws Exception {
        TestSdk.start();
    }

    /** Waits for GrantActivity to start, then answers the request it makes for its permissions. */
    private static void answerGrantActivity(int result) {
        TestSdk.await("GrantActivity", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(TestSdk.activity).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(TestSdk.activity).getNextStartedActivity();
        assertEquals(GrantActivity.class.getName(), intent.getComponent().getClassName());
        GrantActivity grant = Robolectric.buildActivity(GrantActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(grant).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(grant).grantPermissions(request.requestedPermissions);
        }
        grant.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(grant.isFinishing());
    }

    @Test
    public void checkV2RequestsAndRepliesGranted() throws Exception {
        LuaCall.async_call("CHECK_PERMISSION_V2", 81, "{\"permission\":\"android.permission.CAMERA\"}", null);
        answerGrantActivity(PackageManager.PERMISSION_GRANTED);
        assertTrue(TestSdk.awaitCallback("ASYNC_CALL", 81).getBoolean("succ"));
    }

    @Test
    public void checkV2WithTwoDeniedPermissionsRequestsTheSetOnce() throws Exception {
        LuaCall.async_call("CHECK_PERMISSION_V2", 87, "{\"permissions\":[\"android.permission.CAMERA\",\"android.permission.RECORD_AUDIO\"]}", null);
        answerGrantActivity(PackageManager.PERMISSION_GRANTED);
        assertTrue(TestSdk.awaitCallback("ASYNC_CALL", 87).getBoolean("succ"));
        for (Intent next; (next = shadowOf(TestSdk.activity).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
        assertFalse(GrantDelegateV2.isRequestingPermission());
    }

    @Test
    public void detectTellsNeverAskedFromBlocked() throws Exception {
        shadowOf(TestSdk.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        String detect = "{\"permission\":\"android.permission.RECORD_AUDIO\"}";
        LuaCall.async_call("DETECT_PERMISSION", 82, detect, null);
        JSONObject neverAsked = TestSdk.awaitCallback("ASYNC_CALL", 82);
        assertEquals(GrantManager.PERMISSIN_DENY, neverAsked.getInt("status"));
        assertFalse(neverAsked.getBoolean("show_rationale"));

        // once it was requested and refused without rationale, it counts as blocked
        LuaCall.async_call("CHECK_PERMISSION_V2", 83, detect, null);
        answerGrantActivity(PackageManager.PERMISSION_DENIED);
        assertFalse(TestSdk.awaitCallback("ASYNC_CALL", 83).getBoolean("succ"));
        LuaCall.async_call("DETECT_PERMISSION", 84, detect, null);
        assertEquals(GrantManager.PERMISSION_NEVER, TestSdk.awaitCallback("ASYNC_CALL", 84).getInt("status"));

        shadowOf(TestSdk.activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LuaCall.async_call("DETECT_PERMISSION", 85, detect, null);
        assertEquals(GrantManager.PERMISSION_GRANTED, TestSdk.awaitCallback("ASYNC_CALL", 85).getInt("status"));
    }

    /** CHECK_PERMISSION (V1): refused for good → go-settings dialog → settings → granted there → reply on resume. */
    @Test
    public void checkV1RepliesAfterSettings() throws Exception {
        shadowOf(TestSdk.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        LuaCall.async_call("CHECK_PERMISSION", 86, "{\"permissions\":[\"android.permission.CAMERA\"],\"isSimple\":true,"
                + "\"okBtnGoSet\":\"Settings\",\"cancelBtnGoSet\":\"Cancel\"}", null);
        answerGrantActivity(PackageManager.PERMISSION_DENIED);
        TestSdk.await("go-settings dialog", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSdk.await("settings", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(TestSdk.activity).peekNextStartedActivity() != null;
            }
        });
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(TestSdk.activity).getNextStartedActivity().getAction());

        shadowOf(TestSdk.activity).grantPermissions(Manifest.permission.CAMERA);
        FenveVio.getInstance().onResume(TestSdk.activity);
        assertEquals("1", TestSdk.awaitCallback("ASYNC_CALL", 86).getString("ret"));
    }
}

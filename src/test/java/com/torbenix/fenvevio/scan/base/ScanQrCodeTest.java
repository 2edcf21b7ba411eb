package com.torbenix.fenvevio.scan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.TestSdk;
import com.torbenix.fenvevio.grant.GrantActivity;
import com.torbenix.fenvevio.scan.qrcode.core.android.CaptureActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/** QRCODE_SCAN: the capture screen opens with the camera permission; closing it answers 2001, a refusal 2002. */
@RunWith(RobolectricTestRunner.class)
public class ScanQrCodeTest {

    @Before
    public void setUp() throws Exception {
        TestSdk.start();
    }

    private static Intent awaitStarted() {
        TestSdk.await("started activity", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(TestSdk.activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(TestSdk.activity).getNextStartedActivity();
    }

    @Test
    public void grantedScanOpensCaptureAndCloseRepliesCancelled() throws Exception {
        shadowOf(TestSdk.activity).grantPermissions(Manifest.permission.CAMERA);
        LuaCall.async_call("QRCODE_SCAN", 91, "{}", null);
        Intent intent = awaitStarted();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        capture.findViewById(R.id.iv_close).performClick();
        assertTrue(capture.isFinishing());
        JSONObject reply = TestSdk.awaitCallback("ASYNC_CALL", 91);
        assertFalse(reply.getBoolean("succ"));
        assertEquals(2001, reply.getInt("code"));
    }

    @Test
    public void refusedCameraRepliesNoPermission() throws Exception {
        LuaCall.async_call("QRCODE_SCAN", 92, "{}", null);
        Intent intent = awaitStarted();
        GrantActivity grant = Robolectric.buildActivity(GrantActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(grant).getLastRequestedPermission();
        grant.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject reply = TestSdk.awaitCallback("ASYNC_CALL", 92);
        assertFalse(reply.getBoolean("succ"));
        assertEquals(2002, reply.getInt("code"));
    }
}

package com.torbenix.fenvevio.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SHARE_TO_SYSTEM starts the system chooser with the text and answers succ. */
@RunWith(RobolectricTestRunner.class)
public class SystemShareTest {

    @Test
    public void shareStartsChooserWithMessage() throws Exception {
        TestSdk.start();
        LuaCall.async_call("SHARE_TO_SYSTEM", 121, "{\"title\":\"T\",\"message\":\"hello\"}", null);
        assertTrue(TestSdk.awaitCallback("ASYNC_CALL", 121).getBoolean("succ"));
        Intent chooser = shadowOf(TestSdk.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("hello"));
    }

    @Test
    public void shareToAPackageTargetsItsTextShareActivity() throws Exception {
        TestSdk.start();
        ComponentName target = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        PackageManager pm = TestSdk.activity.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(target, filter);
        LuaCall.async_call("SHARE_TO_SYSTEM", 122, "{\"message\":\"hi\",\"package_name\":\"com.example.chat\"}", null);
        assertTrue(TestSdk.awaitCallback("ASYNC_CALL", 122).getBoolean("succ"));
        Intent send = shadowOf(TestSdk.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(target, send.getComponent());
    }

    @Test
    public void shareOfOnePictureSendsItAsItsStream() throws Exception {
        TestSdk.start();
        java.io.File picture = new java.io.File(TestSdk.activity.getFilesDir(), "shot.png");
        java.nio.file.Files.write(picture.toPath(), new byte[] {1, 2, 3});
        LuaCall.async_call("SHARE_TO_SYSTEM", 123, "{\"media\":[{\"type\":\"image_url\",\"data\":\"" + picture + "\"}]}", null);
        assertTrue(TestSdk.awaitCallback("ASYNC_CALL", 123).getBoolean("succ"));
        Intent send = shadowOf(TestSdk.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getExtras().get(Intent.EXTRA_STREAM) instanceof android.net.Uri);
    }
}

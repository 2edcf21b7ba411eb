package com.torbenix.fenvevio.img.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.TestSdk;
import com.torbenix.fenvevio.img.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** PICKER image: chooser (302), then the crop screen (203), then the cropped file goes to Lua. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @Test
    public void pickedImageIsCroppedAndReturned() throws Exception {
        TestSdk.start();
        Activity game = TestSdk.activity;
        LuaCall.async_call("PICKER", 131, "{\"media_type\":\"image\",\"disable_data_chunk\":true}", null);
        TestSdk.await("chooser", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(TestSdk.activity).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        File picked = new File(game.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picked);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        FenveVio.getInstance().onActivityResult(game, chooser.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        cropper.findViewById(R.id.crop_image_menu_crop).performClick();
        assertTrue(cropper.isFinishing());
        FenveVio.getInstance().onActivityResult(game, 203, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        JSONObject reply = TestSdk.awaitCallback("ASYNC_CALL", 131);
        assertTrue(reply.getBoolean("succ"));
        assertTrue(new File(reply.getJSONObject("data").getString("file_path")).length() > 0);
    }

    @Test
    public void cancelledPickRepliesCancelCode() throws Exception {
        ShadowActivity.IntentForResult chooser = pickFile(132);
        FenveVio.getInstance().onActivityResult(TestSdk.activity, chooser.requestCode, Activity.RESULT_CANCELED, null);
        JSONObject reply = TestSdk.awaitCallback("ASYNC_CALL", 132);
        assertEquals(7025016, reply.getInt("code"));
    }

    @Test
    public void unreadablePickedFileRepliesFailure() throws Exception {
        ShadowActivity.IntentForResult chooser = pickFile(133);
        // no provider serves this document, so it cannot be copied
        FenveVio.getInstance().onActivityResult(TestSdk.activity, chooser.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.docs/doc/1")));
        JSONObject reply = TestSdk.awaitCallback("ASYNC_CALL", 133);
        assertFalse(reply.getBoolean("succ"));
    }

    /** Starts a file pick from Lua and returns the chooser it opens. */
    private static ShadowActivity.IntentForResult pickFile(int cbid) throws Exception {
        TestSdk.start();
        LuaCall.async_call("PICKER", cbid, "{\"media_type\":\"file\"}", null);
        TestSdk.await("chooser", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(TestSdk.activity).peekNextStartedActivityForResult() != null;
            }
        });
        return shadowOf(TestSdk.activity).getNextStartedActivityForResult();
    }
}

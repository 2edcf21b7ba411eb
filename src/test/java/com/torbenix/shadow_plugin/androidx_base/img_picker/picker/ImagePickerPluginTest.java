package com.torbenix.shadow_plugin.androidx_base.img_picker.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.StubLuaVm;
import com.torbenix.fenvevio.TestSdk;
import com.torbenix.shadow_plugin.androidx_base.img_picker.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Lua IMAGE_PICKER → host helper → plug-in call → androidx_base PluginHandler → ImagePickerActivity;
 * the host declares no READ_MEDIA_IMAGES, so the system gallery is asked, the pick is cropped 1:1 and
 * the image list goes back to Lua.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerPluginTest {

    @Test
    public void pickedImageIsCroppedAndReturnedToLua() throws Exception {
        final Activity game = TestSdk.activity;
        final ImagePickerActivity picker = openPicker(141);
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File dir = new File(game.getCacheDir(), "ImagePicker");
        dir.mkdirs();
        File picked = new File(dir, "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(picked);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Uri content = FileProvider.getUriForFile(game, game.getPackageName() + ".ejoy.pictureselector.provider", picked);
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(content));

        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        TestSdk.await("crop screen", new Callable<Boolean>() {
            public Boolean call() {
                ShadowActivity.IntentForResult next = shadowOf(picker).getNextStartedActivityForResult();
                if (next != null && next.requestCode == 69) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        ShadowActivity.IntentForResult crop = started[0];
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(picker).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        JSONObject reply = TestSdk.awaitCallback("ASYNC_CALL", 141);
        assertTrue(reply.getBoolean("succ"));
        JSONObject image = reply.getJSONArray("data").getJSONObject(0);
        assertTrue(image.getBoolean("is_edited"));
        // the size Lua gets is that of the image file it is handed
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getString("image_path"), bounds);
        assertTrue(bounds.outWidth > 0);
        assertEquals(bounds.outWidth, image.getInt("width"));
        assertEquals(bounds.outHeight, image.getInt("height"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void backingOutOfTheGalleryRepliesCancel() throws Exception {
        ImagePickerActivity picker = openPicker(142);
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        JSONObject reply = TestSdk.awaitCallback("ASYNC_CALL", 142);
        assertEquals(312, reply.getInt("code"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void unreadablePickRepliesFailureOnce() throws Exception {
        ActivityController<ImagePickerActivity> controller = launchPicker(143);
        ImagePickerActivity picker = controller.get();
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        // a picked item that cannot be read: no provider answers for it
        Uri content = Uri.parse("content://no.such.provider/images/missing.png");
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(content));
        assertEquals(311, TestSdk.awaitCallback("ASYNC_CALL", 143).getInt("code"));
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        int replies = 0;
        for (StubLuaVm.Callback c : TestSdk.vm.callbacks()) {
            if (c.cbid == 143) {
                replies++;
            }
        }
        assertEquals(1, replies);
    }

    private static ImagePickerActivity openPicker(int cbid) throws Exception {
        return launchPicker(cbid).get();
    }

    private static ActivityController<ImagePickerActivity> launchPicker(int cbid) throws Exception {
        TestSdk.start();
        final Activity game = TestSdk.activity;
        LuaCall.async_call("IMAGE_PICKER", cbid,
                "{\"maxSelectNum\":1,\"enableCamera\":false,\"enableEdit\":true,\"clipRatioX\":1,\"clipRatioY\":1}", null);
        TestSdk.await("picker activity", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        });
        Intent launch = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(ImagePickerActivity.class, launch).setup();
    }
}

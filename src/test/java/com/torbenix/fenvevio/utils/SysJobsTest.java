package com.torbenix.fenvevio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.BinaryBitmap;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.RGBLuminanceSource;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.common.HybridBinarizer;
import com.torbenix.fenvevio.scan.qrcode.core.zxing.qrcode.QRCodeReader;
import com.torbenix.fenvevio.utils.tasks.TaskPool;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Clipboard, manifest meta-data, QR code and task pools, as Lua and the SDK use them. */
@RunWith(RobolectricTestRunner.class)
public class SysJobsTest {

    @Before
    public void setUp() throws Exception {
        TestSdk.start();
    }

    @Test
    public void copyToClipboard() throws Exception {
        String ret = LuaCall.sync_call("COPY_CLIPBOARD", "{\"label\":\"code\",\"text\":\"ABC-123\"}", null);
        assertTrue(new JSONObject(ret).getBoolean("succ"));
        ClipboardManager cm = (ClipboardManager) TestSdk.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC-123", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(!new JSONObject(LuaCall.sync_call("COPY_CLIPBOARD", "{\"text\":\"\"}", null)).getBoolean("succ"));
    }

    @Test
    public void manifestMetaDataByType() throws Exception {
        assertEquals("android", new JSONObject(LuaCall.sync_call("GET_MANIFEST_META_DATA",
                "{\"type\":\"string\",\"key\":\"PLATFORM\"}", null)).getString("value"));
        assertEquals(3, new JSONObject(LuaCall.sync_call("GET_MANIFEST_META_DATA",
                "{\"type\":\"int\",\"key\":\"GAME_ID\"}", null)).getInt("value"));
        assertEquals("{}", LuaCall.sync_call("GET_MANIFEST_META_DATA", "{\"key\":\"GAME_ID\"}", null));
    }

    @Test
    public void installAppOpensInstallerForApk() throws Exception {
        File apk = new File(TestSdk.activity.getCacheDir(), "fenvevio_file_provider/new.apk");
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close();
        shadowOf(TestSdk.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        LuaCall.async_call("INSTALL_APP", 71, "{\"path\":\"" + apk + "\"}", null);
        assertTrue(TestSdk.awaitCallback("ASYNC_CALL", 71).getBoolean("succ"));
        Intent install = shadowOf(TestSdk.activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void showQrCodeOpensDialogWithCode() throws Exception {
        LuaCall.invoke("SHOW_QRCODE", "{\"content\":\"https://example.org/r?id=1\"}", null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ImageView image = findImage((ViewGroup) dialog.getWindow().getDecorView());
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("https://example.org/r?id=1", new QRCodeReader().decode(read).getText());
    }

    private static ImageView findImage(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ImageView) {
                return (ImageView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                ImageView found = findImage((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void saveImageToAlbum() throws Exception {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        File image = new File(TestSdk.activity.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        LuaCall.async_call("SAVE_TO_ALBUM", 111, new JSONObject().put("img_path", image.getPath()).toString(), null);
        assertEquals(1, TestSdk.awaitCallback("ASYNC_CALL", 111).getInt("code"));
        ContentValues row = FakeMediaProvider.rows.get(1L);
        assertEquals(0, (int) row.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertEquals("image/png", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(FakeMediaProvider.file(1).length() > 0);
        assertFalse("need_delete defaults to true", image.exists());
        LuaCall.async_call("SAVE_TO_ALBUM", 112, new JSONObject().put("img_path", image.getPath()).toString(), null);
        assertEquals(-97, TestSdk.awaitCallback("ASYNC_CALL", 112).getInt("code"));
    }

    /** A media store whose image rows cannot be written, as when storage is full. */
    public static class UnwritableMediaProvider extends FakeMediaProvider {
        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            throw new java.io.FileNotFoundException("no space left");
        }
    }

    @Test
    public void failedAlbumSaveKeepsTheSourceImage() throws Exception {
        Robolectric.setupContentProvider(UnwritableMediaProvider.class, MediaStore.AUTHORITY);
        File image = new File(TestSdk.activity.getCacheDir(), "keep.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        LuaCall.async_call("SAVE_TO_ALBUM", 113, new JSONObject().put("img_path", image.getPath()).toString(), null);
        assertEquals(-99, TestSdk.awaitCallback("ASYNC_CALL", 113).getInt("code"));
        assertTrue(image.exists());
    }

    @Test
    public void fileTasksRunByPriority() throws Exception {
        final CountDownLatch gate = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(3);
        final List<String> order = new CopyOnWriteArrayList<String>();
        blockFileTasks(gate, done);
        TaskPool.postFileTaskLow(new Runnable() {
            public void run() {
                order.add("low");
                done.countDown();
            }
        });
        TaskPool.postFileTask(new Runnable() {
            public void run() {
                order.add("high");
                done.countDown();
            }
        });
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[high, low]", order.toString());
    }

    @Test
    public void fileTasksOfEqualPriorityRunInPostOrder() throws Exception {
        final CountDownLatch gate = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(5);
        final List<String> order = new CopyOnWriteArrayList<String>();
        blockFileTasks(gate, null);
        for (int i = 0; i < 5; i++) {
            final String name = "w" + i;
            TaskPool.postFileTask(new Runnable() {
                public void run() {
                    order.add(name);
                    done.countDown();
                }
            });
        }
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[w0, w1, w2, w3, w4]", order.toString());
    }

    /** Occupies the file task thread until gate opens, then counts done down if given. */
    private static void blockFileTasks(final CountDownLatch gate, final CountDownLatch done) {
        TaskPool.postFileTask(new Runnable() {
            public void run() {
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return;
                }
                if (done != null) {
                    done.countDown();
                }
            }
        });
    }
}

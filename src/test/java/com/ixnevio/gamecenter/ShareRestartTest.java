package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Process;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.StubLuaVm;
import com.torbenix.fenvevio.export.EjoySDKAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

/** Picture sharing and the restart, from their Unity calls on the game activity. */
@RunWith(RobolectricTestRunner.class)
public class ShareRestartTest {
    private GameCenterActivity game;

    @Before
    public void setUp() throws Exception {
        StubLuaVm vm = new StubLuaVm();
        vm.setReply("native.core.init", "init", "2", "[true]");
        FenveVio.getInstance().setFenvevioJniHandler(vm);
        Field state = EjoySDKAPI.class.getDeclaredField("mInitState");
        state.setAccessible(true);
        state.set(EjoySDKAPI.instance(), Enum.valueOf((Class) state.getType(), "IDLE"));
        game = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareScalesThePictureIntoTheShareFolder() throws Exception {
        File pic = new File(game.getCacheDir(), "shot.png");
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", pic);
        game.sharePlatform(1, "http://127.0.0.1/s", "look", pic.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        File shared = new File(game.getFilesDir(), "zhidian/share.png");
        assertTrue(shared.length() > 0);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shared.getPath(), opts);
        assertEquals(800, opts.outWidth);
        assertEquals(480, opts.outHeight);
    }

    @Test
    public void restartLaunchesTheAppAfreshAndEndsTheProcess() {
        game.restartApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(IxnevioPermissionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

package com.torbenix.fenvevio.res;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torbenix.fenvevio.EjoyPreference;
import com.torbenix.fenvevio.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** The Lua loader: a patched copy wins over the shipped asset; a missing patch falls back and is forgotten. */
@RunWith(RobolectricTestRunner.class)
public class EjoyResTest {

    @Test
    public void patchedLoaderWinsAndAMissingPatchFallsBackToAssets() throws Exception {
        TestSdk.start();
        InputStream in = TestSdk.activity.getAssets().open(EjoyRes.LUA_FILE_LOADER_RELATIVE_PATH);
        byte[] shipped = new byte[in.available()];
        in.read(shipped);
        in.close();
        assertArrayEquals(shipped, EjoyRes.readLuaLoaderContent(TestSdk.activity));

        File patch = new File(TestSdk.activity.getFilesDir(), "patch");
        new File(patch, "fenvevio_lua").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(patch, EjoyRes.LUA_FILE_LOADER_RELATIVE_PATH));
        out.write("-- patched".getBytes("UTF-8"));
        out.close();
        EjoyPreference.setString("PATCH_PATH_FENVEVIO_LUA", patch.getAbsolutePath());
        assertEquals("-- patched", new String(EjoyRes.readLuaLoaderContent(TestSdk.activity), "UTF-8"));

        new File(patch, EjoyRes.LUA_FILE_LOADER_RELATIVE_PATH).delete();
        assertArrayEquals(shipped, EjoyRes.readLuaLoaderContent(TestSdk.activity));
        assertEquals("", EjoyPreference.getString("PATCH_PATH_FENVEVIO_LUA", ""));
    }
}

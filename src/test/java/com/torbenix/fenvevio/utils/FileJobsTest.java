package com.torbenix.fenvevio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** File, zip and built-in resource call types from Lua (FileUtil, EjoyUtils, ZipUtil, ResUtil). */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    private File root;

    @Before
    public void setUp() throws Exception {
        TestSdk.start();
        root = new File(TestSdk.activity.getFilesDir(), "jobs");
        root.mkdirs();
    }

    private JSONObject async(String type, int cbid, JSONObject json) throws Exception {
        LuaCall.async_call(type, cbid, json.toString(), null);
        return TestSdk.awaitCallback("ASYNC_CALL", cbid);
    }

    private File write(String name, String text) throws Exception {
        File f = new File(root, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void batchMd5ReportsEachFile() throws Exception {
        write("a.txt", "file body");
        JSONObject ret = async("FILE_BATCH_MD5", 71, new JSONObject().put("base_path", root.getPath())
                .put("files", new JSONArray().put("a.txt").put("missing.txt")));
        assertFalse(ret.getBoolean("succ"));
        JSONObject ext = ret.getJSONObject("result_ext");
        assertEquals("c63eceea886927f78a294d09eadfd64c", ext.getJSONObject("succ_data").getString("a.txt"));
        assertTrue(ext.getJSONObject("fail_data").has("missing.txt"));
    }

    @Test
    public void listDirectoryRecursively() throws Exception {
        write("d/x.txt", "x");
        JSONObject ret = async("FILE_LIST_DIRECTORY", 72, new JSONObject().put("path", new File(root, "d").getPath()).put("recur", true));
        assertEquals("x.txt", ret.getJSONArray("value").getJSONObject(0).getString("path"));
        assertEquals(0, async("FILE_LIST_DIRECTORY", 73, new JSONObject().put("path", new File(root, "none").getPath()))
                .getJSONArray("value").length());
    }

    @Test
    public void listDirectoryWithParenthesesInPath() throws Exception {
        write("d (1)/x.txt", "x");
        JSONObject ret = async("FILE_LIST_DIRECTORY", 74, new JSONObject().put("path", new File(root, "d (1)").getPath()));
        assertEquals("x.txt", ret.getJSONArray("value").getJSONObject(0).getString("path"));
    }

    @Test
    public void jsonArrayReaderOfMissingFileHasNoItems() {
        assertFalse(new JsonUtil.JsonArrReaderIterator(new File(root, "none.json").getPath(), null).hasNext());
    }

    @Test
    public void zipThenUnzipRoundTrip() throws Exception {
        write("src/one.txt", "1");
        write("src/sub/two.txt", "2");
        String zip = new File(root, "out.zip").getPath();
        JSONObject zipped = async("ZIP_FILE", 74, new JSONObject().put("src", new File(root, "src").getPath()).put("dst", zip));
        assertEquals(1, zipped.getInt("succ"));
        assertEquals(zip, zipped.getString("data"));
        File out = new File(root, "unz");
        assertEquals(1, async("UNZIP", 75, new JSONObject().put("src", zip).put("dst", out.getPath())).getInt("succ"));
        assertEquals("2", new String(Files.readAllBytes(new File(out, "src/sub/two.txt").toPath()), "UTF-8"));
        assertEquals(0, async("UNZIP", 76, new JSONObject().put("src", new File(root, "a.rar").getPath()).put("dst", out.getPath())).getInt("succ"));
    }

    @Test
    public void unzipSkipsEntriesLeavingTheTarget() throws Exception {
        File zip = new File(root, "evil.zip");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        zos.putNextEntry(new ZipEntry("../escaped.txt"));
        zos.write('x');
        zos.putNextEntry(new ZipEntry("fine.txt"));
        zos.write('y');
        zos.close();
        File out = new File(root, "safe");
        assertEquals(1, async("UNZIP", 77, new JSONObject().put("src", zip.getPath()).put("dst", out.getPath())).getInt("succ"));
        assertTrue(new File(out, "fine.txt").exists());
        assertFalse(new File(root, "escaped.txt").exists());
    }

    @Test
    public void releaseBuiltinResCopiesAssetDir() throws Exception {
        File dst = new File(root, "lua");
        JSONObject ret = async("RELASE_BUILTIN_RES", 78, new JSONObject().put("src", "fenvevio_lua").put("dst", dst.getPath()));
        assertEquals(1, ret.getInt("succ"));
        assertTrue(new File(dst, "fenvevio_loader.lua").length() > 0);
        assertEquals(0, async("RELASE_BUILTIN_RES", 79, new JSONObject().put("src", "no_such_asset").put("dst", dst.getPath())).getInt("succ"));
    }

    @Test
    public void syncFileOperations() throws Exception {
        File made = new File(root, "m/n");
        LuaCall.sync_call("MAKE_DIRS", new JSONObject().put("path", made.getPath()).toString(), null);
        assertTrue(made.isDirectory());
        File a = write("c.txt", "copy me");
        LuaCall.sync_call("FILE_COPY", new JSONObject().put("src_path", a.getPath()).put("dst_path", new File(made, "c.txt").getPath()).toString(), null);
        assertEquals("copy me", new String(Files.readAllBytes(new File(made, "c.txt").toPath()), "UTF-8"));
    }
}

package com.fenvevio.gpms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Client.read and write on packages built here: signing-block pair, ZIP comment, and broken files. */
public class ClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bos);
        zos.putNextEntry(new ZipEntry("classes.dex"));
        zos.write("dex".getBytes("UTF-8"));
        zos.close();
        return bos.toByteArray();
    }

    private static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Puts an APK Signing Block with the given pairs (id, value) before the central directory. */
    private static byte[] withBlock(byte[] zip, int[] ids, byte[][] values) {
        int eocd = zip.length - 22;
        int cd = le(zip).getInt(eocd + 16);
        int pairs = 0;
        for (byte[] v : values) {
            pairs += 12 + v.length;
        }
        ByteBuffer block = ByteBuffer.allocate(8 + pairs + 24).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(pairs + 24);
        for (int i = 0; i < ids.length; i++) {
            block.putLong(4 + values[i].length).putInt(ids[i]).put(values[i]);
        }
        block.putLong(pairs + 24).put("APK Sig Block 42".getBytes());
        ByteBuffer out = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        out.put(zip, 0, cd).put(block.array()).put(zip, cd, zip.length - cd);
        out.putInt(eocd + block.capacity() + 16, cd + block.capacity());
        return out.array();
    }

    private static byte[] withComment(byte[] zip, byte[] comment) {
        ByteBuffer out = ByteBuffer.allocate(zip.length + comment.length).order(ByteOrder.LITTLE_ENDIAN);
        out.put(zip).put(comment);
        out.putShort(zip.length - 2, (short) comment.length);
        return out.array();
    }

    private String file(byte[] data) throws Exception {
        File f = tmp.newFile();
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(data);
        fos.close();
        return f.getAbsolutePath();
    }

    @Test
    public void readsChannelFromV2SigningBlock() throws Exception {
        String apk = file(withBlock(zip(), new int[]{0x7109871a, 0x4d980001},
                new byte[][]{"sig".getBytes(), "{\"c\":\"sub42\"}".getBytes("UTF-8")}));
        Result r = Client.read(apk);
        assertEquals(Result.SUC, r.getCode());
        assertEquals("sub42", r.getResult().getVal().get("c"));
    }

    @Test
    public void fallsBackToZipCommentWithoutSigningBlock() throws Exception {
        byte[] props = "c=sub7\n".getBytes("ISO-8859-1");
        byte[] comment = le(new byte[4 + props.length]).putShort((short) 0x4d98).putShort((short) props.length).put(props).array();
        Result r = Client.read(file(withComment(zip(), comment)));
        assertEquals("sub7", r.getResult().getVal().get("c"));
        // A block with the v2 signature but no channel pair also ends at the comment.
        r = Client.read(file(withComment(withBlock(zip(), new int[]{0x7109871a}, new byte[][]{"sig".getBytes()}), comment)));
        assertEquals("sub7", r.getResult().getVal().get("c"));
    }

    @Test
    public void writesAndOverwritesChannelInV2AndV3SigningBlock() throws Exception {
        for (int scheme : new int[]{0x7109871a, 0xf05368c0}) {
            String apk = file(withComment(withBlock(zip(), new int[]{scheme}, new byte[][]{"sig".getBytes()}), "hi".getBytes()));
            assertEquals(Result.SUC, Client.write(apk, "{\"c\":\"w1\"}".getBytes("UTF-8"), null).getCode());
            assertEquals("w1", Client.read(apk).getResult().getVal().get("c"));
            long size = new File(apk).length();
            assertEquals(Result.SUC, Client.overwrite(apk, "{\"c\":\"w2\"}".getBytes("UTF-8"), null).getCode());
            assertEquals("w2", Client.read(apk).getResult().getVal().get("c"));
            assertEquals(size, new File(apk).length());
        }
    }

    @Test
    public void writesAndOverwritesChannelInZipComment() throws Exception {
        String apk = file(withComment(zip(), "hello".getBytes()));
        assertEquals(Result.SUC, Client.write(apk, "c=v1\n".getBytes("ISO-8859-1"), null).getCode());
        assertEquals("v1", Client.read(apk).getResult().getVal().get("c"));
        assertEquals(Result.SUC, Client.overwrite(apk, "c=v2\n".getBytes("ISO-8859-1"), null).getCode());
        assertEquals("v2", Client.read(apk).getResult().getVal().get("c"));
        assertEquals(zip().length + 4 + 5, new File(apk).length());
    }

    @Test
    public void reportsErrorsForMissingOrForeignFiles() throws Exception {
        Result r = Client.read(new File(tmp.getRoot(), "none.apk").getAbsolutePath());
        assertEquals(Result.ERROR_FILE_NOT_FOUND, r.getCode());
        r = Client.read(file("not a zip at all, only text".getBytes()));
        assertFalse(r.isSuccess());
        assertNull(r.getResult().getVal());
        // A comment without the 0x4d98 head holds no channel.
        r = Client.read(file(withComment(zip(), "hello".getBytes())));
        assertEquals(Result.ERROR_NOT_HAS_META, r.getCode());
    }
}

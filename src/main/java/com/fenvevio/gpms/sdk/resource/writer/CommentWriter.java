package com.fenvevio.gpms.sdk.resource.writer;

import com.fenvevio.gpms.sdk.ChannelContext;
import com.fenvevio.gpms.sdk.ChannelWriter;
import com.fenvevio.gpms.sdk.Result;
import com.fenvevio.gpms.sdk.deps.check.ApkSignatureSchemeV2Verifier;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

/**
 * Writes the data (the properties text that CommentReader reads) as the ZIP comment, after the
 * 2-byte head 0x4d98 and a 2-byte length, in place of any comment the file had.
 */
public class CommentWriter implements ChannelWriter {
    private static final int HEAD = 0x4d98;

    @Override
    public Result doWrite(String path, byte[] data, Map<String, String> extraInfo, ChannelContext context) {
        if (data.length > 0xffff - 4) {
            return Result.notWrite(path);
        }
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "rw");
            long eocd = ApkSignatureSchemeV2Verifier.findEocd(file);
            if (eocd < 0) {
                return Result.notFormat(path);
            }
            ByteBuffer comment = ByteBuffer.allocate(2 + 4 + data.length).order(ByteOrder.LITTLE_ENDIAN);
            comment.putShort((short) (4 + data.length)).putShort((short) HEAD).putShort((short) data.length).put(data);
            file.seek(eocd + 20);
            file.write(comment.array());
            file.setLength(file.getFilePointer());
            return new Result();
        } catch (FileNotFoundException e) {
            return Result.notFound(path, e);
        } catch (Exception e) {
            return Result.unknown(path, e);
        } finally {
            ApkSignatureSchemeV2Verifier.close(file);
        }
    }
}

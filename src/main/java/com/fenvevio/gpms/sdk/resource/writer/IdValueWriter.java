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
 * Writes the data (the JSON object that IdValueReader reads) as one id-value pair of the signing
 * block that the checker left in the context; a pair with the same id is replaced. The block's
 * two size fields and the central directory offset in the EOCD follow the block's new length.
 */
public class IdValueWriter implements ChannelWriter {
    private final int id;

    public IdValueWriter(int id) {
        this.id = id;
    }

    @Override
    public Result doWrite(String path, byte[] data, Map<String, String> extraInfo, ChannelContext context) {
        if (context.getSignatureInfo() == null) {
            return Result.notCheck(path);
        }
        ApkSignatureSchemeV2Verifier.SignatureInfo info = context.getSignatureInfo();
        Map<Integer, ByteBuffer> pairs = info.getApkSignatureSchemeV2Block();
        int size = 8 + 24 + 12 + data.length;
        for (Map.Entry<Integer, ByteBuffer> e : pairs.entrySet()) {
            size += e.getKey() == id ? 0 : 12 + e.getValue().remaining();
        }
        ByteBuffer block = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size - 8);
        for (Map.Entry<Integer, ByteBuffer> e : pairs.entrySet()) {
            if (e.getKey() != id) {
                block.putLong(4 + e.getValue().remaining()).putInt(e.getKey()).put(e.getValue().duplicate());
            }
        }
        block.putLong(4 + data.length).putInt(id).put(data);
        ByteBuffer old = info.getSignatureBlock();
        block.putLong(size - 8).put(old.duplicate().position(old.capacity() - 16));
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "rw");
            long eocd = ApkSignatureSchemeV2Verifier.findEocd(file);
            long cdOffset = ApkSignatureSchemeV2Verifier.readLE(file, eocd + 16, 4).getInt() & 0xffffffffL;
            long start = cdOffset - old.capacity();
            ByteBuffer tail = ApkSignatureSchemeV2Verifier.readLE(file, cdOffset, (int) (file.length() - cdOffset));
            tail.putInt((int) (eocd - cdOffset + 16), (int) (start + size));
            file.seek(start);
            file.write(block.array());
            file.write(tail.array());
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

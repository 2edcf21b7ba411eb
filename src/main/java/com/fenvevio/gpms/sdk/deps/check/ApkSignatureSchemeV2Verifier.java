package com.fenvevio.gpms.sdk.deps.check;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the APK Signing Block (the block just before the ZIP central directory that ends with the
 * magic "APK Sig Block 42") and its id-value pairs, and the ZIP comment.
 */
public class ApkSignatureSchemeV2Verifier {
    private static final long MAGIC_LO = 0x20676953204b5041L;
    private static final long MAGIC_HI = 0x3234206b636f6c42L;
    private static final int EOCD_SIG = 0x06054b50;
    private static final int EOCD_MIN = 22;

    public static class SignatureInfo {
        private final ByteBuffer signatureBlock;
        private final Map<Integer, ByteBuffer> idValues;

        SignatureInfo(ByteBuffer signatureBlock, Map<Integer, ByteBuffer> idValues) {
            this.signatureBlock = signatureBlock;
            this.idValues = idValues;
        }

        /** The whole block, from its leading size to its magic. */
        public ByteBuffer getSignatureBlock() {
            return signatureBlock;
        }

        /** Each pair's id and value. */
        public Map<Integer, ByteBuffer> getApkSignatureSchemeV2Block() {
            return idValues;
        }
    }

    /** The signing block, or null when the file has none. */
    public static SignatureInfo findSignature(RandomAccessFile apk) throws IOException {
        long eocd = findEocd(apk);
        if (eocd < 0) {
            return null;
        }
        long cdOffset = readLE(apk, eocd + 16, 4).getInt() & 0xffffffffL;
        if (cdOffset < 32 || cdOffset > eocd) {
            return null;
        }
        ByteBuffer footer = readLE(apk, cdOffset - 24, 24);
        long size = footer.getLong();
        if (footer.getLong() != MAGIC_LO || footer.getLong() != MAGIC_HI) {
            return null;
        }
        long start = cdOffset - size - 8;
        if (size < 24 || start < 0 || size > Integer.MAX_VALUE - 8) {
            return null;
        }
        ByteBuffer block = readLE(apk, start, (int) (size + 8));
        if (block.getLong(0) != size) {
            return null;
        }
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<Integer, ByteBuffer>();
        int pos = 8;
        int end = block.capacity() - 24;
        while (pos < end) {
            if (end - pos < 12) {
                return null;
            }
            long len = block.getLong(pos);
            if (len < 4 || len > end - pos - 8) {
                return null;
            }
            int id = block.getInt(pos + 8);
            ByteBuffer value = block.duplicate();
            value.position(pos + 12);
            value.limit(pos + 8 + (int) len);
            idValues.put(id, value.slice().order(ByteOrder.LITTLE_ENDIAN));
            pos += 8 + (int) len;
        }
        return new SignatureInfo(block, idValues);
    }

    /** Offset of the end-of-central-directory record, or -1. */
    public static long findEocd(RandomAccessFile zip) throws IOException {
        long length = zip.length();
        if (length < EOCD_MIN) {
            return -1;
        }
        int span = (int) Math.min(length, EOCD_MIN + 0xffff);
        ByteBuffer tail = readLE(zip, length - span, span);
        for (int i = span - EOCD_MIN; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIG && (tail.getShort(i + 20) & 0xffff) == span - EOCD_MIN - i) {
                return length - span + i;
            }
        }
        return -1;
    }

    /** The ZIP comment (empty when there is none), or null when the file is not a ZIP. */
    public static byte[] readComment(RandomAccessFile zip) throws IOException {
        long eocd = findEocd(zip);
        if (eocd < 0) {
            return null;
        }
        byte[] comment = new byte[(int) (zip.length() - eocd - EOCD_MIN)];
        zip.seek(eocd + EOCD_MIN);
        zip.readFully(comment);
        return comment;
    }

    public static void close(RandomAccessFile file) {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
        }
    }

    public static ByteBuffer readLE(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] data = new byte[size];
        file.seek(offset);
        file.readFully(data);
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }
}

package com.torbenix.fenvevio.utils.zipcomment;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;

/**
 * 读取zip注释
 */
public class ZipCommentHelper {
    /**
     * 22 bytes: the size of an EOCD record whose comment is empty.
     */
    private static final long MIN_EOCD_SIZE =
            /* end of central dir signature */ 4
                    /* number of this disk */ + 2
                    /* number of the disk with the
                       start of the central directory */ + 2
                    /* total number of entries in the
                       central directory on this disk */ + 2
                    /* total number of entries in
                       the central directory */ + 2
                    /* size of the central directory */ + 4
                    /* offset of start of central
                       directory with respect to
                       the starting disk number */ + 4
                    /* zipfile comment length */ + 2;

    /**
     * Offset of the zipfile comment length field within the EOCD record.
     */
    private static final long LOCATOR_OFFSET = /* end of central dir signature */ 4 +
            /* number of this disk */ +2 +
            /* number of the disk with the
            start of the central directory */ +2 +
            /* total number of entries in the
            central directory on this disk */ +2 +
            /* total number of entries in
            the central directory */ +2 +
            /* size of the central directory */ +4 +
            /* offset of start of central
            directory with respect to
            the starting disk number */ +4;

    /**
     * The "End of central directory record" (EOCD) signature.
     */
    protected static final ZipLong EOCD_SIG = new ZipLong(0x06054B50L);

    /**
     * 读取 Zip 文件的注释信息.
     *
     * @param path zip 文件路径.
     * @return zip文件的注释信息.
     */
    public static byte[] readComment(String path) throws IOException {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "r");
            return readComment(raf);
        } finally {
            if (raf != null) {
                raf.close();
            }
        }

    }

    private static byte[] readComment(RandomAccessFile raf) throws IOException {
        // The scan starts at the last position where an EOCD can begin and moves back one byte at
        // a time. A file shorter than 22 bytes gives a negative offset, and seek then throws
        // IOException.
        long scanOffset = raf.length() - MIN_EOCD_SIZE;
        raf.seek(scanOffset);

        // search for the EOCD record
        // the EOCD_SIG serves as a marker
        byte[] sig = EOCD_SIG.getBytes();
        int curr = raf.read();
        while (curr != -1) {
            // The reads in a partial match move the file pointer, but each step seeks again to
            // scanOffset. Only the starting byte of each candidate matters.
            if (curr == sig[0]) {
                if (raf.read() == sig[1]) {
                    if (raf.read() == sig[2]) {
                        if (raf.read() == sig[3]) {
                            break;
                        }
                    }
                }
            }
            scanOffset--;
            raf.seek(scanOffset);
            curr = raf.read();
        }

        if (curr == -1) {
            throw new ZipException("archive is not a ZIP archive");
        }

        // EOCD_SIG found, now parse

        // seek to zip file comment length field
        raf.seek(scanOffset + LOCATOR_OFFSET);

        // get zip file comment
        byte[] lenByte = new byte[2];
        raf.readFully(lenByte);
        int zipCommentLength = new ZipShort(lenByte).getValue();
        // An empty comment yields null, not an empty array, and callers test for null.
        if (zipCommentLength == 0) {
            return null;
        } else {
            byte[] zipComment = new byte[zipCommentLength];
            raf.read(zipComment);
            return zipComment;
        }
    }


    /**
     * Utility class that represents a four byte integer with conversion
     * rules for the little endian byte order of ZIP files.
     */
    public final static class ZipLong implements Cloneable {

        private long value;

        /**
         * Create instance from an unsigned 32 bit integer
         * represented as long.
         *
         * @param value Integer value of ZipLong.
         */
        public ZipLong(long value) {
            this.value = value;
        }

        /**
         * Create instance from bytes.
         *
         * @param bytes bytes to store as ZipLong.
         */
        public ZipLong(byte[] bytes) {
            this(bytes, 0);
        }

        /**
         * Create instance from the four bytes starting at offset.
         *
         * @param bytes  bytes to store as ZipLong.
         * @param offset offset of the four bytes to convert.
         */
        public ZipLong(byte[] bytes, int offset) {
            // Java bytes are signed and shifts sign-extend, so each part is masked. The long mask
            // (suffix l) keeps the top byte from turning the sum negative. Example: {0x50, 0x4B,
            // 0x05, 0x06} gives 0x06054B50.
            value = (bytes[offset + 3] << 24) & 0xFF000000l;
            value += (bytes[offset + 2] << 16) & 0xFF0000;
            value += (bytes[offset + 1] << 8) & 0xFF00;
            value += (bytes[offset] & 0xFF);
        }

        /**
         * Get value as Java long.
         *
         * @return the value as a long.
         */
        public long getValue() {
            return value;
        }

        /**
         * Get value as four bytes in little endian byte order.
         *
         * @return the value as a java byte array.
         */
        public byte[] getBytes() {
            byte[] result = new byte[4];
            result[0] = (byte) ((value & 0xFF));
            result[1] = (byte) ((value & 0xFF00) >> 8);
            result[2] = (byte) ((value & 0xFF0000) >> 16);
            result[3] = (byte) ((value & 0xFF000000l) >> 24);
            return result;
        }

        /**
         * Override to make two instances with same value equal.
         *
         * @param o an object to compare
         * @return true if the objects are equal
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof ZipLong)) {
                return false;
            }
            return value == ((ZipLong) o).getValue();
        }

        /**
         * Override to make two instances with same value equal.
         *
         * @return the value stored in the ZipLong
         */
        @Override
        public int hashCode() {
            // The value is an unsigned 32-bit number, so this cast can be negative. That only
            // affects hashing.
            return (int) value;
        }
    }

    /**
     * Utility class that represents a two byte integer with conversion
     * rules for the little endian byte order of ZIP files.
     */
    public final static class ZipShort implements Cloneable {
        private int value;

        /**
         * Create instance from a number.
         *
         * @param value the value to store as ZipShort
         */
        public ZipShort(int value) {
            // The value is stored unmasked; getBytes keeps only its low 16 bits.
            this.value = value;
        }

        /**
         * Create instance from bytes.
         *
         * @param bytes the bytes to store as ZipShort
         */
        public ZipShort(byte[] bytes) {
            this(bytes, 0);
        }

        /**
         * Create instance from the two bytes starting at offset.
         *
         * @param bytes  the bytes to store as ZipShort
         * @param offset the offset to start
         */
        public ZipShort(byte[] bytes, int offset) {
            // Masks undo sign extension. Example: {0x34, 0x12} gives 0x1234 (4660), so the range
            // is 0–65535.
            value = (bytes[offset + 1] << 8) & 0xFF00;
            value += (bytes[offset] & 0xFF);
        }

        /**
         * Get value as two bytes in little endian byte order.
         *
         * @return the value as a a java byte array.
         */
        public byte[] getBytes() {
            byte[] result = new byte[2];
            result[0] = (byte) (value & 0xFF);
            result[1] = (byte) ((value & 0xFF00) >> 8);
            return result;
        }

        /**
         * Get value as Java int.
         *
         * @return value as a a java int.
         */
        public int getValue() {
            return value;
        }

        /**
         * Override to make two instances with same value equal.
         *
         * @param o to be compared
         * @return true if the obejcts are equal
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof ZipShort)) {
                return false;
            }
            return value == ((ZipShort) o).getValue();
        }

        /**
         * Override to make two instances with same value equal.
         *
         * @return value to be used as HashCode
         */
        @Override
        public int hashCode() {
            return value;
        }
    }
}

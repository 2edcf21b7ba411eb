package com.fenvevio.gpms.sdk.resource.reader;

import com.fenvevio.gpms.sdk.ChannelContext;
import com.fenvevio.gpms.sdk.ChannelReader;
import com.fenvevio.gpms.sdk.Result;
import com.fenvevio.gpms.sdk.deps.check.ApkSignatureSchemeV2Verifier;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the channel values from the ZIP comment: the 2-byte head 0x4d98 and a 2-byte length, both
 * little-endian, then that many bytes of properties text (the layout that ZipPackInfoHelper reads).
 */
public class CommentReader implements ChannelReader {
    private static final int HEAD = 0x4d98;

    @Override
    public Result doRead(String path, ChannelContext context) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            byte[] comment = ApkSignatureSchemeV2Verifier.readComment(file);
            if (comment == null) {
                return Result.notFormat(path);
            }
            if (comment.length < 4 || ((comment[0] & 0xff) | (comment[1] & 0xff) << 8) != HEAD) {
                return new Result(Result.ERROR_NOT_HAS_META, "no channel comment:" + path);
            }
            int len = (comment[2] & 0xff) | (comment[3] & 0xff) << 8;
            if (comment.length - 4 < len) {
                return Result.notFormat(path);
            }
            Properties props = new Properties();
            props.load(new ByteArrayInputStream(comment, 4, len));
            Map<String, String> val = new HashMap<String, String>();
            for (String key : props.stringPropertyNames()) {
                val.put(key, props.getProperty(key));
            }
            Result result = new Result();
            result.getResult().setCheck(true);
            result.getResult().setVal(val);
            return result;
        } catch (FileNotFoundException e) {
            return Result.notFound(path, e);
        } catch (Exception e) {
            return Result.unknown(path, e);
        } finally {
            ApkSignatureSchemeV2Verifier.close(file);
        }
    }
}

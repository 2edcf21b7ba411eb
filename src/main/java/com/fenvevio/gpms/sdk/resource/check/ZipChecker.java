package com.fenvevio.gpms.sdk.resource.check;

import com.fenvevio.gpms.sdk.ChannelContext;
import com.fenvevio.gpms.sdk.Checker;
import com.fenvevio.gpms.sdk.Result;
import com.fenvevio.gpms.sdk.deps.check.ApkSignatureSchemeV2Verifier;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * Passes for any file with a ZIP end-of-central-directory record.
 */
public class ZipChecker implements Checker {
    @Override
    public Result check(String path, ChannelContext context) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            if (ApkSignatureSchemeV2Verifier.findEocd(file) < 0) {
                return Result.notFormat(path);
            }
            Result result = new Result();
            result.getResult().setCheck(true);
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

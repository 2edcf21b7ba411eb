package com.fenvevio.gpms.sdk.resource.check;

import com.fenvevio.gpms.sdk.ChannelContext;
import com.fenvevio.gpms.sdk.Checker;
import com.fenvevio.gpms.sdk.Result;
import com.fenvevio.gpms.sdk.deps.check.ApkSignatureSchemeV2Verifier;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * Passes when the file has an APK Signing Block holding the given signature scheme's pair; keeps
 * the block in the context for the readers.
 */
public class SigBlockChecker implements Checker {
    private final int schemeId;

    public SigBlockChecker(int schemeId) {
        this.schemeId = schemeId;
    }

    @Override
    public Result check(String path, ChannelContext context) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            ApkSignatureSchemeV2Verifier.SignatureInfo info = ApkSignatureSchemeV2Verifier.findSignature(file);
            if (info == null) {
                return new Result(Result.ERROR_NOT_HAS_SIG_BLOCK, "no signing block:" + path);
            }
            if (!info.getApkSignatureSchemeV2Block().containsKey(schemeId)) {
                return Result.notCheck(path);
            }
            context.setSignatureInfo(info);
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

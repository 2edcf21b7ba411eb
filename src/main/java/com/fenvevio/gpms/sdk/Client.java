/*
 * Static entry points that choose among the v3, v2 and v1 channel procedures obtained from
 * ResourceManager for a file path. Reading falls through v3, v2, v1 and finally a comment reader
 * until a value map appears. Writing uses the first version whose check passes, and check runs all
 * three and merges their flags, codes and traces. Two helpers open the file read-only to measure
 * the signature block located by ApkSignatureSchemeV2Verifier.
 */
package com.fenvevio.gpms.sdk;

import com.fenvevio.gpms.sdk.deps.check.ApkSignatureSchemeV2Verifier;
import com.fenvevio.gpms.sdk.resource.Resource;
import com.fenvevio.gpms.sdk.resource.ResourceManager;
import com.fenvevio.gpms.sdk.resource.reader.CommentReader;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Map;

public class Client {

    /**
     * 获得签名块大小
     * @param path 文件路径
     * @return 签名块大小
     */
    public static int getSigBlockSize(String path) throws Exception {
        // Returns the limit of the signature block buffer, or 0 when no signature is found; the
        // file is closed in finally even if the lookup throws.
        RandomAccessFile randomAccessFile = new RandomAccessFile(path, "r");
        try {
            ApkSignatureSchemeV2Verifier.SignatureInfo signatureInfo = ApkSignatureSchemeV2Verifier.findSignature(randomAccessFile);
            if(signatureInfo!=null) {
                ByteBuffer byteBuffer = signatureInfo.getSignatureBlock();
                return byteBuffer.limit();
            }else {
                return 0;
            }
        }finally {
            randomAccessFile.close();
        }
    }

    /**
     * Sums, over every id/value pair of the signature block, 12 header bytes plus the value's
     * limit; for example, values of 100 and 20 bytes give 12+100+12+20 = 144. Returns 0 when no
     * signature is found.
     */
    public static int getAllIdValuesSize(String path) throws Exception {
        RandomAccessFile randomAccessFile = new RandomAccessFile(path, "r");
        try {
            ApkSignatureSchemeV2Verifier.SignatureInfo signatureInfo = ApkSignatureSchemeV2Verifier.findSignature(randomAccessFile);
            int size = 0;
            if(signatureInfo!=null){
                Map<Integer, ByteBuffer> idValues = signatureInfo.getApkSignatureSchemeV2Block();
                for(ByteBuffer bb:idValues.values()){
                    // 每项: 4字节 id + 8字节长度
                    size+=4+8;
                    size+=bb.limit();
                }
                return size;
            }else {
                return 0;
            }
        }finally {
            randomAccessFile.close();
        }
    }

    /**
     * Falls back v3, then v2, then v1, then CommentReader. v3 is read only when its check passes;
     * otherwise result stays null and v2 always runs.
     */
    public static Result read(String path){
        ChannelProcedure v3Read = ResourceManager.applyProcedure(Resource.v3);
        Result result = null;
        boolean hasValue = false;
        Result v3Check = v3Read.check(path);
        if(v3Check.getResult().isCheck()){
            result = v3Read.read(path);
        }
        // Any non-null map counts as a value here, even an empty one, unlike
        // ChannelProcedure.read, which stops only on a non-empty map.
        if(result != null && result.isSuccess() && result.getResult().getVal() != null)
            hasValue = true;
        if(!hasValue){
            ChannelProcedure v2Read = ResourceManager.applyProcedure(Resource.v2);
            result = v2Read.read(path);
        }
        // The v2 result decides this step: v1 is tried when v2 failed or returned no map.
        if(!result.isSuccess() || result.getResult().getVal() == null){
            ChannelProcedure v1Read = ResourceManager.applyProcedure(Resource.v1);
            result = v1Read.read(path);
        }
        if(!result.isSuccess() || result.getResult().getVal() == null){
            // The last resort runs on a fresh context, sharing no trace with the procedures above.
            ChannelReader reader = new CommentReader();
            ChannelContext context = new ChannelContext();
            result = reader.doRead(path, context);
        }
        return result;
    }

    /**
     * Uses the first version whose check passes; if that write fails, its result is returned
     * without trying lower versions. ERROR_MESSAGE_INVALID comes back only when no version passes
     * its check.
     */
    public static Result write(String path, byte[] content, Map<String, String> extraInfo){
        ChannelProcedure v3 = ResourceManager.applyProcedure(Resource.v3);
        Result result = v3.check(path);
        if(result.getResult().isCheck()){
            return v3.write(path, content, extraInfo);
        }
        ChannelProcedure v2 = ResourceManager.applyProcedure(Resource.v2);
        result = v2.check(path);
        if(result.getResult().isCheck()){
            return v2.write(path, content, extraInfo);
        }
        ChannelProcedure procedure = ResourceManager.applyProcedure(Resource.v1);
        result = procedure.check(path);
        if(result.getResult().isCheck()){
            return procedure.write(path, content, extraInfo);
        }
        return Result.messageValid(path);
    }

    /**
     * Follows exactly the same v3, v2, v1 order and calls as write with extra info.
     */
    public static Result overwrite(String path, byte[] content, Map<String, String> extraInfo){
        ChannelProcedure v3 = ResourceManager.applyProcedure(Resource.v3);
        Result result = v3.check(path);
        if(result.getResult().isCheck()){
            return v3.write(path, content, extraInfo);
        }
        ChannelProcedure v2 = ResourceManager.applyProcedure(Resource.v2);
        result = v2.check(path);
        if(result.getResult().isCheck()){
            return v2.write(path, content, extraInfo);
        }
        ChannelProcedure procedure = ResourceManager.applyProcedure(Resource.v1);
        result = procedure.check(path);
        if(result.getResult().isCheck()){
            return procedure.write(path, content, extraInfo);
        }
        return Result.messageValid(path);
    }

    /**
     * Same order as the other write, with null extra info, and it prints to standard output which
     * of v3 or v2 was chosen.
     */
    public static Result write(String path, byte[] content){
        ChannelProcedure v3 = ResourceManager.applyProcedure(Resource.v3);
        Result result = v3.check(path);
        if(result.getResult().isCheck()){
            System.out.println("v3 check is true");
            return v3.write(path, content, null);
        }
        ChannelProcedure v2 = ResourceManager.applyProcedure(Resource.v2);
        result = v2.check(path);
        if(result.getResult().isCheck()){
            System.out.println("v2 check is true");
            return v2.write(path, content, null);
        }
        ChannelProcedure procedure = ResourceManager.applyProcedure(Resource.v1);
        result = procedure.check(path);
        if(result.getResult().isCheck()){
            return procedure.write(path, content, null);
        }
        return Result.messageValid(path);
    }

    /**
     * Runs all three checks independently. Only v2 has verify and verifyRepeat turned on, and
     * these reach its checkers through the context when check copies them.
     */
    public static Result check(String path){
        Result result = new Result();

        ChannelProcedure v1Procedure = ResourceManager.applyProcedure(Resource.v1);
        Result v1Result = v1Procedure.check(path);

        ChannelProcedure v2Procedure = ResourceManager.applyProcedure(Resource.v2);
        v2Procedure.setVerify(true);
        v2Procedure.setVerifyRepeat(true);
        Result v2Result = v2Procedure.check(path);

        ChannelProcedure v3Procedure = ResourceManager.applyProcedure(Resource.v3);
        Result v3Result = v3Procedure.check(path);

        // Each version's outcome goes into the ChannelResult flags and codes; the outer result
        // keeps its default SUC code whatever the individual checks return.
        result.getResult().setV1(v1Result.getResult().isCheck());
        result.getResult().setV2(v2Result.getResult().isCheck());
        result.getResult().setV3(v3Result.getResult().isCheck());

        result.getResult().setV1Code(v1Result.getCode());
        result.getResult().setV2Code(v2Result.getCode());
        result.getResult().setV3Code(v3Result.getCode());

        // Traces are joined in v1, v2, v3 order with no separator.
        result.setTrace(v1Result.getTrace() + v2Result.getTrace() + v3Result.getTrace());
        return result;
    }
}

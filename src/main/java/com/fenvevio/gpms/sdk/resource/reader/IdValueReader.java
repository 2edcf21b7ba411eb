package com.fenvevio.gpms.sdk.resource.reader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvevio.gpms.sdk.ChannelContext;
import com.fenvevio.gpms.sdk.ChannelReader;
import com.fenvevio.gpms.sdk.Result;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the channel values (a JSON object) from one id-value pair of the signing block that the
 * checker left in the context.
 */
public class IdValueReader implements ChannelReader {
    private final int id;

    public IdValueReader(int id) {
        this.id = id;
    }

    @Override
    public Result doRead(String path, ChannelContext context) {
        if (context.getSignatureInfo() == null) {
            return Result.notCheck(path);
        }
        ByteBuffer value = context.getSignatureInfo().getApkSignatureSchemeV2Block().get(id);
        if (value == null) {
            return new Result(Result.ERROR_NOT_HAS_META, "no channel values:" + path);
        }
        byte[] bytes = new byte[value.remaining()];
        value.duplicate().get(bytes);
        try {
            JSONObject json = JSON.parseObject(new String(bytes, Charset.forName("UTF-8")));
            Map<String, String> val = new HashMap<String, String>();
            for (Map.Entry<String, Object> e : json.entrySet()) {
                val.put(e.getKey(), String.valueOf(e.getValue()));
            }
            Result result = new Result();
            result.getResult().setCheck(true);
            result.getResult().setVal(val);
            return result;
        } catch (Exception e) {
            return Result.notFormat(path);
        }
    }
}

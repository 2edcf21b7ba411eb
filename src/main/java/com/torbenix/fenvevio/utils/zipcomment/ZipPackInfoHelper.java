/*
 * Reads channel data packed into the app's own APK. ZipPackInfoOut parses a ZIP comment laid out
 * as a two-byte header, a two-byte little-endian length, that many bytes of Properties text, and
 * optional extra bytes. getSubChannelId returns a value cached in EjoyPreference when there is
 * one. Otherwise it tries the gpms Client reader, then the comment's "c" property. It then Base64-
 * and AES-decodes the value found and caches the result, or the empty default.
 */
package com.torbenix.fenvevio.utils.zipcomment;

import android.content.Context;
import android.util.Base64;

import com.torbenix.fenvevio.EjoyPreference;
import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.utils.AESUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.StringUtil;
import com.fenvevio.gpms.sdk.Client;
import com.fenvevio.gpms.sdk.Result;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ProtocolException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

/**
 * 使用到ZIP压缩包中的注释信息
 */
public final class ZipPackInfoHelper {
    private static final String TAG = "ZipPackInfoHelper";

    /**
     * The comment must begin with this value's two little-endian bytes, or parsing throws
     * ProtocolException.
     */
    private static final ZipCommentHelper.ZipShort protoHead = new ZipCommentHelper.ZipShort(0x4d98);
    private static final String EJOY_SUB_CHANNEL_ID= "ejoy_sub_channel_id";
    private static final String DEFAULT_SUB_CHANNEL_ID= "";

    private static class PropertyKey {
        final static String CH = "c";
    }

    private static final String KEY_C = "c";
    private static final String KEY_ET = "encryptType";

    /**
     * hold 住 Zip 文件的注释信息
     */
    private static class ZipPackInfoOut {
        Properties properties = new Properties();
        byte[] extendData;

        ZipPackInfoOut(byte[] data) throws IOException {
            if (data == null) throw new IOException("data is null");
            ByteBuffer buff = ByteBuffer.wrap(data);
            int headLength = protoHead.getBytes().length;
            byte[] hb = new byte[headLength];
            buff.get(hb);
            if (!protoHead.equals(new ZipCommentHelper.ZipShort(hb))) {
                throw new ProtocolException("unknow protocl [" + Arrays.toString(data) + "]");
            }

            // At least one byte must follow the length field. A 4-byte comment (header plus length
            // only) gives 4 - 2 = 2, which is not above 2, so it throws.
            if (data.length - headLength <= 2) {
                throw new IOException("data.length is less than 2");
            }

            byte[] propLenByte = new byte[2];
            buff.get(propLenByte);
            int propDataLen = new ZipCommentHelper.ZipShort(propLenByte).getValue();
            // Example: a 10-byte comment with propDataLen 5 passes, because 10 - 2 - 2 = 6 ≥ 5.
            // The remaining extendLength is 10 - 2 - 5 - 2 = 1 byte.
            if (data.length - headLength - 2 < propDataLen) {
                throw new IOException("data.length is not right");
            }

            byte[] propData = new byte[propDataLen];
            buff.get(propData);
            // Properties.load from an InputStream reads the bytes as ISO 8859-1.
            properties.load(new ByteArrayInputStream(propData));

            int extendLength = data.length - headLength - propDataLen - 2;
            if (extendLength > 0) {
                extendData = new byte[extendLength];
                buff.get(extendData);
            }
        }

        @Override
        public String toString() {
            return "ZipPackInfoOut [properties=" + properties + ", extendData=" + Arrays.toString(extendData) + "]";
        }
    }

    /**
     * 读取 zip 包中的 Property 配置.
     */
    public static String readProperty(String path, String key) throws IOException {
        byte[] zipComment = ZipCommentHelper.readComment(path);
        // An empty comment makes the result null. A file with no end-of-central-directory
        // signature throws instead.
        if (zipComment == null) return null;
        ZipPackInfoOut zipPackInfo = new ZipPackInfoOut(zipComment);
        for (Object k : zipPackInfo.properties.keySet()) {
            LogUtil.d(TAG, "key:" + k);
            LogUtil.d(TAG, "value:" + zipPackInfo.properties.getProperty(k.toString()));
        }
        return zipPackInfo.properties.getProperty(key);
    }


    /**
     * PropertyKey.CH and KEY_C are both "c", so the comment and the Client map are looked up under
     * the same key.
     */
    public static String readCH(String path) throws IOException {
        return readProperty(path, PropertyKey.CH);
    }

    public static String readEncryptType(String path) throws IOException {
        return readProperty(path, KEY_ET);
    }

    /*************************************
     ************* 下面是二级渠道************
     **************************************/

    public synchronized static String getSubChannelId(Context context) {
        String subChannelId = "";
        try {
            // Only null triggers a lookup, so once "" has been cached, later calls return ""
            // without reading the package again. The method is synchronized so that concurrent
            // first calls do not both read and write the preference.
            subChannelId = EjoyPreference.getString(EJOY_SUB_CHANNEL_ID);
            if (subChannelId != null) {
                LogUtil.d(TAG, "读取缓存二级渠道号：" + subChannelId);
                return subChannelId;
            } else {
                // This path reads from FenveVio's context, while the fallback below reads from the
                // context passed in.
                subChannelId = read();
                if (StringUtil.isEmpty(subChannelId)) {
                    subChannelId = readCH(context.getPackageResourcePath());
                }
                if (StringUtil.isEmpty(subChannelId)) {
                    subChannelId = DEFAULT_SUB_CHANNEL_ID;
                    LogUtil.d(TAG, "读取不到游戏包本身二级渠道号 设置默认值：");
                    EjoyPreference.setString(EJOY_SUB_CHANNEL_ID, subChannelId);
                } else {
                    LogUtil.d(TAG, "读取游戏包本身二级渠道号[加密]：" + subChannelId);
                    // A value from either source is treated as Base64 of AES-encrypted text.
                    // decode returns "" on failure, and that "" is what gets cached.
                    subChannelId = decode(subChannelId, "AES_KEY_16_BYTES", "AES_IV__16_BYTES");
                    LogUtil.d(TAG, "读取游戏包本身二级渠道号：" + subChannelId);
                    EjoyPreference.setString(EJOY_SUB_CHANNEL_ID, subChannelId);
                }
            }
        } catch (Throwable e) {
            // Any failure returns whatever subChannelId held at that point without caching it, so
            // the next call tries again.
            e.printStackTrace();
        }
        return subChannelId;
    }

    /**
     * 二级渠道获取
     */
    public static String read(String apkPath) {
        String subChannel = "";
        Result result = Client.read(apkPath);
        // On failure, or when the map is null, the result is "". A present map without the key
        // makes Map.get return null.
        if (result.isSuccess()) {
            final Map<String, String> infos = result.getResult().getVal();
            if (infos != null) {
                subChannel = infos.get(KEY_C);
            }
        }
        return subChannel;
    }

    public static String read() {
        return read(FenveVio.getInstance().getCtx().getPackageResourcePath());
    }


    /**
     * 对 base64的数据 进行解密
     */
    public static String decode(String data, String key, String iv) {

        // Malformed Base64 makes Base64.decode throw IllegalArgumentException. That happens before
        // the try, so it reaches the caller.
        byte[] result = Base64.decode(data.getBytes(), Base64.DEFAULT);
        String subChannelID = "";
        try {
            // The key and IV strings are passed as bytes in the platform default charset. An empty
            // decrypted result and a thrown exception both end in "".
            subChannelID = new String(AESUtil.getAESDecodeIV(key.getBytes(), iv.getBytes(), result));
            if (StringUtil.isEmpty(subChannelID)) {
                LogUtil.d(TAG, "the subChannelId decode error");
                return "";
            }
            LogUtil.d(TAG, "the subChanneId is " + subChannelID);
            return subChannelID;
        } catch (Exception e) {
            LogUtil.d(TAG, "the subChannelId decode error:" + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

}

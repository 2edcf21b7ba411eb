package cn.melbenex.sdk.request;

import android.util.Base64;

import cn.melbenex.sdk.crypto.BodyEncryptor;
import cn.melbenex.sdk.crypto.EncryptSpec;
import cn.melbenex.sdk.crypto.PayloadMode;
import cn.melbenex.sdk.utils.JsonUtils;

import com.fenvevio.okhttp3.MediaType;
import com.fenvevio.okhttp3.RequestBody;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Body of a request: the provider's exposed fields as JSON, encrypted with a fresh key. Sent as
 * {"k": Base64 key, "d": Base64 cipher text}; the server answers with the same key.
 */
class RequestBodyBuilder {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private Object provider;
    private final EncryptSpec encryptSpec = EncryptSpec.random(PayloadMode.RA);

    public RequestBodyBuilder setProvider(Object provider) {
        this.provider = provider;
        return this;
    }

    public EncryptSpec getEncryptSpec() {
        return encryptSpec;
    }

    /** The body, or null when the payload cannot be packed. */
    public RequestBody build(BodyEncryptor encryptor) {
        String payload = JsonUtils.getGson().toJson(provider);
        byte[] cipher = encryptor.encrypt(payload.getBytes(StandardCharsets.UTF_8), encryptSpec);
        if (cipher == null) {
            return null;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("k", Base64.encodeToString(encryptSpec.getKey(), Base64.NO_WRAP));
            body.put("d", Base64.encodeToString(cipher, Base64.NO_WRAP));
            return RequestBody.create(JSON, body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}

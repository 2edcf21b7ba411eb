package cn.melbenex.sdk.crypto;

import java.security.SecureRandom;

/** Key and payload mode of one request; the reply is packed the same way. */
public class EncryptSpec {
    private final byte[] key;
    private PayloadMode payloadMode;

    public EncryptSpec(byte[] key, PayloadMode payloadMode) {
        this.key = key;
        this.payloadMode = payloadMode;
    }

    /** A spec with a fresh random AES-128 key. */
    public static EncryptSpec random(PayloadMode payloadMode) {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return new EncryptSpec(key, payloadMode);
    }

    public byte[] getKey() {
        return key;
    }

    public PayloadMode getPayloadMode() {
        return payloadMode;
    }
}

package cn.melbenex.sdk.crypto;

/** How a payload is packed: RA encrypted, GZ_RA gzipped then encrypted. */
public enum PayloadMode {
    RA, GZ_RA
}

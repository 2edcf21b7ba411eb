package com.fenvevio.gpms.sdk.resource;

/**
 * Channel schemes: v1 the ZIP comment, v2 and v3 an id-value pair in the APK Signing Block beside
 * the v2 or v3 signature.
 */
public enum Resource {
    v1, v2, v3
}

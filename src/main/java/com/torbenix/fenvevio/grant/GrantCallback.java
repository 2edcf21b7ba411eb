package com.torbenix.fenvevio.grant;

/**
 * Result of a permission check or request, one call per permission.
 */
public interface GrantCallback {
    void onGranted(String permission);

    void onDeny(String permission);

    void onDenyNeverAsk(String permission);
}

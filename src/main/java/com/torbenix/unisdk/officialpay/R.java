package com.torbenix.unisdk.officialpay;

public final class R {
    private R() {

    }
}

package com.torbenix.unisdk.nativeapi;

public final class R {
    private R() {
    }
}

package com.torbenix.unisdk.firebase;

public final class R {
    private R() {}
}

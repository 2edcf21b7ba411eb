package com.torbenix.shadow.lib;

public final class R {
    private R() {
    }
}

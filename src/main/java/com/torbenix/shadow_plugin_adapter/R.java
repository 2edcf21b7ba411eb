package com.torbenix.shadow_plugin_adapter;

public final class R {
    private R() {}
}

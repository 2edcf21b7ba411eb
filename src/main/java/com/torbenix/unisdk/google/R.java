package com.torbenix.unisdk.google;

public final class R {
    private R() {}

    public static final class string {
        public static final int gms_google_app_id=0x7f0e006c;
    }
}

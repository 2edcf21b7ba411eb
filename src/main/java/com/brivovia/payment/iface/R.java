package com.brivovia.payment.iface;

public final class R {
    private R() {
    }
}

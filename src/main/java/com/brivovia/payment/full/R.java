package com.brivovia.payment.full;

public final class R {
    private R() {
    }
}

package com.torbenix.unisdk;

public interface InitListener {
    void onInitSuccess(String sdk);

    void onInitFailure(String sdk, String message);
}

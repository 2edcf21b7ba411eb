package com.torbenix.unisdk;

public interface ExitListener {
    void onExit(String channel);

    void onCancel(String channel);
}

package com.torbenix.unisdk.privacy;

/**
 * How the agreement is shown, by its number in the config key privacy_agreement_strategy:
 * 0 LUA blocks the Lua thread and shows the dialogs on the game's Activity, 1 ACTIVITY opens
 * AgreementActivity to host them.
 */
public enum PrivacyStrategy {
    LUA,
    ACTIVITY;

    /** Numbers out of range fall back to LUA. */
    public static PrivacyStrategy valueOf(int value) {
        PrivacyStrategy[] all = values();
        if (value < 0 || value >= all.length) {
            return LUA;
        }
        return all[value];
    }
}

/*
 * Stand-in for the GetApps install-referrer callback (com.miui.referrer:homereferrer, not served
 * here). AppsFlyer implements it and looks its client up by name before use; the JVM's verifier
 * needs the interface to load AppsFlyer's referrer class. Without the client class, AppsFlyer skips
 * this store's referrer as on a device without it.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}

package com.torbenix.unisdk.facebook.siginin;

import android.app.Activity;

/**
 * Outcome of a FacebookAuthSignIn run: the profile on success, the message and code (-201 SDK
 * error, -104 bad token or profile, -110 activity gone) on failure.
 */
public interface IAuthCallback {
    void onAuthSuccess(Activity activity, AuthInfo authInfo);

    void onAuthFailed(String sdkName, String msg, int code);

    void onAuthCancelled(String sdkName);
}

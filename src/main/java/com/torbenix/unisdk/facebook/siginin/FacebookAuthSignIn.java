/*
 * Wraps the Facebook SDK login flow and turns a successful login into an AuthInfo for the caller.
 * The constructor registers one login callback on the shared LoginManager through the given
 * CallbackManager; the host must route activity results into that manager, which
 * getCallbackManager exposes. performSignIn stores the listener and a weak Activity reference,
 * then starts a read-permission login. On success getUserProfile checks the token and sends an
 * async Graph "me" request, and parseResponse maps its JSON into AuthInfo for onAuthSuccess.
 * Cancel and errors go to the listener with the account type and a numeric code, so performSignIn
 * must run before any login result arrives.
 */
package com.torbenix.unisdk.facebook.siginin;

import android.app.Activity;
import android.os.Bundle;

import com.torbenix.fenvevio.utils.LogUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuthSignIn {

    private static final String TAG = "facebook_auth";
    /**
     * Weak so an in-flight Graph request does not keep the Activity alive; if it has been
     * collected by the time the response arrives, the sign-in fails with code -110.
     */
    protected WeakReference<Activity> mActivityRef;
    /**
     * Assigned only in performSignIn and read by every login and Graph callback.
     */
    private IAuthCallback mListener;
    /**
     * Sent as the Graph "fields" parameter, so it decides which of name, gender and picture
     * parseResponse can find.
     */
    private String mFieldString;
    /**
     * Passed back unchanged in every success-less callback so the listener can tell which account
     * type the result belongs to.
     */
    private String mAccountType;
    private CallbackManager mCallBackManager;

    public FacebookAuthSignIn(Activity activity, CallbackManager callbackManager, String accountType, String fieldString) {

        if (fieldString == null) {
            throw new IllegalArgumentException("field string cannot be null.");
        }
        mAccountType = accountType;
        mFieldString = fieldString;
        mCallBackManager = callbackManager;

        FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getUserProfile(loginResult);
            }

            @Override
            public void onCancel() {
                mListener.onAuthCancelled(mAccountType);
            }

            @Override
            public void onError(FacebookException error) {
                mListener.onAuthFailed(mAccountType, error.getMessage(), -201);
            }
        };
        LoginManager.getInstance().registerCallback(mCallBackManager, callback);
    }

    private void getUserProfile(LoginResult loginResult) {
        AccessToken accessToken = loginResult.getAccessToken();
        // An absent or expired token fails with -104 before any network request is made.
        if (accessToken == null || accessToken.isExpired()) {
            mListener.onAuthFailed(mAccountType, "登录失败", -104);
            return;
        }

        // Captured now because the Graph callback runs later and needs them to build AuthInfo.
        final String tokenStr = accessToken.getToken();
        final String userId = accessToken.getUserId();
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        LogUtil.i("response: ", "" + response);
                        Activity activity = mActivityRef.get();
                        if (activity == null) {
                            mListener.onAuthFailed(mAccountType, "登录失败", -110);
                            return;
                        }
                        // Any parse error, such as a picture object without data.url, is reported
                        // as -104 with the exception message.
                        try {
                            AuthInfo info = parseResponse(tokenStr, userId, object);
                            mListener.onAuthSuccess(activity, info);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mListener.onAuthFailed(mAccountType, e.getMessage(), -104);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", mFieldString);
        request.setParameters(parameters);
        request.executeAsync();
    }

    public CallbackManager getCallbackManager() {
        return mCallBackManager;
    }
    
    /**
     * Only keys present in the response are copied; absent ones leave the AuthInfo field at its
     * default, and a gender value other than male or female maps to -1.
     */
    private AuthInfo parseResponse(String accessToken, String thirdPartyUid, JSONObject response) throws JSONException {
        AuthInfo authInfo = new AuthInfo();
        authInfo.accessToken = accessToken;
        authInfo.thirdPartyUid = thirdPartyUid;

        if (response.has("name")) {
            authInfo.thirdPartyNickName = response.getString("name");
        }
        if (response.has("gender")) {
            // 1 = male, 0 = female, -1 = anything else
            String genderStr = response.getString("gender");
            if ("male".equals(genderStr)) {
                authInfo.thirdPartyGender = 1;
            } else if ("female".equals(genderStr)) {
                authInfo.thirdPartyGender = 0;
            } else {
                authInfo.thirdPartyGender = -1;
            }
        }

        if (response.has("picture")) {
            authInfo.thirdPartyAvatarUri = response
                    .getJSONObject("picture").getJSONObject("data")
                    .getString("url");
        }
        
        return authInfo;
    }

    public void performSignIn(final Activity activity, final IAuthCallback listener, boolean performIfKeptSession, List<String> permissions) {
        mListener = listener;
        mActivityRef = new WeakReference<>(activity);
        if (listener == null) {
            throw new RuntimeException("IAuthCallback listener cannot be null.");
        }

        LogUtil.i(TAG, "enter performSignIn");
        if (listener == null) {
            throw new RuntimeException("GameAuthResponse listener cannot be null.");
        }
        // With performIfKeptSession false the cached Facebook session is cleared, so the user goes
        // through login again instead of reusing it.
        if (!performIfKeptSession) {
            LoginManager.getInstance().logOut();
        }
        // The outcome arrives asynchronously through the callback registered in the constructor.
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    /**
     * Only clears the Facebook SDK session; no listener callback is made.
     */
    public void performSignOut() {
        LoginManager.getInstance().logOut();
    }
}

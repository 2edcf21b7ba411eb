/*
 * Bridges a game's script layer to the Facebook SDK for login, sharing, game-request invites,
 * app-event logging and data-processing options. Script calls arrive as action strings with JSON
 * parameters through jsonSyncCall, jsonAsyncCall and jsonCast. Async results are wrapped into a
 * code/body JSON and passed, with the caller's callback id, to the delegate stored in vendorInit.
 * The CallbackManager and sign-in helper are only created when CAST_INIT_WITH_CONFIG is cast, so
 * login, invites and dialog results depend on that cast having run, and on activity results being
 * forwarded through onActivityResult. A game-request id read from a launch intent is held until
 * the next successful login, then fetched from the Graph API and raised as an event.
 */
package com.torbenix.unisdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbenix.fenvevio.EjoyFileProvider;
import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.AuthListener;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;
import com.torbenix.unisdk.ShareInterface;
import com.torbenix.unisdk.UserInfo;
import com.torbenix.unisdk.facebook.siginin.AuthInfo;
import com.torbenix.unisdk.facebook.siginin.FacebookAuthSignIn;
import com.torbenix.unisdk.facebook.siginin.IAuthCallback;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own login callback for vendorLogin, while invite() supplies a separate anonymous
 * callback so invite auth results never reach the login flow.
 */
public class VendorSDK extends SDKProxyBase implements IAuthCallback, ShareInterface {

    private static final String TAG = "facebook#";

    /**
     * First id from the "request_ids" query of the launch or new intent; it is cleared only after
     * a Graph lookup for it returns without error.
     */
    private String mLastPullUpRequestId;

    /***
     * It is used to judge whether it is currently installed Facebook app or not
     */
    private static final String FACEBOOK_PKG_NAME = "com.facebook.katana";
    /**
     * Installed-package check for messenger share support; the same package name is the grantee in
     * makeProvideUri.
     */
    private static final String FACEBOOK_MESSENGER_PKG_NAME = "com.facebook.orca";
    /**
     * Event name handed to the delegate when a pulled-up game request has been resolved after
     * login.
     */
    public static final String EVT_FACEBOOK_GAMEREQUEST_PULLUP = "EVT_FACEBOOK_GAMEREQUEST_PULLUP";
    /**
     * Action and event strings below are matched exactly against what the script layer sends.
     */
    public static final String ASYNC_SHARE_TO_PLATFORM          = "ASYNC_SHARE_TO_PLATFORM";
    public static final String ASYNC_INVITE_TO_PLATFORM         = "ASYNC_INVITE_TO_PLATFORM";
    public static final String SYNC_IS_PLATFORM_SUPPORT         = "SYNC_IS_PLATFORM_SUPPORT";
    public static final String SYNC_IS_CHROME_TABS_SUPPORT      = "SYNC_IS_CHROME_TABS_SUPPORT";

    public static final String CAST_COMMIT_EVENT = "CAST_COMMIT_EVENT";
    public static final String CAST_INIT_WITH_CONFIG = "CAST_INIT_WITH_CONFIG";
    public static final String CAST_SET_LIMIT_DATA_USAGE = "CAST_SET_LDU";
    public static final String PLATFORM_SHARE_TIMELINE      = "facebook_share_timeline";
    public static final String PLATFORM_SHARE_MESSENGER     = "facebook_share_messenger";
    public static final String PLATFORM_INVITE_GAME_REQUEST = "facebook_invite_gamerequest";
    /**
     * Request code for the Messenger image share; onActivityResult forwards every request code to
     * the callback manager without filtering on it.
     */
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;

    private static final String KEY_RECIPIENTS_TO = "to";
    private static final String KEY_REQUEST = "request";

    /**
     * Placed in the "code" field of a successful async reply.
     */
    private static final int EJODY_CODE_SUCCESS = 0;
    /**
     * Error codes reported to the script layer when a share dialog or invite fails, including auth
     * failure before an invite.
     */
    private static final int FACEBOOK_SHARE_ERROR = -101;
    private static final int FACEBOOK_INVITE_ERROR = -111;

    private static final String LUA_KEY_EVENT_NAME = "event_name";
    private static final String LUA_KEY_PLATFORM = "platform";
    private static final String LUA_KEY_SUPPORT = "support";

    /**
     * JSON key read by both the init cast and the limit-data-usage cast.
     */
    public static final String LUA_KEY_ENABLE_LDU = "enable_ldu";
    private static final String FB_MESSENGER_PKG_NAME = "com.facebook.orca";
    private static final String CUSTOM_TABS_SERVICE_ACTION = "android.support.customtabs.action.CustomTabsService";
    private static final String CHROME_PACKAGE = "com.android.chrome";

    private FacebookAuthSignIn mAuthSignIn;
    /**
     * Permissions for the login sign-in; entries are only ever appended, by vendorInit and
     * initWithConfig, and never removed.
     */
    private List<String> requestPermissions = new ArrayList<>();

    private SDKDelegate mDelegate;

    /**
     * Never returns null: empty or malformed input yields an empty object, so later opt lookups
     * fall back to their defaults, e.g. "{bad" logs a stack trace and gives {}.
     */
    private static JSONObject toJson(String jsonStr) {
        JSONObject content = new JSONObject();
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                content = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    @Override
    protected void vendorInit(Activity activity, JSONObject config, InitListener initListener, SDKDelegate delegate) {
        // Kept for onAsyncCallback and the pull-up event, which both report through this delegate.
        mDelegate = delegate;

        // public_profile is added before any configured permissions, so it is always first in the
        // list.
        requestPermissions.add("public_profile");
        try {
            if (config.has("permissions")) {
                JSONArray permissionArray = config.getJSONArray("permissions");
                for (int i = 0; i < permissionArray.length(); i++) {
                    requestPermissions.add((String) permissionArray.get(i));
                }
            }

            LogUtil.d(TAG, "[media_sdk]facebook android version:" + FacebookSdk.getSdkVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Init reports success even when permission parsing threw, since the catch only logs.
        onVendorInitSuccess();
    }

    private CallbackManager mCallbackManager;

    private void initFacebookSdk(Activity activity) {
        // Uses the application context; the CallbackManager made here is shared by sign-in and
        // every dialog, and the sign-in helper asks for the "name,gender,picture" fields.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        mAuthSignIn = new FacebookAuthSignIn(activity, mCallbackManager, this.getSDKName(), "name,gender,picture");
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        Intent intent = activity.getIntent();
        // Checks the launch intent so a game request that started the app is remembered until
        // login.
        handleIntent(intent);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            LogUtil.i(TAG, "handleIntent uri is not null:" + uri.toString());
            // Only a URI carrying "request_ids" updates the stored id; other URIs leave any
            // earlier id in place.
            String requestIds = uri.getQueryParameter("request_ids");
            if (requestIds != null) {
                //request_ids参数的值是多个requestId组成的字符串（可能是会有逗号将requestId进行分隔）
                String[] tempStrs = requestIds.split(",");
                // Takes the first id: "a,b" stores "a"; an empty value splits to one empty string,
                // which tryGetRequestIdFromInfo treats as no id.
                if (tempStrs.length > 0) {
                    mLastPullUpRequestId = tempStrs[0];
                }
            }
        }
    }

    @Override
    public String getSDKName() {
        return "FB";
    }

    @Override
    public String getSDKVersionName() {
        return "16.0.0.6";
    }

    @Override
    protected void vendorLogin(Activity activity, JSONObject content) {
        // Plain (non-publish) sign-in with the accumulated permission list, reporting back to this
        // class's onAuth methods.
        checkAuth(activity, this, false, requestPermissions);
    }

    private void checkAuth(Activity activity, IAuthCallback authCallback, boolean isPublishPermissionRequest, List<String> permissions) {
        mAuthSignIn.performSignIn(activity, authCallback, isPublishPermissionRequest, permissions);
    }

    @Override
    protected void vendorLogout(Activity activity, JSONObject content) {
        LogUtil.i(TAG, "call facebook logout");
        if (mAuthSignIn != null) {
            mAuthSignIn.performSignOut();
        }
        // Logout is reported successful whether or not a sign-in helper existed.
        onVendorLogoutSuccess(null);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.i(getSDKName(), "enter performSignIn onComplete, startActivityForResult, resultCode:" + resultCode);
        if (mCallbackManager != null) {
            // Sign-in and every registered dialog deliver their results only through this
            // forwarding.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAuthSuccess(Activity activity, AuthInfo authInfo) {
        LogUtil.d(TAG, "onAuthSuccess >> " + authInfo.toString());
        UserInfo user = new UserInfo();
        user.channel = getSDKName();
        user.token = authInfo.accessToken;
        user.userId = authInfo.thirdPartyUid;
        user.channelProductCode = "";
        onVendorLoginSuccess(user, null);

        // Runs after the login result is reported, when a current access token exists for the
        // Graph request.
        tryGetRequestIdFromInfo();
    }

    @Override
    public void onAuthFailed(String sdkName, String errorCode, int errorMsg) {
        // Message joins both values with a dash, e.g. errorCode "x" and errorMsg 7 give "x-7".
        onVendorLoginFailure(AuthListener.AUTH_ERROR.AUTH_FAIL, errorCode + "-" + errorMsg, null);
    }

    @Override
    public void onAuthCancelled(String sdkName) {
        onVendorLoginFailure(AuthListener.AUTH_ERROR.AUTH_CANCEL, "facebook cancelled", null);
    }

    @Override
    public String jsonSyncCall(String evt, String jsonParam, byte[] binParam) {
        // Always returns {"support": bool}; an unrecognised event yields false.
        boolean isSupport = false;
        JSONObject content = toJson(jsonParam);
        if (SYNC_IS_PLATFORM_SUPPORT.equals(evt)) {
            String platform = content.optString(LUA_KEY_PLATFORM);
            isSupport = isShareSupport(platform);
        } else if (SYNC_IS_CHROME_TABS_SUPPORT.equals(evt)){
            isSupport = isChromeCustomTabsSupported(getActivity());
        }
        JSONObject result = new JSONObject();
        try {
            result.put(LUA_KEY_SUPPORT, isSupport);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    @Override
    public void jsonAsyncCall(String action, final int cbID, String jsonParam, byte[] binParam) {
        JSONObject content = toJson(jsonParam);
        String platform = content.optString(LUA_KEY_PLATFORM);
        // Adapts share and invite results into onAsyncCallback replies keyed by cbID; cancel
        // always uses the same fixed code and message.
        ShareCallback callback = new ShareCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                onAsyncCallback(cbID, true, data, EJODY_CODE_SUCCESS, null);
            }

            @Override
            public void onCancel() {
                onAsyncCallback(cbID, false, null, 5000002, "user cancelled!");
            }

            @Override
            public void onError(int code, String msg) {
                onAsyncCallback(cbID, false, null, code, msg);
            }
        };
        LogUtil.i(TAG, "jsonAsyncCall received, platform:" + action);
        // An unrecognised action sends no reply for cbID at all.
        if (ASYNC_SHARE_TO_PLATFORM.equals(action)) {
            share(getActivity(), platform, content, binParam, callback);
        } else if (ASYNC_INVITE_TO_PLATFORM.equals(action)) {
            invite(getActivity(), platform, content, callback);
        }
    }

    @Override
    public void jsonCast(String action, String jsonParam, byte[] binParam) {
        LogUtil.i(TAG, "jsonCast: " + action +" ,json: "+ jsonParam);
        switch (action) {
            case CAST_COMMIT_EVENT:
                final AppEventsLogger logger = AppEventsLogger.newLogger(getAppContext());
                JSONObject content = toJson(jsonParam);
                String eventName = content.optString(LUA_KEY_EVENT_NAME, "");
                // Purchases take a separate path so the numeric value is logged as the event's
                // value rather than only as a string parameter.
                if ("ej_purchase".equals(eventName)) {
                    handleEJPurchaseEvent(eventName, content, logger);
                } else {
                    // The bundle is built from the whole object, so the "event_name" key itself is
                    // also sent as a parameter.
                    Bundle bundle = json2Bundle(content);
                    LogUtil.i(TAG, "event： " + eventName);
                    LogUtil.i(TAG, "bundle： " + bundle);
                    logger.logEvent(eventName, bundle);
                }
                break;
            case CAST_INIT_WITH_CONFIG:
                // Order matters: data-usage options are set, permissions appended, and only then
                // is the SDK initialised and the callback manager created.
                boolean enableLDU = toJson(jsonParam).optBoolean(LUA_KEY_ENABLE_LDU, false);
                enableLDU(enableLDU);
                initWithConfig(jsonParam);
                initFacebookSdk(getActivity());
                break;
            case CAST_SET_LIMIT_DATA_USAGE:
                boolean value = toJson(jsonParam).optBoolean(LUA_KEY_ENABLE_LDU, false);
                enableLDU(value);
                break;
            default:
                break;
        }
    }

    /**
     * Logs a purchase event with its value and currency.
     */
    private void handleEJPurchaseEvent(String eventName, JSONObject content, AppEventsLogger logger) {
        // Missing fields default to 0 and an empty currency.
        double value = content.optDouble("value", 0);
        String currency = content.optString("currency", "");
        Bundle bundle = json2Bundle(content);
        LogUtil.i(TAG, "Purchase event: " + eventName + ", value: "+ value + ", currency: "+ currency);
        LogUtil.i(TAG, "bundle: " + bundle);
        // Currency is only added as "fb_currency" when present; "value" and "currency" are already
        // in the bundle as strings from json2Bundle.
        if (!currency.isEmpty()) {
            bundle.putString("fb_currency", currency);
        }
        logger.logEvent(eventName, value, bundle);
    }

    private void enableLDU(boolean isEnable){
        LogUtil.d(TAG, "enable LDU:" + isEnable);
        if(isEnable){
            FacebookSdk.setDataProcessingOptions(new String[] { "LDU" }, 0, 0);
        }else{
            // An empty options array turns limited data use off.
            FacebookSdk.setDataProcessingOptions(new String[] {});
        }
    }

    @Override
    public boolean isShareSupport(String platform) {
        boolean isSupport = false;
        // Timeline needs the Facebook app and messenger needs the Messenger app installed; game
        // requests are always reported as supported, and any other platform as unsupported.
        if (PLATFORM_SHARE_TIMELINE.equals(platform)) {
            isSupport = isPackageInstalled(FACEBOOK_PKG_NAME);
        } else if (PLATFORM_SHARE_MESSENGER.equals(platform)) {
            isSupport = isPackageInstalled(FACEBOOK_MESSENGER_PKG_NAME);
        } else if (PLATFORM_INVITE_GAME_REQUEST.equals(platform)) {
            isSupport = true;
        } else {
            isSupport = false;
        }
        LogUtil.i(TAG, ("isShareSupport:" + platform) + ", result:" + isSupport);
        return isSupport;
    }

    @Override
    public void share(Activity context, String platform, JSONObject content, byte[] binParam, ShareCallback callback) {
        LogUtil.i(TAG, "start share platform:" + platform);
        // Invalid parameters are reported at once with a fixed error code, before any dialog is
        // created.
        ShareContent shareContent = FacebookShareContent.parseShareContent(platform, content, binParam);
        if (shareContent == null) {
            LogUtil.e(TAG, "share platform:" + platform + ", err sharecontent is invalid, check your share parameter!");
            callback.onError(5000001, "share content invalid!");
            return;
        }
        final ShareCallback shareCallback = callback;
        FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtil.i(TAG, "share onSuccess!");
                shareCallback.onSuccess(null);
            }

            @Override
            public void onCancel() {
                LogUtil.e(TAG, "share onCancel!");
                shareCallback.onCancel();
            }

            @Override
            public void onError(FacebookException ex) {
                LogUtil.e(TAG, "share onError:" + ex.getMessage());
                shareCallback.onError(FACEBOOK_SHARE_ERROR, ex.getMessage());
            }
        };
        // For a platform other than these two, the callback is never invoked.
        if (PLATFORM_SHARE_TIMELINE.equals(platform)) {
            shareToTimeLine(context, shareContent, facebookCallback);
        } else if (PLATFORM_SHARE_MESSENGER.equals(platform)) {
            shareToMessenger(context, shareContent, facebookCallback);
        }
    }


    @Override
    public void invite(final Activity context, final String platform, final JSONObject params, final ShareCallback callback) {
        // With an active token the invite goes straight ahead; otherwise a publish-type sign-in
        // asking only for public_profile runs first, then the invite proceeds with the activity
        // handed back by auth.
        if (AccessToken.isCurrentAccessTokenActive()) {
            LogUtil.i(TAG, "invite token is active and doInvite");
            doInvite(context, platform, params, callback);
        } else {
            checkAuth(context, new IAuthCallback() {
                @Override
                public void onAuthSuccess(Activity cxt, AuthInfo authInfo) {
                    LogUtil.i(TAG, "invite onAuthSuccess and doInvite");
                    doInvite(cxt, platform, params, callback);
                }

                @Override
                public void onAuthFailed(String sdkName, String errorCode, int errorMsg) {
                    LogUtil.e(TAG, "auth onError:" + errorCode);
                    // The auth error code string becomes the invite error message.
                    callback.onError(FACEBOOK_INVITE_ERROR, errorCode);
                }

                @Override
                public void onAuthCancelled(String sdkName) {
                    LogUtil.e(TAG, "auth onCancel!");
                    callback.onCancel();
                }
            }, true, Arrays.asList("public_profile"));
        }
    }

    private void doInvite(Activity context, String platform, JSONObject params, ShareCallback callback) {
        final GameRequestContent content = FacebookShareContent.parseGameRequestContent(platform, params);
        final ShareCallback shareCallback = callback;
        FacebookCallback<GameRequestDialog.Result> facebookCallback =
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        LogUtil.i(TAG, "invite onSuccess!");
                        JSONObject resultObject = new JSONObject();
                        List<String> recipient = result.getRequestRecipients();
                        int size = 0;
                        if (recipient != null) {
                            size = recipient.size();
                        }
                        // With no recipients the success body is an empty object; with recipients
                        // [a, b] it is {"request": id, "to": ["a", "b"]}.
                        if (size > 0) {
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < size; i++) {
                                try {
                                    jsonArray.put(i, recipient.get(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                resultObject.put(KEY_REQUEST, result.getRequestId());
                                resultObject.put(KEY_RECIPIENTS_TO, jsonArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        shareCallback.onSuccess(resultObject);
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.e(TAG, "invite onCancel!");
                        shareCallback.onCancel();
                    }

                    @Override
                    public void onError(FacebookException ex) {
                        LogUtil.e(TAG, "invite onError:" + ex.getMessage());
                        shareCallback.onError(FACEBOOK_INVITE_ERROR, ex.getMessage());
                    }
                };
        // The callback is registered on the shared manager, so the result arrives only after
        // onActivityResult forwards it.
        GameRequestDialog dialog = new GameRequestDialog(context);
        if (dialog.canShow(content)) {
            dialog.registerCallback(mCallbackManager, facebookCallback);
            dialog.show(content);
        } else {
            // When the dialog can't show, the error is delivered synchronously through the same
            // callback.
            facebookCallback.onError(new FacebookException("facebook game request can not show the content!"));
        }
    }

    private void shareToTimeLine(Activity context, ShareContent shareContent, FacebookCallback<Sharer.Result> shareResultCallback) {
        ShareDialog shareDialog = new ShareDialog(context);
        // Same registration and synchronous-failure pattern as doInvite.
        if (shareDialog.canShow(shareContent)) {
            shareDialog.registerCallback(mCallbackManager, shareResultCallback);
            shareDialog.show(shareContent);
        } else {
            shareResultCallback.onError(new FacebookException("timeline can not show shareContent!"));
        }
    }

    /**
     * Only the first photo is used, and its image URL must be a file URI; a non-file scheme makes
     * the File constructor throw IllegalArgumentException, which the caller's catch turns into a
     * share error.
     */
    private Uri makeProvideUri(Activity context, SharePhotoContent shareContent) {
        int photoNums = shareContent.getPhotos().size();
        if (photoNums < 1) {
            return null;
        }
        SharePhoto photoInfo = shareContent.getPhotos().get(0);
        Uri originUri = photoInfo.getImageUrl();
        if (originUri == null) {
            return null;
        }
        File file = null;
        try {
            file = new File(new URI(originUri.toString()));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (file == null) {
            return null;
        }
        // Converts the file to a content URI that the Messenger app can open.
        final Uri providerUri = EjoyFileProvider.getFileUri(context, file);
        Context appContext = FenveVio.getInstance().getCtx();
        // Read and write access is granted to the Messenger package on the application context
        // before the URI is handed over.
        appContext.grantUriPermission(FB_MESSENGER_PKG_NAME, providerUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return providerUri;
    }

    private void shareToMessenger(Activity context, ShareContent shareContent, FacebookCallback<Sharer.Result> shareResultCallback) {
        // Photo content goes through the Messenger share intent with a content URI; all other
        // content uses the message dialog.
        if (shareContent instanceof SharePhotoContent) {
            try {
                Uri imageUri = makeProvideUri(context, (SharePhotoContent) shareContent);
                if (imageUri != null) {
                    // MIME type comes from the content resolver for the provider URI and is
                    // required by the Messenger params builder.
                    final String mimeType = context.getContentResolver().getType(imageUri);
                    ShareToMessengerParams shareToMessengerParams =
                            ShareToMessengerParams.newBuilder(imageUri, mimeType)
                                    .setMetaData("{}").build();
                    MessengerUtils.INSTANCE.shareToMessenger(context, REQUEST_CODE_SHARE_TO_MESSENGER, shareToMessengerParams);
                    // Success is reported as soon as Messenger is launched, not when the user
                    // actually sends.
                    shareResultCallback.onSuccess(null);
                } else {
                    shareResultCallback.onError(new FacebookException("make provide uri fail!"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                shareResultCallback.onError(new FacebookException("messenger share image fail!"));
            }
        } else {
            try {
                MessageDialog messageDialog = new MessageDialog(context);
                if (messageDialog.canShow(shareContent)) {
                    messageDialog.registerCallback(mCallbackManager, shareResultCallback);
                    // Content is shown through the static MessageDialog.show, while the callback
                    // was registered on the instance created above.
                    MessageDialog.show(context, shareContent);
                } else {
                    shareResultCallback.onError(new FacebookException("messenger can not show shareContent!"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                shareResultCallback.onError(new FacebookException("messenger share content fail"));
            }
        }
    }

    /**
     * check the packageName is installed or not
     *
     * @param packageName packageName
     * @return installed or not
     */
    private boolean isPackageInstalled(String packageName) {
        // A NameNotFoundException means the package is not installed and yields false.
        boolean packageInstalled = false;
        try {
            getAppContext().getPackageManager().getPackageInfo(packageName, 16384);
            packageInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            packageInstalled = false;
        }
        return packageInstalled;
    }

    private void onAsyncCallback(int cbID, boolean result, JSONObject data, int code, String msg) {
        LogUtil.i(TAG, "onAsyncCallback, result:" + result + ", data:" + data + ", code:" + code + ", msg:" + msg);

        // The error body is always built but only used when result is false, e.g. cancel yields
        // {"code":5000002,"body":{"error_code":5000002,"error_msg":"user cancelled!"}}.
        JSONObject errrsp = new JSONObject();
        try {
            errrsp.put("error_code", code);
            errrsp.put("error_msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", code);
            // On success a null data object, as from a share, removes the "body" key, leaving just
            // {"code":0}.
            obj.put("body", result ? data : errrsp);
            LogUtil.i(TAG, "onAsyncCallback, " + obj.toString());
            mDelegate.onAsyncCallResult(getSDKName(), cbID, obj.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tryGetRequestIdFromInfo() {
        // Does nothing unless a non-empty request id was captured from an intent.
        if (!TextUtils.isEmpty(mLastPullUpRequestId)) {
            // Looks up the request id as a Graph path using the current token; the response object
            // is forwarded unchanged as the pull-up event payload.
            GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), mLastPullUpRequestId, new
                    GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            LogUtil.i("response: ", "" + response);
                            if (response.getError() == null) {
                                JSONObject testData = response.getJSONObject();
                                if (testData != null) {
                                    LogUtil.i("send game request pullup event: ", testData.toString());
                                    // tell lua layer pullup request
                                    mDelegate.onEvent(getSDKName(), EVT_FACEBOOK_GAMEREQUEST_PULLUP, testData.toString(), null);
                                }
                                // Cleared only on an error-free response, so a failed lookup is
                                // retried after the next login.
                                mLastPullUpRequestId = null;
                            }
                        }
                    }
            );
            request.executeAsync();
        }
    }

    /**
     * Appends permissions from the init cast after the ones added in vendorInit; malformed JSON or
     * a bad array is logged and the rest skipped.
     */
    private void initWithConfig(String jsonParam) {
        LogUtil.i("initWithConfig: "+ jsonParam);
        try {
            JSONObject content = new JSONObject(jsonParam);
            if (content.has("permissions")) {
                JSONArray permissionArray = content.getJSONArray("permissions");
                for (int i = 0; i < permissionArray.length(); i++) {
                    requestPermissions.add((String) permissionArray.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nested objects become nested bundles recursively; everything else, including arrays,
     * numbers, booleans and JSON null, is stored with String.valueOf, e.g. {"a":1,"b":{"c":true}}
     * gives a="1" and b as a bundle with c="true".
     */
    private Bundle json2Bundle(JSONObject content) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = content.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value =  content.opt(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, json2Bundle((JSONObject) value));
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    private boolean isChromeCustomTabsSupported(Context context) {
        // Only a custom-tabs service inside the Chrome package counts; other browsers offering the
        // service report false.
        Intent serviceIntent = new Intent(CUSTOM_TABS_SERVICE_ACTION);
        serviceIntent.setPackage(CHROME_PACKAGE);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        return (resolveInfos != null && !resolveInfos.isEmpty());
    }

}

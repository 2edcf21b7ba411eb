/*
 * Connects the SDKProxyBase login and logout flow to Google sign-in, and also fetches the Play
 * install referrer once per installation. vendorInit reads client_id and the request flags, then
 * starts the referrer lookup. login checks that Play Services is usable, builds or reuses a
 * GoogleApiClient, and connects it with the pending action held in connectTodo. onConnected then
 * starts the sign-in activity, and onActivityResult turns its result into a UserInfo or a failure
 * code. logout follows the same connect-then-act path, and jsonSyncCall exposes Play Services
 * support and the cached referrer data as JSON strings.
 */
package com.torbenix.unisdk.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.utils.JFUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.AuthListener;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;
import com.torbenix.unisdk.UserInfo;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorSDK
		extends SDKProxyBase
		implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Returned by getSDKName and therefore stored as user.channel on each successful login.
	 */
	private static final String VENDOR_NAME = "GOOGLE";
	private static final String PLAY_VENDOR_NAME = "GOOGLE_PLAY";
	/**
	 * onActivityResult routes this request code to handleGamesInstResult, so it must differ from
	 * the other request codes.
	 */
	private static final int ERR_PLAY_GAMES_NOT_INSTALLED = 11125;
	/**
	 * Passed to getErrorDialog; onActivityResult has no case for it, so the activity result of
	 * that dialog is not handled.
	 */
	private static final int ERR_DIALOG_REQUEST_CODE = 11124;
	private static final String tag = "GOOGLE";
	/**
	 * Used both to start the sign-in activity in loginGoogle and to recognise its result in
	 * onActivityResult.
	 */
	private static final int LOGIN_REQUEST_CODE = 11123;
	/**
	 * Serves as the server client ID for the requested ID token and is reported as
	 * channelProductCode.
	 */
	private String _clientId = null;
	private SDKDelegate delegate;

	@Override
	protected void vendorInit(Activity act, JSONObject config, InitListener listener, SDKDelegate delegate) {
		// Runs before config is parsed, so the referrer lookup starts even when a missing
		// client_id makes init fail.
		fetchInstallReferrer(act);
		try {
			// getString throws when client_id is absent, and so does a null config; both reach the
			// catch and report init failure.
			_clientId = config.getString("client_id");
			this.delegate = delegate;
			// Both flags default to true when their keys are missing, which replaces the field
			// initializers.
			requestEmail = config.optBoolean("request_email", true);
			requestProfile = config.optBoolean("request_profile", true);
			this.onVendorInitSuccess();
		} catch (Exception e) {
			e.printStackTrace();
			this.onVendorInitFailed("Google init fail!!!");
		}

	}

	/**
	 * Builds the sign-in client only once and caches it in googleSigninClient. Later calls return
	 * the cached client, which is still bound to the Activity of the first call, and discard the
	 * new builder.
	 */
	private GoogleApiClient getClient(final Activity act) {
		LogUtil.i(tag, "client id: " + _clientId);
		GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;
		GoogleApiClient.Builder bdr = new GoogleApiClient
				.Builder(act)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this);

		if (this.googleSigninClient == null) {
			// requestIdToken makes the signed-in account carry an ID token for _clientId, which
			// handleSignInResult sends on as user.token.
			GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(signInOptions).requestIdToken(_clientId);
			if (requestProfile) {
				builder.requestProfile();
			}

			if (requestEmail) {
				builder.requestEmail();
			}

			GoogleSignInOptions gso = builder.build();
			this.googleSigninClient = bdr.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

			return googleSigninClient;
		} else {
			return googleSigninClient;
		}
	}

	/**
	 * Disconnected in onStop; the next login or logout then sees it unconnected and reconnects it
	 * through connectTodo.
	 */
	private GoogleApiClient googleSigninClient = null;
	private GoogleApiClient googlePlaySigninClient = null;
	/**
	 * Stays null until a login finds Play Services available; while it is null, logout reports
	 * success at once.
	 */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Holds the last signed-in account and is cleared in logoutGoogle.
	 */
	private GoogleSignInAccount mAccount;
	private boolean requestEmail = false;
	private boolean requestProfile = true;
	private InstallReferrerClient mReferrerClient = null;
	/**
	 * Set only after a successful referrer fetch in this process. When an earlier launch already
	 * reported the referrer, it stays null, and SYNC_GET_INSTALL_REFERRER returns the error
	 * object.
	 */
	private JSONObject mReferrerInfo = null;
	/**
	 * The stored value is the firstInstallTime of the install whose referrer was reported; a
	 * reinstall changes that time and allows a new fetch.
	 */
	private static final String PREF_NAME = "google_install_referrer";
	private static final String PREF_KEY_FIRST_INSTALL_TIME = "first_install_time";

	@Override
	public String getSDKName() {
		return VENDOR_NAME;
	}

	@Override
	public String getSDKVersionName() {
		return "17.0.0.14";
	}

	/**
	 * Disconnecting here means a login or logout after the app resumes must connect again before
	 * it acts.
	 */
	@Override
	public void onStop(Activity act) {
		super.onStop(act);
		if (googlePlaySigninClient != null) {
			googlePlaySigninClient.disconnect();
		}

		if (googleSigninClient != null) {
			googleSigninClient.disconnect();
		}
	}

	private enum LoginType {
		GOOGLE, GOOGLE_PLAY
	}

	/**
	 * Maps a sign-in result to the login callbacks. A null result and every non-success status
	 * report failure, with the raw status code in the message.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		if (result == null) {
			this.onVendorLoginFailure(AuthListener.AUTH_ERROR.AUTH_FAIL, "GoogleSignInResult is null", null);
			return;
		}
		LogUtil.i(tag, "handleSignInResult:" + result.isSuccess());
		if (result.isSuccess()) {
			mAccount = result.getSignInAccount();
			LogUtil.i(tag, "account name: " + mAccount.getDisplayName());

			UserInfo user = new UserInfo();
			user.channel = this.getSDKName();
			// This is the ID token requested in getClient for _clientId.
			user.token = mAccount.getIdToken();
			user.userId = mAccount.getId();
			user.channelProductCode = _clientId;

			try {
				JSONObject jo = new JSONObject();
				jo.put("email", mAccount.getEmail());
				jo.put("display_name", mAccount.getDisplayName());
				this.onVendorLoginSuccess(user, jo);
			} catch (JSONException e) {
				// put with constant keys and string values does not throw in practice, so this
				// branch only logs and no login callback fires.
				LogUtil.e(tag, "NEVER REACH!");
			}
		} else {
			// Example: CANCELED maps to AUTH_CANCEL and TIMEOUT maps to AUTH_NETWORK_ERROR, while
			// any unlisted code keeps AUTH_UNKNOWN_ERROR.
			AuthListener.AUTH_ERROR error_code = AuthListener.AUTH_ERROR.AUTH_UNKNOWN_ERROR;
			int errorCode = result.getStatus().getStatusCode();
			switch (errorCode) {
				case CommonStatusCodes.SIGN_IN_REQUIRED:
				case CommonStatusCodes.INVALID_ACCOUNT:
					error_code = AuthListener.AUTH_ERROR.AUTH_FAIL;
					break;
				case CommonStatusCodes.CANCELED:
					error_code = AuthListener.AUTH_ERROR.AUTH_CANCEL;
					break;
				case CommonStatusCodes.TIMEOUT:
				case CommonStatusCodes.NETWORK_ERROR:
					error_code = AuthListener.AUTH_ERROR.AUTH_NETWORK_ERROR;
					break;

				default:
					break;
			}
			this.onVendorLoginFailure(error_code, "errorCode: " + errorCode, null);
			//here login fail callback
		}
	}

	/**
	 * Always reports AUTH_FAIL. The JSON code is -8 when the Play Games package is missing or
	 * disabled, and -16 with a retry hint when it is present.
	 */
	private void handleGamesInstResult() {
		AuthListener.AUTH_ERROR errCode = AuthListener.AUTH_ERROR.AUTH_FAIL;
		String tip = "Google Play Games not install";
		JSONObject jo = new JSONObject();
		try {
			int errCode2 = -8;
			if (this.checkPlayGamesInstalled()) {
				errCode2 = -16;
				tip = "Login with Google Play Games again";
			}

			jo.put("code", errCode2);
			jo.put("msg", tip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.onVendorLoginFailure(errCode, tip, jo);
	}

	@Override
	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		LogUtil.i("onActivityResult, requestCode: " + requestCode + " ," + "ResultCode: " + resultCode);
		switch (requestCode) {
			case LOGIN_REQUEST_CODE:
				//GooleSignin
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				handleSignInResult(result);
				break;
			case ERR_PLAY_GAMES_NOT_INSTALLED:
				//Play Games
				this.handleGamesInstResult();
				break;
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		LogUtil.i(tag,
				  "onConnectionFailed: " + result.getErrorCode()
						  + " " + result.getErrorMessage()
						  + " " + result.hasResolution());

		if (this.connectTodo == CONNECT_TO_LOGIN) {
			AuthListener.AUTH_ERROR errCode = AuthListener.AUTH_ERROR.AUTH_FAIL;
			String tip = "Google Play connect fail";
			JSONObject jo = new JSONObject();
			try {
				jo.put("code", -9);
				jo.put("msg", tip);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.onVendorLoginFailure(errCode, tip, jo);
		}
	}

	@Override
	public String jsonSyncCall(String opcode, String json, byte[] extra) {
		switch (opcode) {
		case "SYNC_IS_SUPPORT_PLAY_SERVICE": {
			try {
				JSONObject out = new JSONObject();
				GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
				int iretCode = googleAPI.isGooglePlayServicesAvailable(this.getActivity());
				// Only ConnectionResult.SUCCESS counts as supported; an update-required or
				// disabled state reports false.
				boolean isSupport = (iretCode == ConnectionResult.SUCCESS);
				out.put("supported", isSupport);
				return out.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		case "SYNC_GET_INSTALL_REFERRER": {
			// Returns the cached referrer JSON when it exists, and an object holding only an error
			// key otherwise.
			if (mReferrerInfo != null) {
				return mReferrerInfo.toString();
			}
			try {
				JSONObject out = new JSONObject();
				out.put("error", "referrer info not yet available");
				return out.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		default:
			break;
		}
		return null;
	}

	/**
	 * Needs a client from login. Sign-in runs in another activity, and its outcome comes back
	 * through onActivityResult with LOGIN_REQUEST_CODE. A null activity is only logged, so the
	 * caller gets no login callback.
	 */
	private void loginGoogle() {
		if (mGoogleApiClient == null) {
			this.onVendorLoginFailure(AuthListener.AUTH_ERROR.AUTH_FAIL, "Google client not init", null);
			return;
		}

		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);

		Activity curAct = this.getActivity();
		if (null != curAct) {
			curAct.startActivityForResult(signInIntent, LOGIN_REQUEST_CODE);
		} else {
			LogUtil.e(this.getSDKName(), "login google failed, activity is null!");
		}
	}

	private void logoutGoogle() {
		LogUtil.i(tag, "google logout");
		if (mGoogleApiClient == null) {
			this.onVendorLogoutSuccess(null);
			return;
		}
		// signOut is asynchronous, and success is reported in the callback whatever the status;
		// mAccount is cleared before that callback runs.
		Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				LogUtil.i(tag, "google logout result: " + status);
				VendorSDK.this.onVendorLogoutSuccess(null);
			}
		});
		mAccount = null;
	}

	/**
	 * Values of connectTodo; -1 means no action is waiting for a connection.
	 */
	private final int CONNECT_TO_LOGIN = 1;
	private final int CONNECT_TO_LOGOUT = 2;
	private int connectTodo = -1;
	
	@Override
	public void onConnected(Bundle bundle) {
		LogUtil.i(tag, "onConnected: " + bundle);
		switch (connectTodo) {
		case CONNECT_TO_LOGIN:
			loginGoogle();
			break;
		case CONNECT_TO_LOGOUT:
			logoutGoogle();
			break;
		}
		
		connectTodo = -1;
	}

	@Override
	public void onConnectionSuspended(int i) {
		LogUtil.i(tag, "onConnectionSuspended: " + i);
	}

	/**
	 * Looks up the Play Games package through the activity from FenveVio.getInstance().getCtx().
	 * Any throwable, including the not-found exception for a missing package, leaves the result
	 * false.
	 */
	private boolean checkPlayGamesInstalled() {
		boolean isInstalled = false;
		PackageManager pm;
		FenveVio tlsdk = FenveVio.getInstance();
		Activity ctx = tlsdk.getCtx();
		try {
			pm = ctx.getPackageManager();
			PackageInfo info = pm.getPackageInfo("com.google.android.play.games", 0);
			ApplicationInfo appInfo = info.applicationInfo;
			isInstalled = (info != null) && (appInfo.enabled);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return isInstalled;
	}

	/**
	 * When Play Services is unusable, the check returns false and the failure is reported through
	 * the callback, either at once or when the dialog closes. Otherwise login connects first if
	 * needed and loginGoogle runs in onConnected.
	 */
	@Override
	public void login(Activity act, JSONObject config) {
		super.login(act, config);
		LogUtil.i("google sdk login");
		final Activity context = act;
		boolean isAvailable = this.checkGooglePlayServicesAvailable(context, new CheckCallback() {
			@Override
			public void onAuthFailed(String message, int errorCode) {
				AuthListener.AUTH_ERROR code = AuthListener.AUTH_ERROR.AUTH_FAIL;

				// The user-facing tip is fixed, while the specific message and numeric code from
				// the check go into the JSON.
				String tip = "Google Play service not available!";
				JSONObject jo = new JSONObject();
				try {
					jo.put("code", errorCode);
					jo.put("msg", message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				VendorSDK.this.onVendorLoginFailure(code, tip, jo);
			}
		});
		if (isAvailable) {
			mGoogleApiClient = getClient(act);
			if (!mGoogleApiClient.isConnected()) {
				connectTodo = CONNECT_TO_LOGIN;
				mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
			} else {
				loginGoogle();
			}

		}
	}

	@Override
	public void logout(Activity act, JSONObject config) {
		super.logout(act, config);
		
		if (mGoogleApiClient == null) {
			this.onVendorLogoutSuccess(null);
			return;
		}
		if (!mGoogleApiClient.isConnected()) {
			connectTodo = CONNECT_TO_LOGOUT;
			mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
		} else {
			logoutGoogle();
		}
	}

	@Override
	public void jsonCast(String cmd, String json, byte[] luaTable) {
		super.jsonCast(cmd, json, luaTable);
		LogUtil.i(tag, "jsonCast: " + cmd + " ,json: " + json);
	}

	@Override
	public void exit(Activity act) {
		super.exit(act);
	}

	@Override
	public void pay(Activity act, String json, JSONObject ret) {
		super.pay(act, json, ret);
	}

	private interface CheckCallback {
		void onAuthFailed(String message, int errorCode);
	}

	/**
	 * Returns true only for SUCCESS. Otherwise it returns false and reports through the callback:
	 * at once with -202 when the error cannot be resolved, with -106 when the dialog is cancelled,
	 * or on dismiss for the three codes checked below. Example: SERVICE_UPDATING followed by a
	 * dismiss without cancel reports -204.
	 */
	private boolean checkGooglePlayServicesAvailable(final Activity context, final CheckCallback callback) {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int iretCode = googleAPI.isGooglePlayServicesAvailable(context);

		if (iretCode == ConnectionResult.SUCCESS) {
			return true;
		} else {
			LogUtil.e(getSDKName(),
					  "Google Play Services not available: " + googleAPI.getErrorString(iretCode));

		}

		if (googleAPI.isUserResolvableError(iretCode)) {
			final int finalIretCode = iretCode;
			// A one-element array lets the anonymous listeners share a mutable flag. A cancel is
			// followed by a dismiss, and the flag stops that dismiss from reporting a second time.
			final boolean[] reported = {false};
			Dialog errDlg;
			errDlg = googleAPI.getErrorDialog(context, iretCode, ERR_DIALOG_REQUEST_CODE,
											  new DialogInterface.OnCancelListener() {
												  @Override
												  public void onCancel(DialogInterface dialog) {
													  reported[0] = true;
													  callback.onAuthFailed("intall google service cancelled",
																			-106);
												  }
											  });

			if (null != errDlg) {
				errDlg.show();
			}

			// For other resolvable codes only a cancel reports a failure; closing the dialog in
			// any other way sends no callback.
			if (iretCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
					iretCode == ConnectionResult.SERVICE_INVALID ||
					iretCode == ConnectionResult.SERVICE_UPDATING) {
				errDlg.setOnDismissListener(
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (reported[0]) {
									return;
								}
								if (finalIretCode
										== ConnectionResult.SERVICE_INVALID) {
									callback.onAuthFailed("intall google service is not authentic",
														  -203);
								} else if (finalIretCode
										== ConnectionResult.SERVICE_UPDATING) {
									callback.onAuthFailed("intall google service is updating",
														  -204);
								} else if (finalIretCode
										== ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
									callback.onAuthFailed("google service version is low need update",
														  -205);
								} else {
									callback.onAuthFailed("intall google service unknown err!",
														  -101);
								}
							}
						});
			}
		} else {
			callback.onAuthFailed("intall google service unresolvable",
								  -202);
		}
		return false;
	}

	/**
	 * Returns 0 when the package lookup fails, and isReferrerAlreadyReported treats 0 as unknown.
	 */
	private long getFirstInstallTime(Context context) {
		try {
			PackageInfo info = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return info.firstInstallTime;
		} catch (Exception e) {
			LogUtil.e(tag, "getFirstInstallTime error: " + e.getMessage());
			return 0;
		}
	}

	private boolean isReferrerAlreadyReported(Context context) {
		android.content.SharedPreferences prefs = context
				.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// -1 marks that no report was ever stored, so it never equals a real install time.
		long reportedTime = prefs.getLong(PREF_KEY_FIRST_INSTALL_TIME, -1);
		long currentTime = getFirstInstallTime(context);
		// Example: a stored 0 from a failed lookup never counts as reported, so the next launch
		// fetches again.
		return reportedTime == currentTime && currentTime != 0;
	}

	private void markReferrerReported(Context context) {
		long installTime = getFirstInstallTime(context);
		// apply writes asynchronously, so the value may not yet be on disk if the process dies
		// right after this call.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
				.edit()
				.putLong(PREF_KEY_FIRST_INSTALL_TIME, installTime)
				.apply();
	}

	/**
	 * Fetches the install referrer at most once per installation. On OK it builds the JSON, caches
	 * it in mReferrerInfo, commits it through JFUtil.commitEvent, marks it reported and ends the
	 * connection. Other responses do not mark it, so the next init tries again.
	 */
	private void fetchInstallReferrer(final Activity act) {
		if (isReferrerAlreadyReported(act)) {
			LogUtil.i(tag, "Install referrer already reported for this installation, skipping.");
			return;
		}

		mReferrerClient = InstallReferrerClient.newBuilder(act).build();
		mReferrerClient.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				switch (responseCode) {
					case InstallReferrerClient.InstallReferrerResponse.OK: {
						// The client is released only after a successful connection
						try {
							ReferrerDetails details = mReferrerClient.getInstallReferrer();
							JSONObject referrerInfo = new JSONObject();
							referrerInfo.put("referrer_url", details.getInstallReferrer());
							referrerInfo.put("referrer_click_time_seconds", details.getReferrerClickTimestampSeconds());
							referrerInfo.put("install_begin_time_seconds", details.getInstallBeginTimestampSeconds());
							referrerInfo.put("google_play_instant", details.getGooglePlayInstantParam());
							referrerInfo.put("referrer_click_time_server_seconds", details.getReferrerClickTimestampServerSeconds());
							referrerInfo.put("install_begin_time_server_seconds", details.getInstallBeginTimestampServerSeconds());
							referrerInfo.put("install_version", details.getInstallVersion());
							mReferrerInfo = referrerInfo;

							Map<String, String> evtParams = new HashMap<>();
							evtParams.put("googlePlayReferrerContent", referrerInfo.toString());
							evtParams.put("priorityEnum", "2");
							JFUtil.commitEvent("sdk.google.play.referrer", "succ", evtParams);

							// Marking happens after the data is built and the event committed, so
							// an exception in an earlier step leaves it unmarked and the fetch
							// runs again on the next launch.
							markReferrerReported(act);

							LogUtil.i(tag, "Install referrer fetched: " + referrerInfo);
						} catch (RemoteException e) {
							LogUtil.e(tag, "getInstallReferrer RemoteException: " + e.getMessage());
						} catch (org.json.JSONException e) {
							LogUtil.e(tag, "getInstallReferrer JSONException: " + e.getMessage());
						} catch (Throwable e) {
							LogUtil.e(tag, "getInstallReferrer failed: " + e);
						} finally {
							// Ends and clears the client even when reading the details failed, so
							// a retry in a later launch starts a new connection.
							if (mReferrerClient != null) {
								mReferrerClient.endConnection();
								mReferrerClient = null;
							}
						}
						return;
					}

					case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED: {
						HashMap<String, String> rptMap = new HashMap<>();
						JFUtil.commitEvent("sdk.google.play.referrer", "feature_not_supported", rptMap);
						LogUtil.i(tag, "Install referrer: feature not supported on current Play Store");
						return;
					}

					case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE: {
						HashMap<String, String> rptMap = new HashMap<>();
						JFUtil.commitEvent("sdk.google.play.referrer", "service_unavailable", rptMap);
						LogUtil.i(tag, "Install referrer: service unavailable, connection couldn't be established");
						return;
					}

					default:
						LogUtil.i(tag, "Install referrer: unknown response code " + responseCode);
						return;
				}
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {
				LogUtil.i(tag, "Install referrer service disconnected");
			}
		});
	}

}

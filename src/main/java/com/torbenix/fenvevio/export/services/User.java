/*
 * Exposes user, player, report, agreement, QR-code and app-review operations as Java methods that
 * forward to the ISDK handler inherited from Service. Each method names a module path and a
 * function and passes its arguments through unchanged. Methods with a return value get it from
 * syncInvoke, converted to the requested class; the rest use invoke, often with a callback. Every
 * nested callback receives its reply as a JSONArray and unpacks it by position. Some hand elements
 * straight to onResult; others read element 0 as a success flag and send a false reply to
 * onFailure with a code and a message.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class User extends Service {
    /**
     * The handler is passed up to Service, and the methods below reach it through the inherited
     * handler field.
     */
    public User(ISDK handler) {
        super(handler);
    }

    public void playerOffline() {
        handler.invoke("fenvevio_gangplank", "player_offline");
    }

    public void exit() {
        handler.invoke("fenvevio_gangplank", "exit");
    }

    public void asyncGetUsercenterinfo(AsyncGetUsercenterinfoCallback callback) {
        // Same function name as asyncGetUserinfo, but in the user-center module rather than
        // fenvevio_gangplank, so the two can return different data.
        handler.invoke("user_center.fenvevio_usercenter", "async_user_info", callback);
    }

    public JSONObject getUsercenterinfo() {
        return handler.syncInvoke("user_center.fenvevio_usercenter", "user_info", JSONObject.class);
    }

    /**
     * autoLogin is the only argument forwarded to logout, and the method offers no callback, so
     * the caller gets no outcome from it.
     */
    public void logout(boolean autoLogin) {
        handler.invoke("fenvevio_gangplank", "logout", autoLogin);
    }

    /**
     * Both strings go to acquire_token in the order mode, then modify; with no callback passed,
     * this call returns nothing to the caller.
     */
    public void login(String loginMode, String loginModify) {
        handler.invoke("fenvevio_gangplank", "acquire_token", loginMode, loginModify);
    }

    /**
     * GetPlayersCallback unpacks the reply and delivers the player list only when element 0 is
     * true.
     */
    public void getPlayers(String state, GetPlayersCallback callback) {
        handler.invoke("fenvevio_gangplank", "get_players", state, callback);
    }

    public void asyncCanShowUserCenter(AsyncCanShowUserCenterCallback callback) {
        handler.invoke("fenvevio_gangplank", "async_can_show_user_center", callback);
    }

    public void asyncGetPlayerInfo(AsyncGetPlayerInfoCallback callback) {
        handler.invoke("fenvevio_gangplank", "async_player_info", callback);
    }

    /**
     * Synchronous counterpart of asyncGetPlayerInfo: syncInvoke calls player_info and converts the
     * reply to a JSONObject.
     */
    public JSONObject getPlayerInfo() {
        return handler.syncInvoke("fenvevio_gangplank", "player_info", JSONObject.class);
    }

    public void showUserCenter(String state) {
        handler.invoke("fenvevio_gangplank", "open_user_center", state);
    }

    /**
     * info is passed as a string, not a JSONObject, and CompletionCallback reports element 0 of
     * the reply as the success flag.
     */
    public void userinfoCompletion(String info, CompletionCallback callback) {
        handler.invoke("fenvevio_gangplank", "open_userinfo_completion", info, callback);
    }

    /**
     * Uses the same report-mailbox module as report below.
     */
    public void getReportTypes(GetReportTypesCallback callback) {
        handler.invoke("server_api.fenvevio_report_mailbox", "get_report_types", callback);
    }

    public void asyncGetUserinfo(AsyncGetUserinfoCallback callback) {
        // Counterpart of asyncGetUsercenterinfo, dispatched to fenvevio_gangplank instead of the
        // user-center module.
        handler.invoke("fenvevio_gangplank", "async_user_info", callback);
    }

    /**
     * Synchronous form of asyncGetUserinfo, converting the user_info reply to a JSONObject.
     */
    public JSONObject getUserinfo() {
        return handler.syncInvoke("fenvevio_gangplank", "user_info", JSONObject.class);
    }

    public void getSelfAccountInfo(GetSelfAccountInfoCallback callback) {
        handler.invoke("player.player_info", "get_self_account_info", callback);
    }

    /**
     * info and channel are passed in that order before the callback, and SetPlayerInfoCallback
     * forwards the reply's flag and extras without checking the flag.
     */
    public void setPlayerInfo(JSONObject info, String channel, SetPlayerInfoCallback callback) {
        handler.invoke("fenvevio_gangplank", "set_player_info", info, channel, callback);
    }

    public void setPlayerInfo(JSONObject params) {
        // This overload targets native.core.login with a single params object and no callback. The
        // three-argument overload goes to fenvevio_gangplank and reports back through
        // SetPlayerInfoCallback.
        handler.invoke("native.core.login", "set_player_info", params);
    }

    /**
     * platform is forwarded as an array alongside params, and GetPlayerInfosCallback delivers
     * element 1 only when element 0 is true.
     */
    public void getPlayerInfos(String[] platform, JSONObject params, GetPlayerInfosCallback callback) {
        handler.invoke("native.modules.player", "get_player_infos", platform, params, callback);
    }

    /**
     * No range check is made here, so zero or negative values for time go through unchanged.
     */
    public void setSceneExpireTime(String scene, int time) {
        handler.invoke("player.player_info_cache", "set_scene_expire_time", scene, time);
    }

    public void enterGame(JSONObject state) {
        handler.invoke("native.core.login", "enter_game", state);
    }

    /**
     * Arguments keep this order in the call: target, extras, energyId, targetInfo, subTargets,
     * then the callback, which reads only the success flag.
     */
    public void report(String target, String extras, String energyId, JSONObject targetInfo, JSONObject[] subTargets, ReportCallback callback) {
        handler.invoke("server_api.fenvevio_report_mailbox", "report", target, extras, energyId, targetInfo, subTargets, callback);
    }

    public void showAgreement(String agreementType, JSONObject params) {
        handler.invoke("agreement.fenvevio_agreement", "show_agreement", agreementType, params);
    }

    public void qrcodeScanWithGrant() {
        handler.invoke("qrcode.fenvevio_qrcode", "qrcode_scan_with_grant");
    }

    /**
     * Dispatches the same fenvevio app_reviews function as appReviews but with no callback, so no
     * result reaches the caller.
     */
    public void appstoreScore() {
        handler.invoke("fenvevio", "app_reviews");
    }

    public void appstoreWriteComment(String comment) {
        handler.invoke("fenvevio", "comment_app", comment);
    }

    public void appReviews(AppReviewsCallback callback) {
        handler.invoke("fenvevio", "app_reviews", callback);
    }

    /**
     * Calls support_app_reviews synchronously and unboxes the Boolean reply to the primitive
     * return type.
     */
    public boolean supportAppReviews() {
        return handler.syncInvoke("fenvevio", "support_app_reviews", Boolean.class);
    }

    /**
     * Non-blocking form of supportAppReviews, whose flag arrives as element 0 in
     * AsyncSupportAppReviewsCallback.
     */
    public void asyncSupportAppReviews(AsyncSupportAppReviewsCallback callback) {
        handler.invoke("fenvevio", "async_support_app_reviews", callback);
    }

    /**
     * Delivers element 0 of the reply as a JSONObject; optJSONObject yields null when that element
     * is absent or not an object, so onResult may receive null. onFailure runs only when the call
     * itself fails through onFail, and the code and message are dropped.
     */
    public static abstract class AsyncGetUsercenterinfoCallback extends SdkCallback<JSONArray> {
            public abstract void onResult(JSONObject userinfo);

            public void onFailure() { }

            public final boolean isRetained() {
                return false;
            }

            /**
             * An exception thrown by onResult, or caused by a null result, is caught and logged
             * under the User tag, and onFailure is not called for it.
             */
            public final void onSuccess(JSONArray result) {
                try {
                    onResult(result.optJSONObject(0));
                } catch (Exception e) {
                    Log.w("User", "AsyncGetUsercenterinfoCallback#onSuccess exception found, msg: " + e.getMessage());
                }
            }

            public final void onFail(int code, String msg) {
                onFailure();
            }
        }

    /**
     * The reply has two shapes: on success [true, playerlist] and on failure [false, code,
     * message], so element 1 is a list in one case and a number in the other.
     */
    public static abstract class GetPlayersCallback extends SdkCallback<JSONArray> {
            public abstract void onResult(boolean success, JSONArray playerlist);

            public void onFailure(boolean success, int code, String msg) { }

            public final boolean isRetained() {
                return false;
            }

            /**
             * Example: [true, [p1, p2]] gives onResult(true, [p1, p2]), while [false, 3, "busy"]
             * skips onResult and falls through to onFailure(false, 3, "busy").
             */
            public final void onSuccess(JSONArray result) {
                try {
                    boolean success = result.optBoolean(0);
                    JSONArray playerlist = result.optJSONArray(1);
                    if (success) {
                        onResult(success, playerlist);
                        return;
                    }
                } catch (Exception e) {
                    // Catches exceptions from onResult and from a null result; returning here
                    // keeps a throwing onResult from also triggering onFailure.
                    Log.w("User", "GetPlayersCallback#onSuccess exception found, msg: " + e.getMessage());
                    return;
                }
                // Reached when the flag is false or missing. A missing message
                // arrives as an empty string from optString, not null.
                onFailure(result.optBoolean(0), result.optInt(1), result.optString(2));
            }

            public final void onFail(int code, String msg) {
                // A transport failure passes on the incoming code and message, with success false.
                onFailure(false, code, msg);
            }
        }

    /**
     * onResult gets false both when element 0 is false and when it is missing or not a boolean,
     * since optBoolean falls back to false.
     */
    public static abstract class AsyncCanShowUserCenterCallback extends SdkCallback<JSONArray> {
            public abstract void onResult(boolean showable);

            public void onFailure() { }

            public final boolean isRetained() {
                return false;
            }

            public final void onSuccess(JSONArray result) {
                try {
                    onResult(result.optBoolean(0));
                } catch (Exception e) {
                    Log.w("User", "AsyncCanShowUserCenterCallback#onSuccess exception found, msg: " + e.getMessage());
                }
            }

            public final void onFail(int code, String msg) {
                onFailure();
            }
        }

    /**
     * Same unpacking as AsyncGetUsercenterinfoCallback: element 0 as a JSONObject, possibly null,
     * with onFailure only for transport failures.
     */
    public static abstract class AsyncGetPlayerInfoCallback extends SdkCallback<JSONArray> {
            public abstract void onResult(JSONObject player);

            public void onFailure() { }

            public final boolean isRetained() {
                return false;
            }

            public final void onSuccess(JSONArray result) {
                try {
                    onResult(result.optJSONObject(0));
                } catch (Exception e) {
                    Log.w("User", "AsyncGetPlayerInfoCallback#onSuccess exception found, msg: " + e.getMessage());
                }
            }

            public final void onFail(int code, String msg) {
                onFailure();
            }
        }

    /**
     * Same single-flag pattern as AsyncCanShowUserCenterCallback, so onResult(false) can mean
     * either a false flag or a missing one.
     */
    public static abstract class CompletionCallback extends SdkCallback<JSONArray> {
            public abstract void onResult(boolean success);

            public void onFailure() { }

            public final boolean isRetained() {
                return false;
            }

            public final void onSuccess(JSONArray result) {
                try {
                    onResult(result.optBoolean(0));
                } catch (Exception e) {
                    Log.w("User", "CompletionCallback#onSuccess exception found, msg: " + e.getMessage());
                }
            }

            public final void onFail(int code, String msg) {
                onFailure();
            }
        }

    /**
     * Follows the two-shape reply of GetPlayersCallback, except that the success payload at
     * element 1 is a JSONObject.
     */
    public static abstract class GetReportTypesCallback extends SdkCallback<JSONArray> {
            public abstract void onResult(boolean success, JSONObject report_types);

            public void onFailure(boolean success, int code, String msg) { }

            public final boolean isRetained() {
                return false;
            }

            public final void onSuccess(JSONArray result) {
                try {
                    boolean success = result.optBoolean(0);
                    JSONObject report_types = result.optJSONObject(1);
                    if (success) {
                        onResult(success, report_types);
                        return;
                    }
                } catch (Exception e) {
                    Log.w("User", "GetReportTypesCallback#onSuccess exception found, msg: " + e.getMessage());
                    return;
                }
                // Unlike exceptions from onResult, an exception thrown by onFailure here is
                // outside the try and propagates to whatever called onSuccess.
                onFailure(result.optBoolean(0), result.optInt(1), result.optString(2));
            }

            public final void onFail(int code, String msg) {
                onFailure(false, code, msg);
            }
        }

    /**
     * Payload-only pattern again: element 0 of the async_user_info reply is taken as a JSONObject
     * and may be null.
     */
    public static abstract class AsyncGetUserinfoCallback extends SdkCallback<JSONArray> {
            public abstract void onResult(JSONObject userinfo);

            public void onFailure() { }

            public final boolean isRetained() {
                return false;
            }

            public final void onSuccess(JSONArray result) {
                try {
                    onResult(result.optJSONObject(0));
                } catch (Exception e) {
                    Log.w("User", "AsyncGetUserinfoCallback#onSuccess exception found, msg: " + e.getMessage());
                }
            }

            public final void onFail(int code, String msg) {
                onFailure();
            }
        }

    /**
     * Flag-checking pattern, in which self_account_info at element 1 reaches onResult only when
     * element 0 is true.
     */
    public static abstract class GetSelfAccountInfoCallback extends SdkCallback<JSONArray> {
            public abstract void onResult(boolean success, JSONObject self_account_info);

            public void onFailure(boolean success, int code, String msg) { }

            public final boolean isRetained() {
                return false;
            }

            public final void onSuccess(JSONArray result) {
                try {
                    boolean success = result.optBoolean(0);
                    JSONObject self_account_info = result.optJSONObject(1);
                    if (success) {
                        onResult(success, self_account_info);
                        return;
                    }
                } catch (Exception e) {
                    Log.w("User", "GetSelfAccountInfoCallback#onSuccess exception found, msg: " + e.getMessage());
                    return;
                }
                // Example: a reply holding only [false] gives onFailure(false, 0, ""), since
                // optInt falls back to 0 when element 1 is missing.
                onFailure(result.optBoolean(0), result.optInt(1), result.optString(2));
            }

            public final void onFail(int code, String msg) {
                onFailure(false, code, msg);
            }
        }

    /**
     * Flag-checking pattern, in which onResult receives the JSONObject at element 1 as player_id.
     */
    public static abstract class GetPlayerInfosCallback extends SdkCallback<JSONArray> {
            public abstract void onResult(boolean success, JSONObject player_id);

            public void onFailure(boolean success, int code, String msg) { }

            public final boolean isRetained() {
                return false;
            }

            public final void onSuccess(JSONArray result) {
                try {
                    boolean success = result.optBoolean(0);
                    JSONObject player_id = result.optJSONObject(1);
                    if (success) {
                        onResult(success, player_id);
                        return;
                    }
                } catch (Exception e) {
                    Log.w("User", "GetPlayerInfosCallback#onSuccess exception found, msg: " + e.getMessage());
                    return;
                }
                onFailure(result.optBoolean(0), result.optInt(1), result.optString(2));
            }

            public final void onFail(int code, String msg) {
                onFailure(false, code, msg);
            }
        }

    /**
     * Pairs with report and keeps the three-argument onFailure used by the other flag-checking
     * callbacks.
     */
    public static abstract class ReportCallback extends SdkCallback<JSONArray> {
            public abstract void onResult(boolean success);

            public void onFailure(boolean success, int code, String msg) { }

            public final boolean isRetained() {
                return false;
            }

            /**
             * Unlike the other flag-checking callbacks, no payload is read. onResult is only ever
             * called with true, and any other outcome goes to onFailure; an exception from
             * onResult is only logged.
             */
            public final void onSuccess(JSONArray result) {
                try {
                    boolean success = result.optBoolean(0);
                    if (success) {
                        onResult(success);
                        return;
                    }
                } catch (Exception e) {
                    Log.w("User", "ReportCallback#onSuccess exception found, msg: " + e.getMessage());
                    return;
                }
                onFailure(result.optBoolean(0), result.optInt(1), result.optString(2));
            }

            public final void onFail(int code, String msg) {
                onFailure(false, code, msg);
            }
        }

    /**
     * Unlike the other two-value callbacks, the flag is not checked: onResult receives elements 0
     * and 1 together even when the flag is false, and the no-argument onFailure is reached only
     * through onFail.
     */
    public static abstract class SetPlayerInfoCallback extends SdkCallback<JSONArray> {
            public abstract void onResult(boolean success, JSONObject extras);

            public void onFailure() { }

            public final boolean isRetained() {
                return false;
            }

            public final void onSuccess(JSONArray result) {
                try {
                    onResult(result.optBoolean(0), result.optJSONObject(1));
                } catch (Exception e) {
                    Log.w("User", "SetPlayerInfoCallback#onSuccess exception found, msg: " + e.getMessage());
                }
            }

            public final void onFail(int code, String msg) {
                onFailure();
            }
        }

    /**
     * Single-flag pattern, in which a missing or non-boolean element 0 is reported as support
     * false.
     */
    public static abstract class AsyncSupportAppReviewsCallback extends SdkCallback<JSONArray> {
            public abstract void onResult(boolean support);

            public void onFailure() { }

            public final boolean isRetained() {
                return false;
            }

            public final void onSuccess(JSONArray result) {
                try {
                    onResult(result.optBoolean(0));
                } catch (Exception e) {
                    Log.w("User", "AsyncSupportAppReviewsCallback#onSuccess exception found, msg: " + e.getMessage());
                }
            }

            public final void onFail(int code, String msg) {
                onFailure();
            }
        }

    /**
     * Payload-only pattern: score is element 0 as a JSONObject, or null when that element is
     * absent.
     */
    public static abstract class AppReviewsCallback extends SdkCallback<JSONArray> {
            public abstract void onResult(JSONObject score);

            public void onFailure() { }

            public final boolean isRetained() {
                return false;
            }

            public final void onSuccess(JSONArray result) {
                try {
                    onResult(result.optJSONObject(0));
                } catch (Exception e) {
                    Log.w("User", "AppReviewsCallback#onSuccess exception found, msg: " + e.getMessage());
                }
            }

            /**
             * A transport failure drops code and msg here, as in every callback whose onFailure
             * takes no arguments.
             */
            public final void onFail(int code, String msg) {
                onFailure();
            }
        }

}

/*
 * Registers long-lived chat event handlers with the native.core.init module. AccChatListener is a
 * map from event names to four callbacks, each decoding its reply array and forwarding to one
 * abstract listener method, and accChatInit passes that whole map in one call. All four callbacks
 * return true from isRetained, unlike the one-shot AccountChat callbacks. A caller subclasses
 * AccChatListener, implements its abstract methods, then hands the instance to accChatInit.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountChatHandlers extends Service {

    public AccountChatHandlers(ISDK sdk) {
        super(sdk);
    }

    /**
     * The reply reads as [success, chatInfo]. When element 0 is false,
     * onFailure reads the array as [success, status, msg]. isRetained returns true here, where the
     * AccountChat callbacks return false.
     */
    public abstract static class OnLogin extends SdkCallback<JSONArray> {

        public abstract void onResult(boolean success, JSONObject data);

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean success = data.optBoolean(0);
                JSONObject chatInfo = data.optJSONObject(1);
                if (success) {
                    onResult(success, chatInfo);
                    return;
                }
            } catch (Exception e) {
                Log.w("AccountChatHandlers", "OnLogin#onSuccess exception found, msg: "+e.getMessage());
                return;
            }

            onFailure(data.optBoolean(0), data.optInt(1), data.optString(2));
        }

        @Override
        public final void onFail(int status, String msg) {
            onFailure(false, status, msg);
        }

        public void onFailure(boolean success, int status, String msg) {

        }

        @Override
        public final boolean isRetained() {
            return true;
        }
    }

    /**
     * Reply reads as [sessionId, msgId] with no success flag; onResult runs for every reply, and
     * onFail drops the bridge status and message.
     */
    public abstract static class InfoOffline extends SdkCallback<JSONArray> {

        public abstract void onResult(String sessionId, String msgId);

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                String sessionId = data.optString(0);
                String msgId = data.optString(1);

                onResult(sessionId, msgId);
            } catch (Exception e) {
                Log.w("AccountChatHandlers", "InfoOffline#onSuccess exception found, msg: "+e.getMessage());
            }
        }

        @Override
        public final void onFail(int status, String msg) {
            onFailure();
        }

        public void onFailure() {

        }

        @Override
        public final boolean isRetained() {
            return true;
        }
    }

    public abstract static class InfoPersonalMsg extends SdkCallback<JSONArray> {

        public abstract void onResult(JSONArray data);

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                // optJSONArray yields null when element 0 is not an array, and that null still
                // reaches onResult.
                JSONArray msgs = data.optJSONArray(0);
                onResult(msgs);
            } catch (Exception e) {
                Log.w("AccountChatHandlers", "InfoPersonalMsg#onSuccess exception found, msg: "+e.getMessage());
            }
        }

        @Override
        public final void onFail(int status, String msg) {
            onFailure();
        }

        public void onFailure() {

        }

        @Override
        public final boolean isRetained() {
            return true;
        }
    }

    public abstract static class InfoSystemMsg extends SdkCallback<JSONArray> {

        public abstract void onResult(JSONArray data);

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                // Same decoding as InfoPersonalMsg, including a possible null list.
                JSONArray msgs = data.optJSONArray(0);
                onResult(msgs);
            } catch (Exception e) {
                Log.w("AccountChatHandlers", "InfoSystemMsg#onSuccess exception found, msg: "+e.getMessage());
            }
        }

        @Override
        public final void onFail(int status, String msg) {
            onFailure();
        }

        public void onFailure() {

        }

        @Override
        public final boolean isRetained() {
            return true;
        }
    }

    /**
     * Raw HashMap whose instance initializer fills four event-name keys before any subclass
     * constructor body runs; each value is a callback forwarding to one of the abstract methods
     * below, so a subclass implements those methods instead of the callbacks.
     */
    public abstract static class AccChatListener extends HashMap {
        {
            // Only on_login overrides onFailure; the other three keep the no-op default, so their
            // onFail reports are ignored.
            put("on_login", new OnLogin() {
                @Override
                public void onResult(boolean success, JSONObject chatInfo) {
                    // These anonymous classes call the enclosing listener's methods, so each holds
                    // a reference to that listener.
                    onLogin(success, chatInfo);
                }

                @Override
                public void onFailure(boolean success, int status, String msg) {
                    onFailLogin(success, status, msg);
                }
            });
            put("info_personal_msg", new InfoPersonalMsg() {
                @Override
                public void onResult(JSONArray data) {
                    infoPersonalMsg(data);
                }
            });
            put("info_offline", new InfoOffline() {
                @Override
                public void onResult(String sessionId, String msgId) {
                    infoOffline(sessionId, msgId);
                }
            });
            put("info_system_msg", new InfoSystemMsg() {
                @Override
                public void onResult(JSONArray data) {
                    infoSystemMsg(data);
                }
            });
        }

        public abstract void onLogin(boolean success, JSONObject chatInfo);

        public abstract void onFailLogin(boolean success, int status, String msg);

        /**
         * msgList may be null when the first element of the reply is not an array.
         */
        public abstract void infoPersonalMsg(JSONArray msgList);

        public abstract void infoOffline(String sessionId, String msgId);

        public abstract void infoSystemMsg(JSONArray chatInfo);

    }

    /**
     * The whole map goes as one argument, keyed by on_login, info_personal_msg, info_offline and
     * info_system_msg; a subclass can replace an entry by putting the same key again after
     * construction.
     */
    public void accChatInit(AccChatListener listener) {
        handler.invoke("native.core.init", "acc_chat_init", listener);
    }
}

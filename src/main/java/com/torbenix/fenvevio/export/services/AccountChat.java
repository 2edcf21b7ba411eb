/*
 * Wraps chat-account calls for Java callers and supplies callback classes that decode each reply
 * array into typed onResult or onFailure calls. The bridging methods at the end only forward to
 * the handler inherited from Service, with the callback object among the arguments. Every callback
 * here makes onSuccess, onFail and isRetained final and returns false from isRetained, so a
 * subclass supplies onResult and may override onFailure, whose default does nothing. Inside
 * onSuccess at most one of onResult and onFailure runs.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each method passes its arguments, in the same order, to handler.invoke on the
 * "chat.fenvevio_chat_account" module. Callbacks receive the reply as a JSONArray.
 */
public class AccountChat extends Service {

    public AccountChat(ISDK sdk) {
        super(sdk);
    }

    /**
     * The reply reads as [success, sessionId, msgId]. onResult runs only when element 0 is true.
     * Otherwise the same array is read as [success, status, msg, handleCode, extData] for
     * onFailure. If onResult throws, the exception is only logged.
     */
    public abstract static class ChatSendRichTextMsgCallback extends SdkCallback<JSONArray> {

        public abstract void onResult(boolean success, String sessionId, String msgId);

        @Override
        public final void onSuccess(JSONArray data) {
            // A null array throws inside the try, so it is only logged and neither onResult nor
            // onFailure runs; the opt getters themselves return defaults instead of throwing.
            try {
                boolean success = data.optBoolean(0);
                String sessionId = data.optString(1);
                String msgId = data.optString(2);
                if (success) {
                    onResult(success, sessionId, msgId);
                    return;
                }
            } catch (Exception e) {
                Log.w("AccountChat", "ChatSendRichTextMsgCallback#onSuccess exception found, msg: "+e.getMessage());
                return;
            }

            // Reached only when element 0 is not true; element 1 is now read as an int, so a
            // non-numeric value there, such as a session id, yields status 0.
            onFailure(data.optBoolean(0), data.optInt(1), data.optString(2), data.optString(3), data.optJSONObject(4));
        }

        @Override
        public final void onFail(int status, String msg) {
            // The status and message from the bridge are dropped; subscribers see success false,
            // status 0 and null strings.
            onFailure(false, 0, null, null, null);
        }

        /**
         * Default is a no-op; override it to react to failures from either onSuccess or onFail.
         */
        public void onFailure(boolean success, int status, String msg, String handleCode, JSONObject extData) {

        }

        @Override
        public final boolean isRetained() {
            return false;
        }
    }

    /**
     * Passed by sendCustom; reads the array exactly as ChatSendRichTextMsgCallback does, [success,
     * sessionId, msgId] on success and [success, status, msg, handleCode, extData] otherwise.
     */
    public abstract static class ChatSendCustomCallback extends SdkCallback<JSONArray> {

        public abstract void onResult(boolean success, String sessionId, String msgId);

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean success = data.optBoolean(0);
                String sessionId = data.optString(1);
                String msgId = data.optString(2);
                if (success) {
                    onResult(success, sessionId, msgId);
                    return;
                }
            } catch (Exception e) {
                Log.w("AccountChat", "ChatSendCustomCallback#onSuccess exception found, msg: "+e.getMessage());
                return;
            }

            onFailure(data.optBoolean(0), data.optInt(1), data.optString(2), data.optString(3), data.optJSONObject(4));
        }

        @Override
        public final void onFail(int status, String msg) {
            // As in ChatSendRichTextMsgCallback, the bridge status and message are replaced by 0
            // and nulls.
            onFailure(false, 0, null, null, null);
        }

        public void onFailure(boolean success, int status, String msg, String handleCode, JSONObject extData) {

        }

        @Override
        public final boolean isRetained() {
            return false;
        }
    }

    /**
     * Reply reads as [success, latestSession]; when element 0 is not true the array is reread as
     * [success, status, msg]. Unlike the send callbacks, onFail forwards the bridge status and
     * message unchanged.
     */
    public abstract static class ChatGetLatestSessionV2Callback extends SdkCallback<JSONArray> {

        public abstract void onResult(boolean success, JSONObject latestSession);

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean success = data.optBoolean(0);
                // optJSONObject gives null when element 1 is missing or not an object, so onResult
                // may receive success true with a null session.
                JSONObject latestSession = data.optJSONObject(1);
                if (success) {
                    onResult(success, latestSession);
                    return;
                }
            } catch (Exception e) {
                Log.w("AccountChat", "ChatGetLatestSessionV2Callback#onSuccess exception found, msg: "+e.getMessage());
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
            return false;
        }
    }

    /**
     * Reply reads as [success, msgList]; the failure layout and onFail forwarding match
     * ChatGetLatestSessionV2Callback.
     */
    public abstract static class ChatGetMsgCallback extends SdkCallback<JSONArray> {

        public abstract void onResult(boolean success, JSONArray msgList);

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean success = data.optBoolean(0);
                // msgList is null when element 1 is not a JSON array.
                JSONArray msgList = data.optJSONArray(1);
                if (success) {
                    onResult(success, msgList);
                    return;
                }
            } catch (Exception e) {
                Log.w("AccountChat", "ChatGetMsgCallback#onSuccess exception found, msg: "+e.getMessage());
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
            return false;
        }
    }

    /**
     * Reply reads as [success, sessionId, third value]; the third element goes into onResult's
     * third parameter. On failure the array is reread as [success, status, msg], without the
     * handleCode and extData that ChatSendRichTextMsgCallback passes.
     */
    public abstract static class ChatResendRichTextMsgCallback extends SdkCallback<JSONArray> {

        public abstract void onResult(boolean success, String sessionId, String msgId);

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean success = data.optBoolean(0);
                String sessionId = data.optString(1);
                String msg = data.optString(2);
                if (success) {
                    onResult(success, sessionId, msg);
                    return;
                }
            } catch (Exception e) {
                Log.w("AccountChat", "ChatResendRichTextMsgCallback#onSuccess exception found, msg: "+e.getMessage());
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
            return false;
        }
    }

    /**
     * Only element 0 is read on success, so onResult only ever receives true; failures are reread
     * as [success, status, msg].
     */
    public abstract static class ChatSetMsgReceivedWithOptsCallback extends SdkCallback<JSONArray> {

        public abstract void onResult(boolean success);

        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean success = data.optBoolean(0);
                if (success) {
                    onResult(success);
                    return;
                }
            } catch (Exception e) {
                Log.w("AccountChat", "ChatSetMsgReceivedWithOptsCallback#onSuccess exception found, msg: "+e.getMessage());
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
            return false;
        }
    }

    /**
     * Reply carries no success flag: onResult runs for every reply, and onFail passes no failure
     * details to onFailure.
     */
    public abstract static class AsyncPersonalSessionIdCallback extends SdkCallback<JSONArray> {

        public abstract void onResult(String sessionId);
        
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                // optString yields an empty string when element 0 is missing, and that empty id
                // still reaches onResult.
                String sessionId = data.optString(0);
                onResult(sessionId);
            } catch (Exception e) {
                Log.w("AccountChat", "AsyncPersonalSessionIdCallback#onSuccess exception found, msg: "+e.getMessage());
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
            return false;
        }
    }
    
    /**
     * These methods return void, so cb, sent alongside the arguments, is the only way results come
     * back.
     */
    public void asyncPersonalSessionId(String msg, AsyncPersonalSessionIdCallback cb) {
        handler.invoke("chat.fenvevio_chat_account", "async_personal_session_id", msg, cb);
    }

    /**
     * Takes nothing besides the callback; the session arrives through
     * ChatGetLatestSessionV2Callback.onResult.
     */
    public void getLatestSessionV2(ChatGetLatestSessionV2Callback cb) {
        handler.invoke("chat.fenvevio_chat_account", "get_latest_session_v2", cb);
    }

    /**
     * This method does not read configs; it only forwards it.
     */
    public void getMsg(String sessionId, JSONObject configs, ChatGetMsgCallback cb) {
        handler.invoke("chat.fenvevio_chat_account", "get_msg", sessionId, configs, cb);
    }

    public void resendRichTextMsg(String sessionId, ChatResendRichTextMsgCallback cb) {
        handler.invoke("chat.fenvevio_chat_account", "resend_rich_text_msg", sessionId, cb);
    }

    /**
     * Argument order differs from sendRichTextMsg, with the message before the session id; the
     * callback precedes attachments in both.
     */
    public void sendCustom(JSONObject msg, String sessionId, ChatSendCustomCallback cb, String[] attachments) {
        handler.invoke("chat.fenvevio_chat_account", "send_custom", msg, sessionId, cb, attachments);
    }

    /**
     * Of the two send methods, only this one takes metaTxt, placed between the message and the
     * callback.
     */
    public void sendRichTextMsg(String sessionId, JSONObject msg, String metaTxt, ChatSendRichTextMsgCallback cb, String[] attachments) {
        handler.invoke("chat.fenvevio_chat_account", "send_rich_text_msg", sessionId, msg, metaTxt, cb, attachments);
    }

    /**
     * Sends only the options object and callback; onResult receives just the success flag.
     */
    public void setMsgReceivedWithOpts(JSONObject configs, ChatSetMsgReceivedWithOptsCallback cb) {
        handler.invoke("chat.fenvevio_chat_account", "set_msg_received_with_opts", configs, cb);
    }
}

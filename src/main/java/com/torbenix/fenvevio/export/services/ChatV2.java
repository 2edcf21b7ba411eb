/*
 * A thin request facade over the handler inherited from Service. Each public method sends one call
 * to the "native.modules.chat.chat" target, names the operation in snake case and passes its own
 * arguments in order, with a callback last where a reply is expected. The nested callbacks decode
 * the reply as a positional JSONArray: most as [key, content, object], the session-id lookups as
 * one string, and add_callback as [name, oper, chat]. They then pass the parts to onResult.
 * Failures reach only a no-argument onFailure, and every callback here reports isRetained as
 * false.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ChatV2 extends Service {
    public ChatV2(ISDK sdk) {
        super(sdk);
    }

    /**
     * No callback is passed, so this call returns no reply to Java.
     */
    public void createToUserSession(String selfId, String uid) {
        handler.invoke("native.modules.chat.chat", "create_to_user_session", selfId, uid);
    }

    /**
     * sid and cbType are passed as given; the reply layout [name, oper, chat] is decoded by
     * ChatV2AddCallbackCallback.
     */
    public void addCallback(String sid, String cbType, ChatV2AddCallbackCallback callback) {
        handler.invoke("native.modules.chat.chat", "add_callback", sid, cbType, callback);
    }

    /**
     * The at and atAll Java arrays and param go to invoke as they are; this method checks none of
     * them for null.
     */
    public void send(String channel, String msg, JSONObject param, String[] at, String[] atAll, SendCallback callback) {
        handler.invoke("native.modules.chat.chat", "send", channel, msg, param, at, atAll, callback);
    }

    /**
     * msgInfo is passed as a JSONObject unchanged; the reply is decoded as [key, content, object].
     */
    public void recallMsg(String channel, JSONObject msgInfo, RecallMsgCallback callback) {
        handler.invoke("native.modules.chat.chat", "recall_msg", channel, msgInfo, callback);
    }

    public void getSystemSessionId(String name, GetSystemSessionIdCallback callback) {
        handler.invoke("native.modules.chat.chat", "get_system_session_id", name, callback);
    }

    public void getToUserSessionId(String sid, String uid, GetToUserSessionIdCallback callback) {
        handler.invoke("native.modules.chat.chat", "get_to_user_session_id", sid, uid, callback);
    }

    /**
     * Takes a single boolean and no callback.
     */
    public void regenerateChatModel(boolean isRegenerate) {
        handler.invoke("native.modules.chat.chat", "regenerate_chat_model", isRegenerate);
    }

    public void sendRichText(String channel, String url, JSONObject param, String[] pushAtList, String[] pushAtAllList, SendRichTextCallback callback) {
        handler.invoke("native.modules.chat.chat", "send_rich_text", channel, url, param, pushAtList, pushAtAllList, callback);
    }

    /**
     * offset and limit are passed unchanged, with no range check here, so a negative value goes on
     * as is.
     */
    public void getSessionMsg(String sid, JSONObject cate, int offset, int limit, JSONObject filter, GetSessionMsgCallback callback) {
        handler.invoke("native.modules.chat.chat", "get_session_msg", sid, cate, offset, limit, filter, callback);
    }

    public void resend(String sid, String mid, ResendCallback callback) {
        handler.invoke("native.modules.chat.chat", "resend", sid, mid, callback);
    }

    /**
     * sendTime is passed as a long without conversion. There is no callback, so this call yields
     * no reply here.
     */
    public void setMsgReceived(String sid, String mid, long sendTime) {
        handler.invoke("native.modules.chat.chat", "set_msg_received", sid, mid, sendTime);
    }


    /**
     * Decodes the reply the same way as SendCallback.
     */
    public static abstract class SendRichTextCallback extends SdkCallback<JSONArray> {
        public abstract void onResult(String key, String content, JSONObject params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                // Elements 0 and 1 come back as strings, empty when missing; element 2 is an
                // object or null.
                String key = ret.optString(0);
                String content = ret.optString(1);
                JSONObject params = ret.optJSONObject(2);
                onResult(key, content, params);
            } catch (Exception e) {
                // A throw from onResult is logged under the ChatV2 tag and swallowed, so onFailure
                // is not called for it.
                Log.w("ChatV2", "SendRichTextCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        /**
         * errCode and errMsg are dropped; override onFailure to observe a failed request.
         */
        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        /**
         * False for every callback in this file, and final, so no subclass can change it.
         */
        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure() {
        }
    }

    /**
     * Reply layout [key, content, object], the most common shape in this file.
     */
    public static abstract class SendCallback extends SdkCallback<JSONArray> {
        public abstract void onResult(String key, String content, JSONObject params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                String key = ret.optString(0);
                String content = ret.optString(1);
                JSONObject params = ret.optJSONObject(2);
                onResult(key, content, params);
            } catch (Exception e) {
                Log.w("ChatV2", "SendCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure() {
        }
    }

    /**
     * Same three-part decoding as SendCallback, for replies to resend.
     */
    public static abstract class ResendCallback extends SdkCallback<JSONArray> {
        public abstract void onResult(String key, String content, JSONObject params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                String key = ret.optString(0);
                String content = ret.optString(1);
                JSONObject params = ret.optJSONObject(2);
                onResult(key, content, params);
            } catch (Exception e) {
                Log.w("ChatV2", "ResendCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure() {
        }
    }

    /**
     * Same three-part decoding, for replies to recall_msg.
     */
    public static abstract class RecallMsgCallback extends SdkCallback<JSONArray> {
        public abstract void onResult(String key, String content, JSONObject params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                String key = ret.optString(0);
                String content = ret.optString(1);
                JSONObject params = ret.optJSONObject(2);
                onResult(key, content, params);
            } catch (Exception e) {
                Log.w("ChatV2", "RecallMsgCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure() {
        }
    }

    /**
     * Only reply element 0 is read. A missing element gives onResult an empty string, not null.
     */
    public static abstract class GetSystemSessionIdCallback extends SdkCallback<JSONArray> {
        public abstract void onResult(String key);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                String key = ret.optString(0);
                onResult(key);
            } catch (Exception e) {
                Log.w("ChatV2", "GetSystemSessionIdCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure() {
        }
    }

    /**
     * Same single-string decoding as GetSystemSessionIdCallback.
     */
    public static abstract class GetToUserSessionIdCallback extends SdkCallback<JSONArray> {
        public abstract void onResult(String key);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                String key = ret.optString(0);
                onResult(key);
            } catch (Exception e) {
                Log.w("ChatV2", "GetToUserSessionIdCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure() {
        }
    }

    /**
     * Three-part decoding. The paging values offset and limit are not echoed back into onResult.
     */
    public static abstract class GetSessionMsgCallback extends SdkCallback<JSONArray> {
        public abstract void onResult(String key, String content, JSONObject params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                String key = ret.optString(0);
                String content = ret.optString(1);
                JSONObject params = ret.optJSONObject(2);
                onResult(key, content, params);
            } catch (Exception e) {
                Log.w("ChatV2", "GetSessionMsgCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure() {
        }
    }


    /**
     * Decodes [name, oper, chat] for callbacks registered through addCallback. chat is null when
     * element 2 is missing or not an object.
     */
    public static abstract class ChatV2AddCallbackCallback extends SdkCallback<JSONArray> {
        public abstract void onResult(String name, String oper, JSONObject chat);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                String name = ret.optString(0);
                String oper = ret.optString(1);
                JSONObject chat = ret.optJSONObject(2);
                onResult(name, oper, chat);
            } catch (Exception e) {
                Log.w("ChatV2", "ChatV2AddCallbackCallback#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return false;
        }

        public void onFailure() {
        }
    }
}

/*
 * Wraps the functions of the chat.fenvevio_chat module as Java methods. Asynchronous calls send
 * the module name, a function name, the caller's arguments and a typed callback through the
 * inherited handler; isLoginSucc and personalSessionId instead use syncInvoke and return a value
 * directly. Every nested callback decodes its reply JSONArray the same way. Slot 0 is a success
 * flag: when it is true, the following slots become the arguments of the abstract onResult;
 * otherwise slot 1 is read as an integer error code and slot 2 as a message, and both are passed
 * to onFailure, which does nothing unless a subclass overrides it. onFail(code, msg) is also
 * mapped onto onFailure with success false, so a subclass only has to handle onResult and
 * onFailure.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Java front for the "chat.fenvevio_chat" module. Each method names one function there and forwards
 * its arguments through handler in the order they are declared.
 */
public class Chat extends Service {
    /**
     * Passes the ISDK on to Service. Chat does not declare handler itself, so every method below
     * uses the handler it inherits.
     */
    public Chat(ISDK sdk) {
        super(sdk);
    }

    /**
     * Decodes the reply to replyAddGroupMember, where slot 1 on success is a group uid string.
     * Subclasses supply onResult and may override onFailure; onSuccess, onFail and isRetained are
     * final, so the decoding itself cannot be changed.
     */
    public abstract static class ReplyAddGroupMemberCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            // The try also covers onResult. If a subclass's onResult throws, the exception is
            // only logged.
            try {
                // optBoolean falls back to false instead of throwing, so an empty reply [] takes
                // the failure path rather than the catch.
                boolean succ = ret.optBoolean(0);
                String group_uid = ret.optString(1);
                if (succ) {
                    // Example: [true, "g7"] becomes onResult(true, "g7"). Because of this branch,
                    // the first argument of onResult is always true.
                    onResult(succ, group_uid);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "ReplyAddGroupMemberCallback#onSuccess exception found, msg: " + e.getMessage());
                // After an exception, neither onResult nor onFailure runs. A null ret also ends up
                // here, because the first statement of the try dereferences it.
                return;
            }
            // Reached when slot 0 is false or absent. optInt
            // gives 0 when slot 1 is missing or not numeric, so a non-numeric slot 1 arrives as
            // code 0.
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        /**
         * loginSucc is only ever true when called, since onSuccess calls this only when slot 0 is
         * true.
         */
        public abstract void onResult(boolean loginSucc, String b);
        /**
         * The default is a no-op, so failures are silently dropped unless this is overridden.
         * Example: [false, 42, "denied"] arrives as (false, 42, "denied").
         */
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        /**
         * Final and fixed at false; every callback in this class reports the same value, and
         * subclasses cannot change it.
         */
        final public boolean isRetained() {
            return false;
        }
        /**
         * The code and msg passed in are passed on with success false. A failure decoded from a
         * reply gets its message from optString, which gives a non-null string.
         */
        final public void onFail(int code, String msg) {
            onFailure(false, code, msg);
        }
    };

    /**
     * Decodes the reply to removeGroupMember with the same layout as the add-member callbacks: a
     * flag, then a string in slot 1 on success, or a code and message on failure.
     */
    public abstract static class RemoveGroupMemberCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                String b = ret.optString(1);
                if (succ) {
                    onResult(succ, b);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "RemoveGroupMemberCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            // This call sits outside the try, so an exception thrown by an overriding onFailure
            // propagates to the caller of onSuccess instead of being logged.
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        public abstract void onResult(boolean loginSucc, String b);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        final public boolean isRetained() {
            return false;
        }
        /**
         * Unlike the three send callbacks, this passes the code and message through unchanged.
         */
        final public void onFail(int code, String msg) {
            onFailure(false, code, msg);
        }
    };

    /**
     * Decodes the reply to getGroupBeInvitedHistory, whose success payload in slot 1 is a
     * JSONArray.
     */
    public abstract static class GetGroupBeInvitedHistoryCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                // optJSONArray yields null when slot 1 is missing or is not an array, so a reply
                // such as [true] calls onResult(true, null). Implementations should allow a null
                // msgs.
                JSONArray msgs = ret.optJSONArray(1);
                if (succ) {
                    onResult(succ, msgs);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "GetGroupBeInvitedHistoryCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        public abstract void onResult(boolean loginSucc, JSONArray msgs);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            onFailure(false, code, msg);
        }
    };

    /**
     * Decodes the reply to exitGroup, with a group uid string in slot 1 on success and the usual
     * code and message on failure.
     */
    public abstract static class ExitGroupCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                String group_uid = ret.optString(1);
                if (succ) {
                    onResult(succ, group_uid);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "ExitGroupCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        public abstract void onResult(boolean loginSucc, String b);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            onFailure(false, code, msg);
        }
    };

    /**
     * Decodes the reply to deleteGroup; slot 1 on success is read as a string and passed as the
     * second argument of onResult.
     */
    public abstract static class DeleteGroupCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                String gid = ret.optString(1);
                if (succ) {
                    onResult(succ, gid);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "DeleteGroupCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        public abstract void onResult(boolean loginSucc, String b);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            onFailure(false, code, msg);
        }
    };

    /**
     * Decodes the reply to createGroup, which reports a string from slot 1 on success.
     */
    public abstract static class CreateGroupCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                String gid = ret.optString(1);
                if (succ) {
                    onResult(succ, gid);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "CreateGroupCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        public abstract void onResult(boolean loginSucc, String b);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            onFailure(false, code, msg);
        }
    };

    /**
     * Decodes the reply to switchGroupId. On success only slot 0 is read, so [true, "x"] gives
     * onResult(true) and the extra slot is ignored.
     */
    public abstract static class ChatSwitchGroupIdCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                if (succ) {
                    onResult(succ);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "ChatSwitchGroupIdCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        public abstract void onResult(boolean loginSucc);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            onFailure(false, code, msg);
        }
    };

    /**
     * Decodes the reply to setReceivingGroups, where the success payload in slot 1 is a
     * JSONObject.
     */
    public abstract static class ChatSetReceivingGroupsCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                // optJSONObject returns null for a missing slot or for a non-object value, so
                // [true, []] calls onResult(true, null).
                JSONObject result = ret.optJSONObject(1);
                if (succ) {
                    onResult(succ, result);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "ChatSetReceivingGroupsCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        public abstract void onResult(boolean loginSucc, JSONObject b);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            onFailure(false, code, msg);
        }
    };

    /**
     * Used by setMsgReceivedWithOpts; on success the flag is the only thing read from the reply.
     */
    public abstract static class ChatSetMsgReceivedWithTsCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                if (succ) {
                    onResult(succ);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "ChatSetMsgReceivedWithTsCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        public abstract void onResult(boolean loginSucc);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            onFailure(false, code, msg);
        }
    };

    /**
     * Decodes the reply to sendTextMsg. Success carries two strings, and failure uses a wider
     * five-slot layout: code, message, a message id string and a JSONObject. This is the shape
     * shared by the three send callbacks.
     */
    public abstract static class ChatSendTextMsgCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                String mid = ret.optString(1);
                // Slot 2 is passed on as msgTimestamp. optString turns a non-string value into its
                // text, so a numeric slot still arrives as a String.
                String msg = ret.optString(2);
                if (succ) {
                    onResult(succ, mid, msg);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "ChatSendTextMsgCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            // Example: [false, 7, "busy", "m1", {"k":1}] gives onFailure(false, 7, "busy", "m1",
            // that object). If slot 4 is missing, groupMsgInfo is null, while the string slots
            // stay non-null.
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2), ret.optString(3), ret.optJSONObject(4));
        }
        public abstract void onResult(boolean loginSucc, String msgId, String msgTimestamp);
        /**
         * Has the five-parameter failure shape. A plain three-argument onFailure override would
         * not match this signature.
         */
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg, String messageId, JSONObject groupMsgInfo) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            // The incoming code and msg are not passed on; the subclass sees (false, 0, null,
            // null, null). Because decoded failures always carry non-null strings, a null errorMsg
            // here identifies a failure that arrived through onFail.
            onFailure(false, 0, null, null, null);
        }
    };

    /**
     * Decodes the reply to sendRichTextMsg with the same five-slot failure layout as
     * ChatSendTextMsgCallback.
     */
    public abstract static class ChatSendRichTextMsgCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                String mid = ret.optString(1);
                String msg = ret.optString(2);
                if (succ) {
                    onResult(succ, mid, msg);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "ChatSendRichTextMsgCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2), ret.optString(3), ret.optJSONObject(4));
        }
        public abstract void onResult(boolean loginSucc, String msgId, String msgTimestamp);
        /**
         * The fourth parameter holds the string from slot 3; here it is named message rather than
         * messageId, but it carries the same slot.
         */
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg, String message, JSONObject groupMsgInfo) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            // As with the text-send callback, code and msg are replaced by 0 and nulls.
            onFailure(false, 0, null, null, null);
        }
    };

    /**
     * Decodes the reply to sendCustom; on success it reports the strings from slots 1 and 2, and
     * on failure five slots.
     */
    public abstract static class ChatSendCustomCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                String mid = ret.optString(1);
                String msg = ret.optString(2);
                if (succ) {
                    onResult(succ, mid, msg);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "ChatSendCustomCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2), ret.optString(3), ret.optJSONObject(4));
        }
        public abstract void onResult(boolean loginSucc, String msgId, String msgTimestamp);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg, String messageId, JSONObject groupMsgInfo) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            // The code and msg given to onFail do not reach the subclass; only the false flag
            // does.
            onFailure(false, 0, null, null, null);
        }
    };

    /**
     * Decodes the reply to resendTextMsg. Success reads the same two strings as the send
     * callbacks, but failure uses the short three-slot layout, so anything in slots 3 and 4 is
     * ignored.
     */
    public abstract static class ChatResendTextMsgCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                String mid = ret.optString(1);
                String msg = ret.optString(2);
                if (succ) {
                    onResult(succ, mid, msg);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "ChatResendTextMsgCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        public abstract void onResult(boolean loginSucc, String msgId, String msgTimestamp);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            // The code and message are kept here, unlike in the send callbacks, because this
            // onFailure takes only three arguments.
            onFailure(false, code, msg);
        }
    };

    /**
     * Decodes the reply to resendRichTextMsg, with two strings on success and a code and message
     * on failure.
     */
    public abstract static class ChatResendRichTextMsgCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                String mid = ret.optString(1);
                String msg = ret.optString(2);
                if (succ) {
                    onResult(succ, mid, msg);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "ChatResendRichTextMsgCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        public abstract void onResult(boolean loginSucc, String msgId, String msgTimestamp);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            onFailure(false, code, msg);
        }
    };

    /**
     * Decodes the reply to reportMsg; success carries nothing beyond the flag in slot 0.
     */
    public abstract static class ChatReportMsgCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                if (succ) {
                    onResult(succ);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "ChatReportMsgCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        public abstract void onResult(boolean loginSucc);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            onFailure(false, code, msg);
        }
    };

    /**
     * Decodes the reply to getUserGroupBrokerInfo. The slot 1 JSONArray is passed as m and is null
     * if the slot is missing or not an array.
     */
    public abstract static class ChatGetUserGroupBrokerInfoCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                JSONArray bs = ret.optJSONArray(1);
                if (succ) {
                    onResult(succ, bs);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "ChatGetUserGroupBrokerInfoCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        public abstract void onResult(boolean loginSucc, JSONArray m);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            onFailure(false, code, msg);
        }
    };

    /**
     * Decodes the reply to getMyGroups. Here slot 1 is read as a JSONObject, not an array, so an
     * array in that slot would reach onResult as null.
     */
    public abstract static class ChatGetMyGroupsCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                JSONObject gs = ret.optJSONObject(1);
                if (succ) {
                    onResult(succ, gs);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "ChatGetMyGroupsCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        public abstract void onResult(boolean loginSucc, JSONObject t);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            onFailure(false, code, msg);
        }
    };

    /**
     * Decodes the reply to getMsg, passing slot 1 as a JSONArray of messages, or null when it is
     * absent.
     */
    public abstract static class ChatGetMsgCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                JSONArray s = ret.optJSONArray(1);
                if (succ) {
                    onResult(succ, s);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "ChatGetMsgCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        public abstract void onResult(boolean loginSucc, JSONArray msgs);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            onFailure(false, code, msg);
        }
    };

    /**
     * Decodes the reply to getLatestSessionV2, whose success payload in slot 1 is a JSONObject.
     */
    public abstract static class ChatGetLatestSessionV2Callback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                JSONObject session = ret.optJSONObject(1);
                if (succ) {
                    onResult(succ, session);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "ChatGetLatestSessionV2Callback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        public abstract void onResult(boolean loginSucc, JSONObject t);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            onFailure(false, code, msg);
        }
    };

    /**
     * Decodes the reply to addGroupMember with the same layout as ReplyAddGroupMemberCallback: a
     * flag, a string in slot 1 on success, or a code and message.
     */
    public abstract static class AddGroupMemberCallback extends SdkCallback<JSONArray> {
        final public void onSuccess(JSONArray ret) {
            try {
                boolean succ = ret.optBoolean(0);
                String group_uid = ret.optString(1);
                if (succ) {
                    onResult(succ, group_uid);
                    return;
                }
            } catch (Exception e) {
                Log.w("Chat", "AddGroupMemberCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(ret.optBoolean(0), ret.optInt(1), ret.optString(2));
        }
        public abstract void onResult(boolean loginSucc, String b);
        public void onFailure(boolean loginSucc, int errorCode, String errorMsg) {
        }
        final public boolean isRetained() {
            return false;
        }
        final public void onFail(int code, String msg) {
            onFailure(false, code, msg);
        }
    };

    /**
     * The openids array, group uid and msg are handed over ahead of the callback, which receives
     * the string from slot 1 on success.
     */
    public void addGroupMember(String[] openids, String group_uid, String msg, final AddGroupMemberCallback callback) {
        handler.invoke("chat.fenvevio_chat", "add_group_member", openids, group_uid, msg, callback);
    }

    /**
     * Sends no callback, so nothing reports whether the close finished or failed.
     */
    public void close() {
        handler.invoke("chat.fenvevio_chat", "close");
    }

    /**
     * Asks the module to create a group from the openids. CreateGroupCallback then receives the
     * string from slot 1 on success.
     */
    public void createGroup(String[] openids, String msg, String session_id, final CreateGroupCallback callback) {
        handler.invoke("chat.fenvevio_chat", "create_group", openids, msg, session_id, callback);
    }

    /**
     * Only the group uid is sent, and the result arrives through DeleteGroupCallback.
     */
    public void deleteGroup(String group_uid, final DeleteGroupCallback callback) {
        handler.invoke("chat.fenvevio_chat", "delete_group", group_uid, callback);
    }

    public void exitGroup(String group_uid, final ExitGroupCallback callback) {
        handler.invoke("chat.fenvevio_chat", "exit_group", group_uid, callback);
    }

    /**
     * Takes no arguments besides the callback; the result arrives later as a JSONArray, or null.
     */
    public void getGroupBeInvitedHistory(final GetGroupBeInvitedHistoryCallback callback) {
        handler.invoke("chat.fenvevio_chat", "get_group_be_invited_history", callback);
    }

    public void getLatestSessionV2(final ChatGetLatestSessionV2Callback callback) {
        handler.invoke("chat.fenvevio_chat", "get_latest_session_v2", callback);
    }

    /**
     * The options JSONObject is forwarded as is. The messages come back through ChatGetMsgCallback
     * as slot 1 of the reply.
     */
    public void getMsg(String session_id, JSONObject options, final ChatGetMsgCallback callback) {
        handler.invoke("chat.fenvevio_chat", "get_msg", session_id, options, callback);
    }

    public void getMyGroups(final ChatGetMyGroupsCallback callback) {
        handler.invoke("chat.fenvevio_chat", "get_my_groups", callback);
    }

    public void getUserGroupBrokerInfo(JSONObject param, final ChatGetUserGroupBrokerInfoCallback callback) {
        handler.invoke("chat.fenvevio_chat", "get_user_group_broker_info", param, callback);
    }

    /**
     * Synchronous: the result comes straight back from syncInvoke as a Boolean and is unboxed into
     * the primitive return value.
     */
    public boolean isLoginSucc() {
        return handler.syncInvoke("chat.fenvevio_chat", "is_login_succ", Boolean.class);
    }

    /**
     * The result class comes before openid in the call, and the String returned by syncInvoke is
     * returned unchanged.
     */
    public String personalSessionId(String openid) {
        return handler.syncInvoke("chat.fenvevio_chat", "personal_session_id", String.class, openid);
    }

    public void removeGroupMember(String[] openids, String group_uid, String msg, final RemoveGroupMemberCallback callback) {
        handler.invoke("chat.fenvevio_chat", "remove_group_member", openids, group_uid, msg, callback);
    }

    /**
     * The accept flag travels as a primitive boolean between uid and reason, and custom is
     * forwarded as a JSONObject.
     */
    public void replyAddGroupMember(String uid, boolean accept, String reason, String group_uid, JSONObject custom, final ReplyAddGroupMemberCallback callback) {
        handler.invoke("chat.fenvevio_chat", "reply_add_group_member", uid, accept, reason, group_uid, custom, callback);
    }

    /**
     * All four string fields go through in their declared order; only a success flag is read back.
     */
    public void reportMsg(String msgUid, String openid, String type, String reason, final ChatReportMsgCallback callback) {
        handler.invoke("chat.fenvevio_chat", "report_msg", msgUid, openid, type, reason, callback);
    }

    public void resendRichTextMsg(String msgId, final ChatResendRichTextMsgCallback callback) {
        handler.invoke("chat.fenvevio_chat", "resend_rich_text_msg", msgId, callback);
    }

    public void resendTextMsg(String msgId, final ChatResendTextMsgCallback callback) {
        handler.invoke("chat.fenvevio_chat", "resend_text_msg", msgId, callback);
    }

    /**
     * Like close, this passes no callback, so the caller gets no completion signal.
     */
    public void retryConnect() {
        handler.invoke("chat.fenvevio_chat", "retry_connect");
    }

    /**
     * The callback is not the last argument: ats follows it, and it is forwarded in that position.
     */
    public void sendCustom(JSONObject msg, String session_id, final ChatSendCustomCallback callback, String[] ats) {
        handler.invoke("chat.fenvevio_chat", "send_custom", msg, session_id, callback, ats);
    }

    /**
     * The extra string sits between msg and the callback, and the ats array again comes after the
     * callback.
     */
    public void sendRichTextMsg(String session_id, JSONObject msg, String extra, final ChatSendRichTextMsgCallback callback, String[] ats) {
        handler.invoke("chat.fenvevio_chat", "send_rich_text_msg", session_id, msg, extra, callback, ats);
    }

    /**
     * optional_ats follows the callback in the forwarded arguments, as in the other send methods.
     */
    public void sendTextMsg(String session_id, String msg, final ChatSendTextMsgCallback callback, String[] optional_ats) {
        handler.invoke("chat.fenvevio_chat", "send_text_msg", session_id, msg, callback, optional_ats);
    }

    /**
     * Replies are decoded by ChatSetMsgReceivedWithTsCallback, which reports only the success
     * flag.
     */
    public void setMsgReceivedWithOpts(JSONObject options, final ChatSetMsgReceivedWithTsCallback callback) {
        handler.invoke("chat.fenvevio_chat", "set_msg_received_with_opts", options, callback);
    }

    /**
     * The whole JSONObject array is passed in one argument, and the reply's slot 1 JSONObject
     * comes back through the callback.
     */
    public void setReceivingGroups(JSONObject[] groupLst, final ChatSetReceivingGroupsCallback callback) {
        handler.invoke("chat.fenvevio_chat", "set_receiving_groups", groupLst, callback);
    }

    /**
     * Sends the current and new ids in that order; the reply carries only a success flag.
     */
    public void switchGroupId(String group_id, String new_group_id, final ChatSwitchGroupIdCallback callback) {
        handler.invoke("chat.fenvevio_chat", "switch_group_id", group_id, new_group_id, callback);
    }

}

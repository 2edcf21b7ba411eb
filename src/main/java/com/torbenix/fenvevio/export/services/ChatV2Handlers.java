/*
 * Connects v2 chat events from a native core to Java code. chatV2Init passes a listener map
 * through the inherited handler under "native.core.init" / "chat_v2_init". The map's keys are
 * event names, and its values are SdkCallback subclasses. Each callback unpacks a positional
 * JSONArray of arguments and forwards them to one abstract method of the listener. Exceptions
 * thrown while unpacking, or thrown by the listener, are caught and logged under the tag
 * "ChatV2Handlers". Failures go to an empty onFailure hook.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no state of its own; the only thing it holds is the ISDK passed to Service, which
 * chatV2Init reaches through the inherited handler field.
 */
public class ChatV2Handlers extends Service {
    public ChatV2Handlers(ISDK handler) {
        super(handler);
    }

    /**
     * Hands the listener's event callbacks to the native core for the v2 chat.
     * @param listener {Map}
     */
    public void chatV2Init(ChatV2Listener listener) {
        // The listener object itself is the payload, so the event-name keys it puts in its
        // constructor are the names exposed on the native side.
        handler.invoke("native.core.init", "chat_v2_init", listener);
    }

    /**
     * A raw HashMap that fills itself with seven entries on construction, each keyed by an event
     * name. A subclass implements the seven abstract methods. Each anonymous callback calls the
     * matching method on this same listener instance.
     */
    public static abstract class ChatV2Listener extends HashMap {
        public ChatV2Listener() {
            // Each entry overrides only onResult, so the shared onSuccess unpacking and the empty
            // onFailure are inherited unchanged.
            put("info_chat_state", new InfoChatState() {
                @Override
                public void onResult(String chat, String state, JSONObject param) {
                    infoChatState(chat, state, param);
                }
            });
            put("info_chat_session_change", new InfoChatSessionChange() {
                @Override
                public void onResult(String chat, JSONObject ctx, JSONObject param, JSONObject old) {
                    infoChatSessionChange(chat, ctx, param, old);
                }
            });
            put("info_chat_msgs", new InfoChatMsgs() {
                @Override
                public void onResult(String chat, String type, String ctx, JSONArray msgs, String loop_id) {
                    infoChatMsgs(chat, type, ctx, msgs, loop_id);
                }
            });
            put("info_group_changes", new InfoGroupChanges() {
                @Override
                public void onResult(String chat, JSONObject group, JSONObject creator, JSONObject changes) {
                    infoGroupChanges(chat, group, creator, changes);
                }
            });
            put("info_group_system_msg", new InfoGroupSystemMsg() {
                @Override
                public void onResult(String chat, JSONObject msg) {
                    infoGroupSystemMsg(chat, msg);
                }
            });
            put("info_chat_rpc_result", new InfoChatRpcResult() {
                @Override
                public void onResult(String chat, String session_id, String callback_id, JSONObject msg) {
                    infoChatRpcResult(chat, session_id, callback_id, msg);
                }
            });
            put("on_handlers_error", new OnHandlersError() {
                @Override
                public void onResult(String msg, String tag) {
                    onHandlersError(msg, tag);
                }
            });
        }

        /**
         * These run inside the callbacks' try blocks, so an exception thrown by an implementation
         * is logged and swallowed rather than propagated.
         */
        public abstract void infoChatState(String chat, String state, JSONObject param);
        public abstract void infoChatSessionChange(String chat, JSONObject ctx, JSONObject param, JSONObject old);
        public abstract void infoChatMsgs(String chat, String type, String ctx, JSONArray msgs, String loop_id);
        public abstract void infoGroupChanges(String chat, JSONObject group, JSONObject creator, JSONObject changes);
        public abstract void infoGroupSystemMsg(String chat, JSONObject msg);
        public abstract void infoChatRpcResult(String chat, String session_id, String callback_id, JSONObject msg);
        public abstract void onHandlersError(String msg, String tag);
    }

    /**
     * The template repeated by all seven callback classes below: a final onSuccess that unpacks
     * arguments by index, a final onFail, a final isRetained, and one abstract onResult.
     */
    public static abstract class InfoChatState extends SdkCallback<JSONArray> {
        @Override
        final public void onSuccess(JSONArray args) {
            try {
                // Missing positions do not throw. For example, args ["c1","open"] produce
                // onResult("c1","open",null), because optJSONObject returns null for an absent
                // index. optString returns "" for an absent index and converts non-string values
                // to text.
                onResult(args.optString(0), args.optString(1), args.optJSONObject(2));
            } catch (Exception e) {
                // Only the exception message is logged, without a stack trace, and onFailure is
                // not called on this path.
                Log.w("ChatV2Handlers", "InfoChatState#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        final public void onFail(int code, String message) {
            // The code and message are dropped, so onFailure cannot tell one failure from another.
            onFailure();
        }

        /**
         * Override to react to a failure; the default does nothing.
         */
        public void onFailure() { }

        @Override
        final public boolean isRetained() {
            // Final, so a listener cannot change it; every callback type in this class returns
            // true.
            return true;
        }

        abstract public void onResult(String chat, String state, JSONObject param);
    }

    public static abstract class InfoChatSessionChange extends SdkCallback<JSONArray> {
        @Override
        final public void onSuccess(JSONArray args) {
            try {
                // Unlike InfoChatMsgs, ctx here is read as a JSONObject; any of the three objects
                // is null if its position is missing or is not an object.
                onResult(args.optString(0), args.optJSONObject(1), args.optJSONObject(2), args.optJSONObject(3));
            } catch (Exception e) {
                Log.w("ChatV2Handlers", "InfoChatSessionChange#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        final public void onFail(int code, String message) {
            onFailure();
        }

        public void onFailure() { }

        @Override
        final public boolean isRetained() {
            return true;
        }

        abstract public void onResult(String chat, JSONObject ctx, JSONObject param, JSONObject old);
    }

    public static abstract class InfoChatMsgs extends SdkCallback<JSONArray> {
        @Override
        final public void onSuccess(JSONArray args) {
            try {
                // Here ctx is read as a string. msgs is null when index 3 is absent or not an
                // array, so implementations must handle a null list.
                onResult(args.optString(0), args.optString(1), args.optString(2), args.optJSONArray(3), args.optString(4));
            } catch (Exception e) {
                Log.w("ChatV2Handlers", "InfoChatMsgs#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        final public void onFail(int code, String message) {
            onFailure();
        }

        public void onFailure() { }

        @Override
        final public boolean isRetained() {
            return true;
        }

        abstract public void onResult(String chat, String type, String ctx, JSONArray msgs, String loop_id);
    }

    public static abstract class InfoGroupChanges extends SdkCallback<JSONArray> {
        @Override
        final public void onSuccess(JSONArray args) {
            try {
                // Arguments arrive as the chat id followed by three objects, in the same order as
                // the onResult parameters.
                onResult(args.optString(0), args.optJSONObject(1), args.optJSONObject(2), args.optJSONObject(3));
            } catch (Exception e) {
                Log.w("ChatV2Handlers", "InfoGroupChanges#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        final public void onFail(int code, String message) {
            onFailure();
        }

        public void onFailure() { }

        @Override
        final public boolean isRetained() {
            return true;
        }

        abstract public void onResult(String chat, JSONObject group, JSONObject creator, JSONObject changes);
    }

    public static abstract class InfoGroupSystemMsg extends SdkCallback<JSONArray> {
        @Override
        final public void onSuccess(JSONArray args) {
            try {
                // Only two positions are read; any extra array elements are ignored.
                onResult(args.optString(0), args.optJSONObject(1));
            } catch (Exception e) {
                Log.w("ChatV2Handlers", "InfoGroupSystemMsg#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        final public void onFail(int code, String message) {
            onFailure();
        }

        public void onFailure() { }

        @Override
        final public boolean isRetained() {
            return true;
        }

        abstract public void onResult(String chat, JSONObject msg);
    }

    public static abstract class InfoChatRpcResult extends SdkCallback<JSONArray> {
        @Override
        final public void onSuccess(JSONArray args) {
            try {
                // session_id and callback_id are taken as strings, so a numeric id such as 7
                // arrives as "7".
                onResult(args.optString(0), args.optString(1), args.optString(2), args.optJSONObject(3));
            } catch (Exception e) {
                Log.w("ChatV2Handlers", "InfoChatRpcResult#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        final public void onFail(int code, String message) {
            onFailure();
        }

        public void onFailure() { }

        @Override
        final public boolean isRetained() {
            return true;
        }

        abstract public void onResult(String chat, String session_id, String callback_id, JSONObject msg);
    }

    public static abstract class OnHandlersError extends SdkCallback<JSONArray> {
        @Override
        final public void onSuccess(JSONArray args) {
            try {
                // Error reports arrive through onSuccess like other events; the order is message
                // first, then tag.
                onResult(args.optString(0), args.optString(1));
            } catch (Exception e) {
                Log.w("ChatV2Handlers", "OnHandlersError#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        final public void onFail(int code, String message) {
            onFailure();
        }

        public void onFailure() { }

        @Override
        final public boolean isRetained() {
            return true;
        }

        /**
         * Receives "" for either value when its position is absent.
         */
        abstract public void onResult(String msg, String tag);
    }
}

/*
 * Routes native chat events into one Java listener object. A ChatListener subclass implements one
 * method per event, and its instance initializer fills the map with event-name keys, each mapped
 * to a wrapper from the nested SdkCallback classes. chatInit then hands that map to the handler
 * inherited from Service. Each wrapper's final onSuccess unpacks a positional JSONArray payload
 * with org.json opt accessors, which give defaults instead of throwing on missing elements, and
 * calls its own onResult; the listener's wrapper forwards that to the matching abstract method.
 * Exceptions thrown while decoding or handling are logged with Log.w and not passed on.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends Service, which supplies the handler field used by chatInit; this class keeps no state of
 * its own.
 */
public class ChatHandlers extends Service {

    /**
     * Passes the SDK straight to the Service constructor.
     */
    public ChatHandlers(ISDK sdk) {
        super(sdk);
    }

    /**
     * The listener travels as the last argument after the "chat_init" name. Its contents are the
     * event-name keys and wrappers that the initializer puts in during construction, so the map is
     * already complete when any listener instance reaches this call.
     */
    public void chatInit(ChatListener listener) {
        handler.invoke("native.core.init", "chat_init", listener);
    }

    /**
     * A raw HashMap from event-name strings to SdkCallback wrappers, so subclasses only implement
     * the abstract methods. A later put with an existing key replaces that wrapper, since
     * HashMap.put overwrites. Adding an event takes three edits: an abstract method here, a
     * wrapper class below, and a put in the initializer.
     */
    public static abstract class ChatListener extends HashMap {
        public abstract void onDisconnect();

        /**
         * code is payload element 0, or 0 when that element is missing or not numeric.
         */
        public abstract void onConnectLost(int code);

        /**
         * Reached only when payload element 0 is true, so ok is always true here. obj is element
         * 1, null when missing or not a JSON object.
         */
        public abstract void onLogin(boolean ok, JSONObject obj);

        /**
         * Gets the payload's failure fields, or false and the transport's code and msg when the
         * callback itself fails. So msg may be null or an empty string.
         */
        public abstract void onFailLogin(boolean ok, int code, String msg);

        /**
         * param is payload element 0 read as an array, or null when absent or of another type.
         */
        public abstract void infoChatMsg(JSONArray param);

        public abstract void infoSystemMsg(JSONArray param);

        public abstract void infoSystemChat(JSONArray param);

        /**
         * gid and uid are payload elements 0 and 1; a missing element arrives as an empty string,
         * not null.
         */
        public abstract void infoOffline(String gid, String uid);

        /**
         * param is element 0 as an object, or null when that element is missing or not an object.
         */
        public abstract void infoVoiceChannelUserChange(JSONObject param);

        public abstract void infoGroupInvited(JSONArray param);

        public abstract void infoCreateGroup(JSONObject param);

        public abstract void infoUpdateGroup(JSONObject param);

        /**
         * gid is element 0 and param element 1. The four gid-keyed group methods share this
         * layout.
         */
        public abstract void infoAddInvitedMember(String gid, JSONObject param);

        public abstract void infoAddGroupMember(String gid, JSONObject param);

        public abstract void infoDeleteGroup(String gid, JSONObject param);

        public abstract void infoRemoveGroupMember(String gid, JSONObject param);

        {
            // Runs in every ChatListener constructor before the subclass constructor body, so the
            // wrappers are in place without the subclass touching the map. Each anonymous wrapper
            // only forwards to the enclosing listener's method. Only on_login overrides onFailure,
            // so a transport failure on any other event goes to an empty default and reaches no
            // listener method.
            put("on_disconnect", new OnDisconnect() {
                @Override
                public void onResult() {
                    onDisconnect();
                }
            });
            put("on_connect_lost", new OnConnectLost() {
                @Override
                public void onResult(int code) {
                    onConnectLost(code);
                }
            });
            // The only entry that routes failures: both the payload-failure path and the transport
            // onFail end in onFailure, forwarded here to onFailLogin.
            put("on_login", new OnLogin() {
                @Override
                public void onResult(boolean isSuccess, JSONObject param) {
                    onLogin(isSuccess, param);
                }

                @Override
                public void onFailure(boolean isSuccess, int ec, String msg) {
                    onFailLogin(isSuccess, ec, msg);
                }
            });
            // The wrapper's onSuccess catches anything infoChatMsg throws, so a throwing listener
            // method is only logged under the wrapper's name.
            put("info_chat_msg", new InfoChatMsg() {
                @Override
                public void onResult(JSONArray param) {
                    infoChatMsg(param);
                }
            });
            put("info_system_msg", new InfoSystemMsg() {
                @Override
                public void onResult(JSONArray param) {
                    infoSystemMsg(param);
                }
            });
            put("info_system_chat", new InfoSystemChat() {
                @Override
                public void onResult(JSONArray param) {
                    infoSystemChat(param);
                }
            });
            put("info_offline", new InfoOffline() {
                @Override
                public void onResult(String gid, String uid) {
                    infoOffline(gid, uid);
                }
            });
            put("info_voice_channel_user_change", new InfoVoiceChannelUserChange() {
                @Override
                public void onResult(JSONObject param) {
                    infoVoiceChannelUserChange(param);
                }
            });
            put("info_group_invited", new InfoGroupInvited() {
                @Override
                public void onResult(JSONArray param) {
                    infoGroupInvited(param);
                }
            });
            put("info_create_group", new InfoCreateGroup() {
                @Override
                public void onResult(JSONObject param) {
                    infoCreateGroup(param);
                }
            });
            put("info_update_group", new InfoUpdateGroup() {
                @Override
                public void onResult(JSONObject param) {
                    infoUpdateGroup(param);
                }
            });
            // The four gid-keyed group events all use the payload shape [gid, object], and their
            // wrappers decode it the same way.
            put("info_add_invited_member", new InfoAddInvitedMember() {
                @Override
                public void onResult(String gid, JSONObject param) {
                    infoAddInvitedMember(gid, param);
                }
            });
            put("info_add_group_member", new InfoAddGroupMember() {
                @Override
                public void onResult(String gid, JSONObject param) {
                    infoAddGroupMember(gid, param);
                }
            });
            put("info_delete_group", new InfoDeleteGroup() {
                @Override
                public void onResult(String gid, JSONObject param) {
                    infoDeleteGroup(gid, param);
                }
            });
            put("info_remove_group_member", new InfoRemoveGroupMember() {
                @Override
                public void onResult(String gid, JSONObject param) {
                    infoRemoveGroupMember(gid, param);
                }
            });
        }
    }


    /**
     * The payload is ignored: onResult is called with no arguments whatever ret holds, even an
     * empty array.
     */
    public static abstract class OnDisconnect extends SdkCallback<JSONArray> {
        public abstract void onResult();

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                onResult();
            } catch (Exception e) {
                Log.w("ChatHandlers", "OnDisconnect#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        /**
         * errCode and errMsg are dropped. A subclass learns of a failure only by overriding
         * onFailure, whose default does nothing.
         */
        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        /**
         * Fixed at true and final, as in every wrapper in this file; the ChatV2 request callbacks
         * return false instead.
         */
        @Override
        public final boolean isRetained() {
            return true;
        }

        public void onFailure() {
        }
    }

    /**
     * Reduces the payload to a single int taken from element 0.
     */
    public static abstract class OnConnectLost extends SdkCallback<JSONArray> {
        public abstract void onResult(int code);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                // optInt gives 0 for an empty array and coerces a numeric string, so ["7"] yields
                // 7.
                onResult(ret.optInt(0));
            } catch (Exception e) {
                Log.w("ChatHandlers", "OnConnectLost#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return true;
        }

        public void onFailure() {
        }
    }

    /**
     * Element 0 selects the payload layout: true means [true, object], and anything else is read
     * as [false, code, message].
     */
    public static abstract class OnLogin extends SdkCallback<JSONArray> {
        public abstract void onResult(boolean isSuccess, JSONObject params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                // A missing element reads as false, so an empty array takes the failure path.
                boolean isSuccess = ret.optBoolean(0);
                JSONObject params = ret.optJSONObject(1);
                if (isSuccess) {
                    // do success
                    onResult(isSuccess, params);
                    // This return keeps a successful login from also reaching onFailure below.
                    return;
                }
            } catch (Exception e) {
                Log.w("ChatHandlers", "OnLogin#onSuccess exception found, msg: " + e.getMessage());
            }
            // do failure
            boolean isSuccess = ret.optBoolean(0);
            int ec = ret.optInt(1);
            String msg = ret.optString(2);
            onFailure(isSuccess, ec, msg);
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            // The transport's code and msg are passed on. Handlers must accept a null msg here,
            // where the payload path gives at worst an empty string.
            onFailure(false, errCode, errMsg);
        }

        @Override
        public final boolean isRetained() {
            return true;
        }

        /**
         * The default does nothing; the ChatListener wrapper overrides it to reach onFailLogin.
         */
        public void onFailure(boolean isSuccess, int ec, String msg) {
        }
    }

    /**
     * Passes payload element 0 to onResult as a nested array, or null when that element is missing
     * or not an array.
     */
    public static abstract class InfoChatMsg extends SdkCallback<JSONArray> {
        public abstract void onResult(JSONArray params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                onResult(ret.optJSONArray(0));
            } catch (Exception e) {
                Log.w("ChatHandlers", "InfoChatMsg#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return true;
        }

        public void onFailure() {
        }
    }

    /**
     * Decodes the payload the same way as InfoChatMsg: element 0 as an array or null.
     */
    public static abstract class InfoSystemMsg extends SdkCallback<JSONArray> {
        public abstract void onResult(JSONArray params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                onResult(ret.optJSONArray(0));
            } catch (Exception e) {
                Log.w("ChatHandlers", "InfoSystemMsg#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return true;
        }

        public void onFailure() {
        }
    }

    /**
     * Also takes element 0 as an array, so a payload of [] hands onResult null.
     */
    public static abstract class InfoSystemChat extends SdkCallback<JSONArray> {
        public abstract void onResult(JSONArray params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                onResult(ret.optJSONArray(0));
            } catch (Exception e) {
                Log.w("ChatHandlers", "InfoSystemChat#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return true;
        }

        public void onFailure() {
        }
    }

    /**
     * Reads [gid, uid]. A one-element payload gives uid as an empty string.
     */
    public static abstract class InfoOffline extends SdkCallback<JSONArray> {
        public abstract void onResult(String gid, String uid);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                String gid = ret.optString(0);
                String uid = ret.optString(1);
                onResult(gid, uid);
            } catch (Exception e) {
                Log.w("ChatHandlers", "InfoOffline#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return true;
        }

        public void onFailure() {
        }
    }

    /**
     * Takes element 0 as an object; onResult receives null for [] or when element 0 is an array.
     */
    public static abstract class InfoVoiceChannelUserChange extends SdkCallback<JSONArray> {
        public abstract void onResult(JSONObject params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                onResult(ret.optJSONObject(0));
            } catch (Exception e) {
                Log.w("ChatHandlers", "InfoVoiceChannelUserChange#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return true;
        }

        public void onFailure() {
        }
    }

    /**
     * Element 0 as an array; the other elements of the payload are not read.
     */
    public static abstract class InfoGroupInvited extends SdkCallback<JSONArray> {
        public abstract void onResult(JSONArray params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                onResult(ret.optJSONArray(0));
            } catch (Exception e) {
                Log.w("ChatHandlers", "InfoGroupInvited#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return true;
        }

        public void onFailure() {
        }
    }

    /**
     * Element 0 as an object, or null when missing.
     */
    public static abstract class InfoCreateGroup extends SdkCallback<JSONArray> {
        public abstract void onResult(JSONObject params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                onResult(ret.optJSONObject(0));
            } catch (Exception e) {
                Log.w("ChatHandlers", "InfoCreateGroup#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return true;
        }

        public void onFailure() {
        }
    }

    /**
     * Same object decoding as InfoCreateGroup.
     */
    public static abstract class InfoUpdateGroup extends SdkCallback<JSONArray> {
        public abstract void onResult(JSONObject params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                onResult(ret.optJSONObject(0));
            } catch (Exception e) {
                Log.w("ChatHandlers", "InfoUpdateGroup#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return true;
        }

        public void onFailure() {
        }
    }

    /**
     * Decodes [gid, object]. When an element is missing, gid comes out empty and the object null,
     * so handlers must check both.
     */
    public static abstract class InfoAddInvitedMember extends SdkCallback<JSONArray> {
        public abstract void onResult(String gid, JSONObject params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                String gid = ret.optString(0);
                JSONObject params = ret.optJSONObject(1);
                onResult(gid, params);
            } catch (Exception e) {
                Log.w("ChatHandlers", "InfoAddInvitedMember#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return true;
        }

        public void onFailure() {
        }
    }

    /**
     * Same [gid, object] decoding as InfoAddInvitedMember.
     */
    public static abstract class InfoAddGroupMember extends SdkCallback<JSONArray> {
        public abstract void onResult(String gid, JSONObject params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                String gid = ret.optString(0);
                JSONObject params = ret.optJSONObject(1);
                onResult(gid, params);
            } catch (Exception e) {
                Log.w("ChatHandlers", "InfoAddGroupMember#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return true;
        }

        public void onFailure() {
        }
    }

    /**
     * Same [gid, object] decoding; only the first two elements are read.
     */
    public static abstract class InfoDeleteGroup extends SdkCallback<JSONArray> {
        public abstract void onResult(String gid, JSONObject params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                String gid = ret.optString(0);
                JSONObject params = ret.optJSONObject(1);
                onResult(gid, params);
            } catch (Exception e) {
                Log.w("ChatHandlers", "InfoDeleteGroup#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return true;
        }

        public void onFailure() {
        }
    }

    /**
     * Same [gid, object] decoding as the other gid-keyed wrappers.
     */
    public static abstract class InfoRemoveGroupMember extends SdkCallback<JSONArray> {
        public abstract void onResult(String gid, JSONObject params);

        @Override
        public final void onSuccess(JSONArray ret) {
            try {
                String gid = ret.optString(0);
                JSONObject params = ret.optJSONObject(1);
                onResult(gid, params);
            } catch (Exception e) {
                Log.w("ChatHandlers", "InfoRemoveGroupMember#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        @Override
        public final void onFail(int errCode, String errMsg) {
            onFailure();
        }

        @Override
        public final boolean isRetained() {
            return true;
        }

        public void onFailure() {
        }
    }
}

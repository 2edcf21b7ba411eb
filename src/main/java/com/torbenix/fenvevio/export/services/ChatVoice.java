/*
 * Exposes voice-chat controls as thin wrappers: each public method passes a module name, a method
 * name and its own arguments, in that order, to the inherited handler's invoke, and does no work
 * of its own. Most calls go to the voice module, and the few routed elsewhere carry their own
 * notes. Replies come back as positional JSONArrays into nested SdkCallback subclasses, whose
 * final onSuccess and onFail unpack the array and call the subclass's onResult or onFailure.
 * Per-request callbacks report isRetained false, while the event adapters report true.
 * VoiceListener gathers one adapter per event in a map keyed by event name, and setListener passes
 * that map on whole.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields of its own. Every call goes through the inherited handler, and the constructor
 * only hands the ISDK to Service.
 */
public class ChatVoice extends Service {
	public ChatVoice(ISDK sdk) {
		super(sdk);
	}

	/**
	 * The volume is forwarded as given, with no range check in this class.
	 */
	public void adjustPlayingVolume(int volume) {
		handler.invoke("chat.fenvevio_voice", "adjust_playing_volume", volume);
	}

	public void adjustRecordVolume(int volume) {
		handler.invoke("chat.fenvevio_voice", "adjust_record_volume", volume);
	}

	/**
	 * This call is routed to native.modules.chat, unlike most calls here, which go to
	 * chat.fenvevio_voice.
	 */
	public void asyncGetApplicationVolume(String target, AsyncGetApplicationVolumeCallback callback) {
		// As in every method here that takes a callback, the callback is the last argument, after
		// target.
		handler.invoke("native.modules.chat", "async_get_application_volume", target, callback);
	}

	public void asyncGetState(AsyncGetStateCallback callback) {
		handler.invoke("chat.fenvevio_voice", "async_get_state", callback);
	}

	/**
	 * This call is routed to native.modules.chat, not chat.fenvevio_voice.
	 */
	public void asyncGetVoiceGroupInfo(String groupId, AsyncGetVoiceGroupInfoCallback callback) {
		handler.invoke("native.modules.chat", "async_get_voice_group_info", groupId, callback);
	}

	/**
	 * The flag is forwarded unchanged. No local state records whether local audio is on.
	 */
	public void enableLocalAudio(boolean enable) {
		handler.invoke("chat.fenvevio_voice", "enable_local_audio", enable);
	}

	/**
	 * The interval goes out as is. Zero or negative values are not filtered in this class.
	 */
	public void enableVolumeIndication(int interval) {
		handler.invoke("chat.fenvevio_voice", "enable_volume_indication", interval);
	}

	/**
	 * The channel and options are forwarded unchecked. This class does not track the joined
	 * channel, so leaveChannel must be given the channel name again.
	 */
	public void joinChannel(String channel, JSONObject options) {
		handler.invoke("chat.fenvevio_voice", "join_channel", channel, options);
	}

	public void leaveChannel(String channel) {
		handler.invoke("chat.fenvevio_voice", "leave_channel", channel);
	}

	/**
	 * This call is routed to chat.fenvevio_chat. The member items go through as the given array,
	 * and the reply is read by ManageVoiceChannelStatusCallback.
	 */
	public void manageVoiceChannelStatus(String groupId, JSONObject[] memberStatusItems, ManageVoiceChannelStatusCallback callback) {
		handler.invoke("chat.fenvevio_chat", "manage_voice_channel_status", groupId, memberStatusItems, callback);
	}

	/**
	 * Unlike muteRemote and muteRemoteAll, this takes a callback, which reads a success flag from
	 * the reply.
	 */
	public void muteLocal(boolean is_mute, MuteLocalCallback callback) {
		handler.invoke("chat.fenvevio_voice", "mute_local", is_mute, callback);
	}

	public void muteRemote(String uid, boolean is_mute) {
		handler.invoke("chat.fenvevio_voice", "mute_remote", uid, is_mute);
	}

	public void muteRemoteAll(boolean is_mute) {
		handler.invoke("chat.fenvevio_voice", "mute_remote_all", is_mute);
	}

	public void removeListener() {
		// Sends no arguments. This class keeps no reference to the map given to setListener, so
		// nothing is cleared locally.
		handler.invoke("chat.fenvevio_voice", "remove_listener");
	}

	public void report(String channel, String uid, String target_uid, String reason, JSONObject details, VoiceReportCallback callback) {
		// The reply is read by VoiceReportCallback as [success, code, message]. The uid,
		// target_uid and reason strings plus details go out in this order.
		handler.invoke("chat.fenvevio_voice", "report", channel, uid, target_uid, reason, details, callback);
	}

	public void setAutoLeaveChannel(boolean enable) {
		handler.invoke("chat.fenvevio_voice", "set_auto_leave_channel", enable);
	}

	/**
	*  Set the listener provided by parameters for Voice service.
	*/
	public void setListener(VoiceListener listener) {
		// The listener is itself a HashMap of event name to adapter, filled by its constructor. It
		// is handed over as one argument, with no callback.
		handler.invoke("chat.fenvevio_voice", "set_listener", listener);
	}

	/**
	*  Set advanced parameters of voice.
	*
	*  @param parameters An available list of key-value dict.
	*/
	public void setParameters(JSONObject parameters) {
		handler.invoke("chat.fenvevio_voice", "set_parameters", parameters);
	}

	public void setProfileScenario(int profile, int scenario) {
		// The two ints go out in the order profile, scenario. Swapping them would not be caught
		// here.
		handler.invoke("chat.fenvevio_voice", "set_profile_scenario", profile, scenario);
	}

	/**
	 * This call is routed to chat.fenvevio_chat, not chat.fenvevio_voice.
	 */
	public void setVoiceChannelMode(String groupId, String mode, SetVoiceChannelModeCallback callback) {
		// The reply is decoded by SetVoiceChannelModeCallback the same way as the other
		// success-flag callbacks.
		handler.invoke("chat.fenvevio_chat", "set_voice_channel_mode", groupId, mode, callback);
	}

	/**
	 * Reads a reply shaped [success, code, message]. For example, [true] leads to onResult(true),
	 * and [false, 7, "msg"] leads to onFailure(false, 7, "msg").
	 */
	public static abstract class VoiceReportCallback extends SdkCallback<JSONArray> {
	    public abstract void onResult(boolean success);

	    /**
	     * Empty by default, so a failure is dropped silently unless a subclass overrides this.
	     */
	    public void onFailure(boolean success, int num, String err_msg) {

	    }

	    /**
	     * A transport failure reaches onFailure as false with the transport's code and message.
	     */
	    @Override
	    public final void onFail(int code, String message) {
	    	onFailure(false, code, message);
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        // Only a first element that is boolean true counts as success. A missing, false or
	        // non-boolean value falls through to onFailure. If onResult throws, the exception is
	        // only logged.
	        try {
	            boolean success = res.optBoolean(0);
	            if (success) {
	                onResult(success);
	                return;
	            }
	        } catch (Exception e) {
	            Log.w("ChatVoice", "VoiceReportCallback#onSuccess exception found, msg: " + e.getMessage());
	            return;
	        }

	        // An empty array ends here as onFailure(false, 0, "") through the opt getters'
	        // defaults. This call sits outside the try, so an exception thrown by an overriding
	        // onFailure is not caught here.
	        onFailure(res.optBoolean(0), res.optInt(1), res.optString(2));
	    }

	    @Override
	    public final boolean isRetained() {
	    	// Returns false, unlike the event adapters further down, which return true.
	    	return false;
	    }
	}
	/**
	 * Decodes [success, code, message] exactly like VoiceReportCallback. Only a boolean true in
	 * slot 0 reaches onResult.
	 */
	public static abstract class SetVoiceChannelModeCallback extends SdkCallback<JSONArray> {
	    public abstract void onResult(boolean success);

	    public void onFailure(boolean success, int num, String err_msg) {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	    	onFailure(false, code, message);
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        // If onResult throws, the exception is logged and onFailure is not called. A null res
	        // also lands in this catch.
	        try {
	            boolean success = res.optBoolean(0);
	            if (success) {
	                onResult(success);
	                return;
	            }
	        } catch (Exception e) {
	            Log.w("ChatVoice", "SetVoiceChannelModeCallback#onSuccess exception found, msg: " + e.getMessage());
	            return;
	        }

	        // A reply of [false] gives onFailure(false, 0, ""), because slots 1 and 2 are missing.
	        onFailure(res.optBoolean(0), res.optInt(1), res.optString(2));
	    }

	    @Override
	    public final boolean isRetained() {
	    	return false;
	    }
	}
	/**
	 * Decodes a volume event [levels, lastMax]. optJSONArray gives null when slot 0 is missing or
	 * not an array, so onResult may receive null.
	 */
	public static abstract class OnVolumeIndication extends SdkCallback<JSONArray> {
	    public abstract void onResult(JSONArray array, int last_max_volume);

	    public void onFailure() {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	        // The transport's code and message are dropped, because onFailure takes no arguments.
	        onFailure();
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        // No success flag is checked: any reply, even an empty one, reaches onResult. For
	        // example, [] yields onResult(null, 0).
	        try {
	            onResult(res.optJSONArray(0), res.optInt(1));
	            return;
	        } catch (Exception e) {
	            Log.w("ChatVoice", "OnVolumeIndication#onSuccess exception found, msg: " + e.getMessage());
	        }
	    }

	    @Override
	    public final boolean isRetained() {
	    	// Returns true, as every event adapter in this file does, in contrast to the
	    	// per-request callbacks.
	    	return true;
	    }
	}
	/**
	 * Decodes [uid, mute]. For example, ["u1", true] calls onResult("u1", true), and a missing
	 * slot 1 reads as false.
	 */
	public static abstract class OnUserMuted extends SdkCallback<JSONArray> {
	    public abstract void onResult(String uid, boolean mute);

	    public void onFailure() {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	        onFailure();
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        try {
	            // An exception from onResult is caught and logged, not passed on to the handler.
	            onResult(res.optString(0), res.optBoolean(1));
	            return;
	        } catch (Exception e) {
	            Log.w("ChatVoice", "OnUserMuted#onSuccess exception found, msg: " + e.getMessage());
	        }
	    }

	    @Override
	    public final boolean isRetained() {
	    	return true;
	    }
	}
	/**
	 * Decodes [uid, reason]. A missing reason reads as 0, which cannot be told apart from a real
	 * 0.
	 */
	public static abstract class OnUserLeave extends SdkCallback<JSONArray> {
	    public abstract void onResult(String uid, int reason);

	    public void onFailure() {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	        onFailure();
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        try {
	            onResult(res.optString(0), res.optInt(1));
	            return;
	        } catch (Exception e) {
	            Log.w("ChatVoice", "OnUserLeave#onSuccess exception found, msg: " + e.getMessage());
	        }
	    }

	    @Override
	    public final boolean isRetained() {
	    	return true;
	    }
	}
	/**
	 * Only slot 0 is read; any further elements in the reply are ignored.
	 */
	public static abstract class OnUserJoined extends SdkCallback<JSONArray> {
	    public abstract void onResult(String uid);

	    public void onFailure() {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	        onFailure();
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        try {
	            onResult(res.optString(0));
	            return;
	        } catch (Exception e) {
	            Log.w("ChatVoice", "OnUserJoined#onSuccess exception found, msg: " + e.getMessage());
	        }
	    }

	    @Override
	    public final boolean isRetained() {
	    	return true;
	    }
	}
	/**
	 * Decodes [channel, uid], with a missing slot read as an empty string.
	 */
	public static abstract class OnRejoinChannelSucc extends SdkCallback<JSONArray> {
	    public abstract void onResult(String channel, String uid);

	    public void onFailure() {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	        onFailure();
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        try {
	            onResult(res.optString(0), res.optString(1));
	            return;
	        } catch (Exception e) {
	            Log.w("ChatVoice", "OnRejoinChannelSucc#onSuccess exception found, msg: " + e.getMessage());
	        }
	    }

	    @Override
	    public final boolean isRetained() {
	    	return true;
	    }
	}
	/**
	 * Passes slot 0 as the single string argument of onResult.
	 */
	public static abstract class OnLeaveChannelSucc extends SdkCallback<JSONArray> {
	    public abstract void onResult(String channel);

	    public void onFailure() {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	        onFailure();
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        try {
	            onResult(res.optString(0));
	            return;
	        } catch (Exception e) {
	            Log.w("ChatVoice", "OnLeaveChannelSucc#onSuccess exception found, msg: " + e.getMessage());
	        }
	    }

	    @Override
	    public final boolean isRetained() {
	    	return true;
	    }
	}
	/**
	 * A leave failure arrives through onSuccess as [errno, err_msg] and goes to onResult.
	 * onFailure covers only a failure of the event delivery itself.
	 */
	public static abstract class OnLeaveChannelFail extends SdkCallback<JSONArray> {
	    public abstract void onResult(int errno, String err_msg);

	    public void onFailure() {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	        onFailure();
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        try {
	            // For example, [5, "msg"] calls onResult(5, "msg"), and [] calls onResult(0, "").
	            onResult(res.optInt(0), res.optString(1));
	            return;
	        } catch (Exception e) {
	            Log.w("ChatVoice", "OnLeaveChannelFail#onSuccess exception found, msg: " + e.getMessage());
	        }
	    }

	    @Override
	    public final boolean isRetained() {
	    	return true;
	    }
	}
	/**
	 * Same [channel, uid] decoding as OnRejoinChannelSucc.
	 */
	public static abstract class OnJoinChannelSucc extends SdkCallback<JSONArray> {
	    public abstract void onResult(String channel, String uid);

	    public void onFailure() {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	        onFailure();
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        try {
	            onResult(res.optString(0), res.optString(1));
	            return;
	        } catch (Exception e) {
	            Log.w("ChatVoice", "OnJoinChannelSucc#onSuccess exception found, msg: " + e.getMessage());
	        }
	    }

	    @Override
	    public final boolean isRetained() {
	    	return true;
	    }
	}
	/**
	 * A join failure also arrives through onSuccess as [errno, err_msg]. onFailure fires only when
	 * the delivery itself fails.
	 */
	public static abstract class OnJoinChannelFail extends SdkCallback<JSONArray> {
	    public abstract void onResult(int errno, String err_msg);

	    public void onFailure() {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	        onFailure();
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        try {
	            onResult(res.optInt(0), res.optString(1));
	            return;
	        } catch (Exception e) {
	            Log.w("ChatVoice", "OnJoinChannelFail#onSuccess exception found, msg: " + e.getMessage());
	        }
	    }

	    @Override
	    public final boolean isRetained() {
	    	return true;
	    }
	}
	/**
	 * Decodes [errno, err_msg] like the join and leave failure events.
	 */
	public static abstract class OnError extends SdkCallback<JSONArray> {
	    public abstract void onResult(int errno, String err_msg);

	    public void onFailure() {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	        onFailure();
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        try {
	            onResult(res.optInt(0), res.optString(1));
	            return;
	        } catch (Exception e) {
	            Log.w("ChatVoice", "OnError#onSuccess exception found, msg: " + e.getMessage());
	        }
	    }

	    @Override
	    public final boolean isRetained() {
	    	return true;
	    }
	}
	/**
	 * The payload is not read at all, so onResult runs for any reply, including a null res.
	 */
	public static abstract class OnConnectionLost extends SdkCallback<JSONArray> {
	    public abstract void onResult();

	    public void onFailure() {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	        onFailure();
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        try {
	            onResult();
	            return;
	        } catch (Exception e) {
	            Log.w("ChatVoice", "OnConnectionLost#onSuccess exception found, msg: " + e.getMessage());
	        }
	    }

	    @Override
	    public final boolean isRetained() {
	    	return true;
	    }
	}
	/**
	 * Carries no payload; onResult runs on every delivery.
	 */
	public static abstract class OnConnectionInterrupt extends SdkCallback<JSONArray> {
	    public abstract void onResult();

	    public void onFailure() {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	        onFailure();
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        try {
	            onResult();
	            return;
	        } catch (Exception e) {
	            Log.w("ChatVoice", "OnConnectionInterrupt#onSuccess exception found, msg: " + e.getMessage());
	        }
	    }

	    @Override
	    public final boolean isRetained() {
	    	return true;
	    }
	}
	/**
	 * Carries no payload; any reply triggers onResult.
	 */
	public static abstract class OnConnectionBanned extends SdkCallback<JSONArray> {
	    public abstract void onResult();

	    public void onFailure() {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	        onFailure();
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        try {
	            onResult();
	            return;
	        } catch (Exception e) {
	            Log.w("ChatVoice", "OnConnectionBanned#onSuccess exception found, msg: " + e.getMessage());
	        }
	    }

	    @Override
	    public final boolean isRetained() {
	    	return true;
	    }
	}
	/**
	 * Decodes [success, code, message] like VoiceReportCallback. A reply of [false, 3, "msg"]
	 * leads to onFailure(false, 3, "msg").
	 */
	public static abstract class MuteLocalCallback extends SdkCallback<JSONArray> {
	    public abstract void onResult(boolean success);

	    public void onFailure(boolean success, int num, String err_msg) {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	    	onFailure(false, code, message);
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        // An exception from onResult is logged and ends the call, skipping onFailure.
	        try {
	            boolean success = res.optBoolean(0);
	            if (success) {
	                onResult(success);
	                return;
	            }
	        } catch (Exception e) {
	            Log.w("ChatVoice", "MuteLocalCallback#onSuccess exception found, msg: " + e.getMessage());
	            return;
	        }

	        onFailure(res.optBoolean(0), res.optInt(1), res.optString(2));
	    }

	    @Override
	    public final boolean isRetained() {
	    	return false;
	    }
	}
	/**
	 * Same success-flag decoding. A transport failure reaches onFailure as false with the
	 * transport's code and message.
	 */
	public static abstract class ManageVoiceChannelStatusCallback extends SdkCallback<JSONArray> {
	    public abstract void onResult(boolean success);

	    public void onFailure(boolean success, int num, String err_msg) {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	    	onFailure(false, code, message);
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        // A reply of [true] gives onResult(true). An empty reply gives onFailure(false, 0,
	        // "").
	        try {
	            boolean success = res.optBoolean(0);
	            if (success) {
	                onResult(success);
	                return;
	            }
	        } catch (Exception e) {
	            Log.w("ChatVoice", "ManageVoiceChannelStatusCallback#onSuccess exception found, msg: " + e.getMessage());
	            return;
	        }

	        onFailure(res.optBoolean(0), res.optInt(1), res.optString(2));
	    }

	    @Override
	    public final boolean isRetained() {
	    	return false;
	    }
	}
	/**
	 * Reads slot 0 as a JSONObject. optJSONObject gives null when the slot is missing or not an
	 * object, so onResult can receive null.
	 */
	public static abstract class AsyncGetVoiceGroupInfoCallback extends SdkCallback<JSONArray> {
	    public abstract void onResult(JSONObject chnl);

	    public void onFailure() {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	        // Transport failures lose their code and message here.
	        onFailure();
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        try {
	            onResult(res.optJSONObject(0));
	            return;
	        } catch (Exception e) {
	            Log.w("ChatVoice", "AsyncGetVoiceGroupInfoCallback#onSuccess exception found, msg: " + e.getMessage());
	        }
	    }

	    @Override
	    public final boolean isRetained() {
	    	return false;
	    }
	}
	/**
	 * Reads slot 0 as a string. A missing slot gives an empty string, not null.
	 */
	public static abstract class AsyncGetStateCallback extends SdkCallback<JSONArray> {
	    public abstract void onResult(String state);

	    public void onFailure() {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	        onFailure();
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        try {
	            onResult(res.optString(0));
	            return;
	        } catch (Exception e) {
	            Log.w("ChatVoice", "AsyncGetStateCallback#onSuccess exception found, msg: " + e.getMessage());
	        }
	    }

	    @Override
	    public final boolean isRetained() {
	    	return false;
	    }
	}
	/**
	 * Reads slot 0 as an int. A missing or unparsable value becomes 0, the same as a real volume
	 * of zero.
	 */
	public static abstract class AsyncGetApplicationVolumeCallback extends SdkCallback<JSONArray> {
	    public abstract void onResult(int volume);

	    public void onFailure() {

	    }

	    @Override
	    public final void onFail(int code, String message) {
	        onFailure();
	    }

	    @Override
	    public final void onSuccess(JSONArray res) {
	        try {
	            onResult(res.optInt(0));
	            return;
	        } catch (Exception e) {
	            Log.w("ChatVoice", "AsyncGetApplicationVolumeCallback#onSuccess exception found, msg: " + e.getMessage());
	        }
	    }

	    @Override
	    public final boolean isRetained() {
	    	// Returns false, like every per-request callback here.
	    	return false;
	    }
	}
	/**
	 * A raw HashMap whose entries are the event adapters. A subclass supplies the 13 abstract
	 * handlers, and the constructor maps 13 event names to adapters that call them.
	 */
	public static abstract class VoiceListener extends HashMap {
		public abstract void onUserJoined(String uid);
		public abstract void onUserLeave(String uid, int service_type);
		public abstract void onUserMuted(String uid, boolean is_mute);
		public abstract void onJoinChannelSucc(String channel, String uid);
		public abstract void onJoinChannelFail(int err_type, String err_msg);
		public abstract void onRejoinChannelSucc(String channel, String uid);
		public abstract void onLeaveChannelSucc(String options);
		public abstract void onLeaveChannelFail(int type, String err_msg);
		public abstract void onConnectionInterrupt();
		public abstract void onConnectionBanned();
		public abstract void onConnectionLost();
		public abstract void onError(int err_type, String err_msg);
		public abstract void onVolumeIndication(JSONArray array, int max_volume);

		/**
		 * Each anonymous adapter reaches its listener through VoiceListener.this, so the map and
		 * the handlers are one object. Putting another value under one of these keys later would
		 * replace that event's adapter.
		 */
		public VoiceListener() {
			put("on_user_joined", new OnUserJoined() {
				@Override
				public void onResult(String uid) {
					VoiceListener.this.onUserJoined(uid);
				}
			});
			put("on_user_leave", new OnUserLeave() {
				@Override
				public void onResult(String uid, int service_type) {
					// The adapter's second int, decoded from slot 1 of the reply, is handed on as
					// service_type.
					VoiceListener.this.onUserLeave(uid, service_type);
				}
			});
			put("on_user_muted", new OnUserMuted() {
				@Override
				public void onResult(String uid, boolean is_mute) {
					VoiceListener.this.onUserMuted(uid, is_mute);
				}
			});
			put("on_join_channel_succ", new OnJoinChannelSucc() {
				@Override
				public void onResult(String channel, String uid) {
					VoiceListener.this.onJoinChannelSucc(channel, uid);
				}
			});
			put("on_join_channel_fail", new OnJoinChannelFail() {
				@Override
				public void onResult(int err_type, String err_msg) {
					VoiceListener.this.onJoinChannelFail(err_type, err_msg);
				}
			});
			put("on_rejoin_channel_succ", new OnRejoinChannelSucc() {
				@Override
				public void onResult(String channel, String uid) {
					VoiceListener.this.onRejoinChannelSucc(channel, uid);
				}
			});
			put("on_leave_channel_succ", new OnLeaveChannelSucc() {
				@Override
				public void onResult(String options) {
					// The string decoded from slot 0 of the reply reaches onLeaveChannelSucc under
					// the name options.
					VoiceListener.this.onLeaveChannelSucc(options);
				}
			});
			put("on_leave_channel_fail", new OnLeaveChannelFail() {
				@Override
				public void onResult(int type, String err_msg) {
					// Slot 0 as an int and slot 1 as a string arrive here as type and err_msg.
					VoiceListener.this.onLeaveChannelFail(type, err_msg);
				}
			});
			put("on_connection_interrupt", new OnConnectionInterrupt() {
				@Override
				public void onResult() {
					VoiceListener.this.onConnectionInterrupt();
				}
			});
			put("on_connection_banned", new OnConnectionBanned() {
				@Override
				public void onResult() {
					VoiceListener.this.onConnectionBanned();
				}
			});
			put("on_connection_lost", new OnConnectionLost() {
				@Override
				public void onResult() {
					VoiceListener.this.onConnectionLost();
				}
			});
			put("on_error", new OnError() {
				@Override
				public void onResult(int err_type, String err_msg) {
					VoiceListener.this.onError(err_type, err_msg);
				}
			});
			put("on_volume_indication", new OnVolumeIndication() {
				@Override
				public void onResult(JSONArray chnl, int vol) {
					// chnl is the decoded levels array and may be null; vol is the max volume, or
					// 0 when it is missing.
					VoiceListener.this.onVolumeIndication(chnl, vol);
				}
			});
		}
	}
}

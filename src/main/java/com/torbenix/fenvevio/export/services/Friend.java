/*
 * Wraps friend requests so Java callers can reach a script-side module. Each public method hands a
 * function name and its arguments to the inherited handler, and a paired nested callback class
 * decodes the JSONArray reply by position. Index 0 is the success flag. On success, index 1 holds
 * the payload. On failure, indexes 1 and 2 are read as a code and a message. Transport-level
 * failures come in through onFail and reach the same onFailure hook. Every callback here returns
 * false from isRetained.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each method forwards to the friend.fenvevio_friend module through handler.invoke. It passes the
 * function name, then the arguments in the order given, with the callback last.
 */
public class Friend extends Service {

	/**
	 * handler is not declared in this class, so every invoke below relies on what Service sets up
	 * from instance.
	 */
	public Friend(ISDK instance) {
		super(instance);
	}

	/**
	 * The reply goes to cb rather than being returned; channel and data are passed through
	 * unchanged.
	 */
	public void getFriendIdListV2(String channel, JSONObject data, GetFriendIdListV2Callback cb) {
		handler.invoke("friend.fenvevio_friend", "get_friend_id_list_v2", channel, data, cb);
	}
	/**
	 * Subclasses implement onResult and may override onFailure, whose default does nothing.
	 * onSuccess, onFail and isRetained are final, so the decoding below cannot be replaced.
	 */
	public static abstract class GetFriendIdListV2Callback extends SdkCallback<JSONArray> {
		public abstract void onResult(boolean success, JSONArray friendIdList);
		public void onFailure(boolean success, int code, String msg){}
		@Override
		public final void onSuccess(JSONArray result) {
			try {
				// optBoolean yields false when index 0 is missing or not a boolean, so an empty
				// reply is treated as a failure.
				boolean success = result.optBoolean(0);
				// optJSONArray returns null when index 1 is not an array, so onResult can receive
				// a null list even when the flag is true.
				JSONArray friendIdList = result.optJSONArray(1);
				// A false flag skips onResult and falls through to the failure path below.
				if(success) {
					onResult(success, friendIdList);
					return;
				}
			} catch (Exception e) {
				Log.w("Friend", "GetFriendIdListV2Callback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			// Only reached on a false flag. Index 1 is now read as an int code, with optInt giving
			// 0 if it is missing, and index 2 as the message.
			onFailure(result.optBoolean(0), result.optInt(1), result.optString(2));
		}
		/**
		 * The code and msg given here are passed on to onFailure with false.
		 */
		@Override
		public final void onFail(int code, String msg){
			onFailure(false, code, msg);
		}

		/**
		 * Being final, this value cannot be changed by subclasses.
		 */
		@Override
		public final boolean isRetained() {
			return false;
		}
	}


	/**
	 * external_ids is forwarded as a single JSONArray argument, not spread into separate
	 * arguments.
	 */
	public void getFriendInfoListV2(JSONArray external_ids, GetFriendInfoListV2Callback cb) {
		handler.invoke("friend.fenvevio_friend", "get_friend_info_list_v2", external_ids, cb);
	}
	/**
	 * Uses the same reply layout and flow as GetFriendIdListV2Callback, with index 1 delivered as
	 * friendInfoList.
	 */
	public static abstract class GetFriendInfoListV2Callback extends SdkCallback<JSONArray> {
		public abstract void onResult(boolean success, JSONArray friendInfoList);
		public void onFailure(boolean success, int code, String msg){}
		@Override
		public final void onSuccess(JSONArray result) {
			try {
				boolean success = result.optBoolean(0);
				JSONArray friendInfoList = result.optJSONArray(1);
				if(success) {
					onResult(success, friendInfoList);
					return;
				}
			} catch (Exception e) {
				Log.w("Friend", "GetFriendInfoListV2Callback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			onFailure(result.optBoolean(0), result.optInt(1), result.optString(2));
		}
		@Override
		public final void onFail(int code, String msg){
			onFailure(false, code, msg);
		}

		@Override
		public final boolean isRetained() {
			return false;
		}
	}


	/**
	 * Takes only a channel. The reply is decoded below like the other list requests.
	 */
	public void getChannelFriends(String channel, GetChannelFriendsCallback cb) {
		handler.invoke("friend.fenvevio_friend", "get_channel_friends", channel, cb);
	}
	/**
	 * On success, index 1 is passed as friendIdList, and it may be null if that element is not an
	 * array.
	 */
	public static abstract class GetChannelFriendsCallback extends SdkCallback<JSONArray> {
		public abstract void onResult(boolean success, JSONArray friendIdList);
		public void onFailure(boolean success, int code, String msg){}
		@Override
		public final void onSuccess(JSONArray result) {
			try {
				boolean success = result.optBoolean(0);
				JSONArray friendIdList = result.optJSONArray(1);
				if(success) {
					onResult(success, friendIdList);
					return;
				}
			} catch (Exception e) {
				Log.w("Friend", "GetChannelFriendsCallback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			onFailure(result.optBoolean(0), result.optInt(1), result.optString(2));
		}
		@Override
		public final void onFail(int code, String msg){
			onFailure(false, code, msg);
		}

		@Override
		public final boolean isRetained() {
			return false;
		}
	}


	/**
	 * Arguments go in this order: userData, channel, ext_data.
	 */
	public void delFriendV2(String userData, String channel, JSONObject ext_data, DelFriendV2Callback cb) {
		handler.invoke("friend.fenvevio_friend", "del_friend_v2", userData, channel, ext_data, cb);
	}
	/**
	 * Success carries no payload. onResult receives only the flag, and anything at index 1 is
	 * ignored unless the flag is false.
	 */
	public static abstract class DelFriendV2Callback extends SdkCallback<JSONArray> {
		public abstract void onResult(boolean success);
		public void onFailure(boolean success, int code, String msg){}
		@Override
		public final void onSuccess(JSONArray result) {
			try {
				boolean success = result.optBoolean(0);
				if(success) {
					onResult(success);
					return;
				}
			} catch (Exception e) {
				Log.w("Friend", "DelFriendV2Callback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			// With a false flag, [false, 5, "denied"] becomes onFailure(false, 5, "denied").
			onFailure(result.optBoolean(0), result.optInt(1), result.optString(2));
		}
		@Override
		public final void onFail(int code, String msg){
			onFailure(false, code, msg);
		}

		@Override
		public final boolean isRetained() {
			return false;
		}
	}


	/**
	 * platform is passed first, ahead of userData, channel and ext_data.
	 */
	public void addFriendApplyV2(String platform, String userData, String channel, JSONObject ext_data, AddFriendApplyV2Callback cb) {
		handler.invoke("friend.fenvevio_friend", "add_friend_apply_v2", platform, userData, channel, ext_data, cb);
	}
	/**
	 * Like DelFriendV2Callback, only the flag reaches onResult.
	 */
	public static abstract class AddFriendApplyV2Callback extends SdkCallback<JSONArray> {
		public abstract void onResult(boolean success);
		public void onFailure(boolean success, int code, String msg){}
		@Override
		public final void onSuccess(JSONArray result) {
			try {
				boolean success = result.optBoolean(0);
				if(success) {
					onResult(success);
					return;
				}
			} catch (Exception e) {
				Log.w("Friend", "AddFriendApplyV2Callback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			onFailure(result.optBoolean(0), result.optInt(1), result.optString(2));
		}
		@Override
		public final void onFail(int code, String msg){
			onFailure(false, code, msg);
		}

		@Override
		public final boolean isRetained() {
			return false;
		}
	}


	/**
	 * external_ids is passed as-is; the list result comes back through
	 * GetFriendToApplyListCallback.
	 */
	public void getFriendToApplyList(JSONArray external_ids, GetFriendToApplyListCallback cb) {
		handler.invoke("friend.fenvevio_friend", "get_friend_to_apply_list", external_ids, cb);
	}
	/**
	 * Index 1 is delivered as friendToApplyUserList, or null when it is not an array.
	 */
	public static abstract class GetFriendToApplyListCallback extends SdkCallback<JSONArray> {
		public abstract void onResult(boolean success, JSONArray friendToApplyUserList);
		public void onFailure(boolean success, int code, String msg){}
		@Override
		public final void onSuccess(JSONArray result) {
			try {
				boolean success = result.optBoolean(0);
				JSONArray friendToApplyUserList = result.optJSONArray(1);
				if(success) {
					onResult(success, friendToApplyUserList);
					return;
				}
			} catch (Exception e) {
				Log.w("Friend", "GetFriendToApplyListCallback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			onFailure(result.optBoolean(0), result.optInt(1), result.optString(2));
		}
		@Override
		public final void onFail(int code, String msg){
			onFailure(false, code, msg);
		}

		@Override
		public final boolean isRetained() {
			return false;
		}
	}


	/**
	 * This mirrors getFriendToApplyList in argument shape but calls a different function.
	 */
	public void getFriendApplyList(JSONArray external_ids, GetFriendApplyListCallback cb) {
		handler.invoke("friend.fenvevio_friend", "get_friend_apply_list", external_ids, cb);
	}
	/**
	 * Index 1 is delivered as friendApplyInfoList, with the same null case when it is not an
	 * array.
	 */
	public static abstract class GetFriendApplyListCallback extends SdkCallback<JSONArray> {
		public abstract void onResult(boolean success, JSONArray friendApplyInfoList);
		public void onFailure(boolean success, int code, String msg){}
		@Override
		public final void onSuccess(JSONArray result) {
			try {
				boolean success = result.optBoolean(0);
				JSONArray friendApplyInfoList = result.optJSONArray(1);
				if(success) {
					onResult(success, friendApplyInfoList);
					return;
				}
			} catch (Exception e) {
				Log.w("Friend", "GetFriendApplyListCallback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			onFailure(result.optBoolean(0), result.optInt(1), result.optString(2));
		}
		@Override
		public final void onFail(int code, String msg){
			onFailure(false, code, msg);
		}

		@Override
		public final boolean isRetained() {
			return false;
		}
	}


	/**
	 * Accepts several entries at once; channel and ext_data follow the id array.
	 */
	public void acceptFriendApplyBatchV2(JSONArray external_ids, String channel, JSONObject ext_data, AcceptFriendApplyBatchV2Callback cb) {
		handler.invoke("friend.fenvevio_friend", "accept_friend_apply_batch_v2", external_ids, channel, ext_data, cb);
	}
	/**
	 * Unlike the other list callbacks, the payload is an object. optJSONObject(1) gives null when
	 * index 1 is not an object.
	 */
	public static abstract class AcceptFriendApplyBatchV2Callback extends SdkCallback<JSONArray> {
		public abstract void onResult(boolean success, JSONObject extData);
		public void onFailure(boolean success, int code, String msg){}
		@Override
		public final void onSuccess(JSONArray result) {
			try {
				boolean success = result.optBoolean(0);
				JSONObject extData = result.optJSONObject(1);
				if(success) {
					onResult(success, extData);
					return;
				}
			} catch (Exception e) {
				Log.w("Friend", "AcceptFriendApplyBatchV2Callback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			onFailure(result.optBoolean(0), result.optInt(1), result.optString(2));
		}
		@Override
		public final void onFail(int code, String msg){
			onFailure(false, code, msg);
		}

		@Override
		public final boolean isRetained() {
			return false;
		}
	}


	/**
	 * Has the same argument shape as acceptFriendApplyBatchV2 but calls the refuse function.
	 */
	public void refuseFriendApplyBatchV2(JSONArray external_ids, String channel, JSONObject ext_data, RefuseFriendApplyBatchV2Callback cb) {
		handler.invoke("friend.fenvevio_friend", "refuse_friend_apply_batch_v2", external_ids, channel, ext_data, cb);
	}
	/**
	 * Success carries only the flag, so no payload is read from index 1.
	 */
	public static abstract class RefuseFriendApplyBatchV2Callback extends SdkCallback<JSONArray> {
		public abstract void onResult(boolean success);
		public void onFailure(boolean success, int code, String msg){}
		@Override
		public final void onSuccess(JSONArray result) {
			try {
				boolean success = result.optBoolean(0);
				if(success) {
					onResult(success);
					return;
				}
			} catch (Exception e) {
				Log.w("Friend", "RefuseFriendApplyBatchV2Callback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			onFailure(result.optBoolean(0), result.optInt(1), result.optString(2));
		}
		@Override
		public final void onFail(int code, String msg){
			onFailure(false, code, msg);
		}

		@Override
		public final boolean isRetained() {
			return false;
		}
	}


}

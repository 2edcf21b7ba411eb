/*
 * Registers handlers for friend events pushed from the script side. friendInit passes a
 * FriendListener to native.core.init under friend_init. FriendListener is a map that fills itself
 * with five callback adapters keyed by event name. Each adapter unwraps element 0 of the incoming
 * JSONArray and forwards it to one abstract listener method. The adapters return true from
 * isRetained, and their failure hook receives no code or message.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendHandlers extends Service {

	public FriendHandlers(ISDK instance) {
		super(instance);
	}

	/**
	 * listener itself is the argument, so the map's keys and values are what the module receives.
	 */
	public void friendInit(FriendListener listener) {
		handler.invoke("native.core.init", "friend_init", listener);
	}
	/**
	 * A raw HashMap whose instance initializer runs during construction. Every listener object
	 * therefore holds all five entries before it is handed to friendInit, and callers only
	 * implement the five abstract methods.
	 */
	public static abstract class FriendListener extends HashMap {
		{
			// Each key maps to an adapter that calls back into this listener. An add event with
			// [[1, 2]] therefore ends in infoFriendAdd([1, 2]).
			put("info_friend_add", new InfoFriendAdd() {
				@Override
				public void onResult(JSONArray data) {
					infoFriendAdd(data);
				}
			});
			put("info_friend_del", new InfoFriendDel() {
				@Override
				public void onResult(JSONArray data) {
					infoFriendDel(data);
				}
			});
			put("info_friend_apply", new InfoFriendApply() {
				@Override
				public void onResult(JSONArray data) {
					infoFriendApply(data);
				}
			});
			// This event carries an object rather than an array, so it uses the JSONObject-based
			// adapter.
			put("info_friend_apply_refuse", new InfoFriendApplyRefuse() {
				@Override
				public void onResult(JSONObject data) {
					infoFriendApplyRefuse(data);
				}
			});
			put("info_friend_info_change", new InfoFriendInfoChange() {
				@Override
				public void onResult(JSONArray data) {
					infoFriendInfoChange(data);
				}
			});
		}

		public abstract void infoFriendAdd(JSONArray data);
		public abstract void infoFriendDel(JSONArray data);
		public abstract void infoFriendApply(JSONArray data);
		public abstract void infoFriendApplyRefuse(JSONObject data);
		public abstract void infoFriendInfoChange(JSONArray data);
	}
	/**
	 * Adapter for the add event; the payload is the first element of the reply.
	 */
	public static abstract class InfoFriendAdd extends SdkCallback<JSONArray> {
		public abstract void onResult(JSONArray data);
		/**
		 * The code and message from onFail are dropped before this is called.
		 */
		public void onFailure(){}
		@Override
		public final void onSuccess(JSONArray result) {
			try {
				// Yields null if element 0 is missing or not an array, and that null is still
				// passed to onResult.
				JSONArray data = result.optJSONArray(0);
				onResult(data);
			} catch (Exception e) {
				Log.w("FriendHandlers", "InfoFriendAdd#onSuccess exception found, msg: " + e.getMessage());
			}
		}
		@Override
		public final void onFail(int code, String msg){
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			// Returns true, in contrast to the request callbacks in Friend.
			return true;
		}
	}


	/**
	 * Same unwrapping as InfoFriendAdd, feeding infoFriendDel through the map entry.
	 */
	public static abstract class InfoFriendDel extends SdkCallback<JSONArray> {
		public abstract void onResult(JSONArray data);
		public void onFailure(){}
		@Override
		public final void onSuccess(JSONArray result) {
			try {
				JSONArray data = result.optJSONArray(0);
				onResult(data);
			} catch (Exception e) {
				Log.w("FriendHandlers", "InfoFriendDel#onSuccess exception found, msg: " + e.getMessage());
			}
		}
		@Override
		public final void onFail(int code, String msg){
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return true;
		}
	}


	/**
	 * Same unwrapping, feeding infoFriendApply.
	 */
	public static abstract class InfoFriendApply extends SdkCallback<JSONArray> {
		public abstract void onResult(JSONArray data);
		public void onFailure(){}
		@Override
		public final void onSuccess(JSONArray result) {
			try {
				JSONArray data = result.optJSONArray(0);
				onResult(data);
			} catch (Exception e) {
				Log.w("FriendHandlers", "InfoFriendApply#onSuccess exception found, msg: " + e.getMessage());
			}
		}
		@Override
		public final void onFail(int code, String msg){
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return true;
		}
	}


	/**
	 * Still extends SdkCallback<JSONArray>; only the unwrapped element is treated as an object.
	 */
	public static abstract class InfoFriendApplyRefuse extends SdkCallback<JSONArray> {
		public abstract void onResult(JSONObject data);
		public void onFailure(){}
		@Override
		public final void onSuccess(JSONArray result) {
			try {
				// optJSONObject gives null if element 0 is not an object.
				JSONObject data = result.optJSONObject(0);
				onResult(data);
			} catch (Exception e) {
				Log.w("FriendHandlers", "InfoFriendApplyRefuse#onSuccess exception found, msg: " + e.getMessage());
			}
		}
		@Override
		public final void onFail(int code, String msg){
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return true;
		}
	}


	/**
	 * Same unwrapping as the other array events, feeding infoFriendInfoChange.
	 */
	public static abstract class InfoFriendInfoChange extends SdkCallback<JSONArray> {
		public abstract void onResult(JSONArray data);
		public void onFailure(){}
		@Override
		public final void onSuccess(JSONArray result) {
			try {
				JSONArray data = result.optJSONArray(0);
				onResult(data);
			} catch (Exception e) {
				Log.w("FriendHandlers", "InfoFriendInfoChange#onSuccess exception found, msg: " + e.getMessage());
			}
		}
		@Override
		public final void onFail(int code, String msg){
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return true;
		}
	}


}

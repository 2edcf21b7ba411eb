/*
 * Connects H5 pages to the game's Lua side. jsNotifyLua weakly remembers the calling WebView under
 * a key of the form callbackId@@hash and sends Lua an event carrying url, item, args and that key
 * as cbid. callbackJS later splits the cb_id from Lua, finds the caller by the full key, gives it
 * the wrapped message, and removes the entry. Messages that are null, arrive without a context, or
 * lack a two-part numeric id go to EjoyWebView.callbackJS.
 */
package com.torbenix.fenvevio.browser.channel;

import android.text.TextUtils;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.EjoyWebView;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.browser.BrowserWebView;
import com.torbenix.fenvevio.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Html5 与Sdk以及游戏通信的通道
 *
 */

public class WebViewChannel {

	/**
	 * Entries are removed only in callbackJS; the map is not synchronized.
	 */
	private Map<String, WeakReference<JSCallback>> callerArray = new HashMap<>(6);
	private static final String TAG = "WebViewChannel";
	private static final int JSARGS_EVENT = 0;
	private static final String SEPARATOR = "@@";

	/**
	 * JS 调用lua的回调函数接口声明
	 */
	public interface JSCallback{
		void jsCallback(String keyName, String result);
	}


	private WebViewChannel(){}

	private static class InstanceHolder {
		private static WebViewChannel INSTANCE = new WebViewChannel();
	}

	public final static WebViewChannel instance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 通知游戏html5事件
	 * @param caller 	调用者
	 * @param url 		调用当前url
	 * @param item 		调用事件（由外部定义）
	 * @param args 		调用参数
	 * @param callbackId 回调id
	 * @return 			返回成功则是非null
	 */
	public JSONObject jsNotifyLua(JSCallback caller,
								  String url,
								  JSONObject item,
								  JSONObject args, String callbackId) throws Exception {
		// A null caller gets null, and no event is sent.
		if (caller == null) return null;
		int hash = caller.hashCode();
		JSONObject logArgs = args==null ? new JSONObject() : args;
		// For example callbackId "cb1" and hash 12345 give the key "cb1@@12345".
		String key = callbackId+ SEPARATOR+hash;
		callerArray.put(key, new WeakReference<>(caller)); // NOTE : 注意使用WeakReference时的GC问题
		JSONObject jsonArgs = new JSONObject();
		jsonArgs.put("url", url);
		jsonArgs.put("item", item);
		jsonArgs.put("args", logArgs);
		jsonArgs.put("cbid", key);
		LuaCall.sendWebViewEvent(JSARGS_EVENT, jsonArgs, null);
		// The empty object only means the event was sent; the real result arrives later through
		// callbackJS.
		return new JSONObject();
	}

	/**
	 * 供JS回调Android的接口
	 * @param message 	数据格式：{"cb_id":"keyName@@hash", "message":"..."}
	 */
	public void callbackJS(JSONObject message) {
		if (message == null) {
			LogUtil.w(TAG, "callbackJS failed, params is null!");
		} else if (FenveVio.getInstance().getCtx() == null) {
			LogUtil.w(TAG, "context is null");
		} else {
			String cbID 		= message.optString("cb_id");
			if (TextUtils.isEmpty(cbID)) {
				LogUtil.w(TAG, "callbackJS failed, callback id is empty!");
			} else {
				String keyName="";
				int hash = -1;
				// "cb1@@12345" splits into ["cb1", "12345"]; an id that itself contains the
				// separator gives more than two parts and falls through.
				String[] arr = cbID.split(SEPARATOR);
				if(arr.length == 2) {
					keyName = arr[0];
					try {
						// A non-numeric hash part becomes -1, and a caller whose hash really is -1
						// is treated the same way.
						hash = Integer.valueOf(arr[1]);
					} catch (Throwable t) {
						hash = -1;
					}
				}
				String cbReq = message.optString("message");
				if(hash != -1) {
					// The lookup uses the whole cb_id, and only keyName reaches the callback.
					WeakReference<JSCallback> reference = callerArray.get(cbID);
					if(reference != null) {
						JSCallback caller = reference.get();
						if(caller != null) caller.jsCallback(keyName, BrowserWebView.createJsPromptText(cbReq, ""));
					}
					// The entry is removed even when the caller is missing or has been collected.
					callerArray.remove(cbID);
					return;
				}
			}
		}
		// Reached for a null message, a null context, an empty id, or an id that does not parse
		// into a name and a hash.
		EjoyWebView.callbackJS(message);
	}

}

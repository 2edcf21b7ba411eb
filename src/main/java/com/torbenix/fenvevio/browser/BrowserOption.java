/*
 * Parses a JSON option string into the public configuration fields of a web container, keeping
 * each field's initial value when its key is absent or cannot be read as that type. The parsed
 * JSONObject is kept so that writeToParcel can send the same JSON text across a Parcel, and the
 * private Parcel constructor rebuilds the object by running the string constructor again on the
 * receiving side. Fields changed after construction are therefore not carried through a Parcel;
 * only the originally parsed JSON is. HTTP status codes to collect start from a fixed default set
 * and can be extended, but not reduced, by the "custom_http_error" array.
 */
package com.torbenix.fenvevio.browser;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 容器选项，用于传递关闭回调，是否配置工具栏等配置。
public class BrowserOption implements Parcelable {

	// 是否以半屏模式显示容器
	public boolean compactMode = false;
	// 是否隐藏关闭按钮
	public boolean hideCloseBtn = false;
	// 容器打开上报
	public boolean statOpen = true;
	// 是否上报性能数据
	public boolean statPerformance = false;
	// 是否上报错误
	public boolean statError = true;
	// 是否使用刘海屏区域
	public boolean useCutout = false;
	// 工具栏配置
	public JSONObject toolbarConfig = null;
	// 关闭时回传的事件数据
	public String closeEventData = "";
	// 访问出错后的兜底URL
	public String fallbackUrl = "";
	// WebView的id
	public String webViewId = "";
	// 容器来源
	public String fromSource = "";
	// 是否禁用返回键
	public boolean disableBackKeyPress = false;
	// 是否允许自动播放媒体
	public boolean enbaleAutoMediaPlayback = false;
	// 是否开启加载中显示,默认开启
	public boolean enableLoading = true;
	// 是否禁用自动调整字体
	public boolean disableAutoFontSize = false;
	// 配置返回键操作
	public String backKeyAction = "";
	// 是否需要启用fragment实现
	public boolean useFragment = false;
	// 是否预加载该webview容器
	public boolean preload = false;
	// 预加载容器常驻内存
	public boolean preloadKeepAlive = false;
	// 预加载容器刷新
	public boolean preloadRefresh = false;
	// 使用定制错误提示
	public boolean useCustomErrorPage = true;
	// 屏幕方向
	public String screenOrientation = "";

	public String traceId;

	//采集指定的http错误码
	public Set<Integer> customHttpErrorIntercept;

	/**
	 * Parsed option JSON, kept for writeToParcel; it stays null when the string is not valid JSON.
	 */
	private JSONObject jsonObject;

	/**
	 * @param optionStr JsonString
	 */
	public BrowserOption(String optionStr) {
		// A null or empty string becomes "{}", so every field keeps its default and the default
		// error-code set is still built.
		if (TextUtils.isEmpty(optionStr)){
			optionStr = "{}";
		}
		// On invalid JSON the constructor returns here, so all fields keep their initial values,
		// jsonObject stays null and customHttpErrorIntercept stays null.
		try {
			jsonObject = new JSONObject(optionStr);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Each opt call falls back to the field's current value or a literal when the key is
		// missing or not convertible, so {"compactMode":true} changes only compactMode.
		compactMode = jsonObject.optBoolean("compactMode", compactMode);
		hideCloseBtn = jsonObject.optBoolean("hide_close_btn", hideCloseBtn);
		statPerformance = jsonObject.optBoolean("stat_performance", statPerformance);
		statOpen = jsonObject.optBoolean("stat_open", statOpen);
		statError = jsonObject.optBoolean("stat_error", statError);
		closeEventData = jsonObject.optString("closeEventData", closeEventData);
		fallbackUrl = jsonObject.optString("fallback_url", fallbackUrl);
		useCutout = jsonObject.optBoolean("use_cutout", useCutout);
		webViewId = jsonObject.optString("webview_id", webViewId);
		fromSource = jsonObject.optString("from_source", fromSource);
		disableBackKeyPress = jsonObject.optBoolean("disable_backkey_press", false);
		backKeyAction = jsonObject.optString("backkey_action", "");
		// optJSONObject yields null when "toolbar" is absent or not an object, so toolbarConfig
		// can be null after parsing.
		toolbarConfig = jsonObject.optJSONObject("toolbar");
		enbaleAutoMediaPlayback = jsonObject.optBoolean("enable_auto_media_playback", false);
		enableLoading = jsonObject.optBoolean("enable_loading", true);
		disableAutoFontSize = jsonObject.optBoolean("disable_auto_fontsize", false);
		preload = jsonObject.optBoolean("preload", false);
		preloadKeepAlive = jsonObject.optBoolean("preload_keep_alive", false);
		preloadRefresh = jsonObject.optBoolean("preload_refresh", false);
		useFragment = jsonObject.optBoolean("use_fragment", false);
		useCustomErrorPage = jsonObject.optBoolean("custom_error", true);
		screenOrientation = jsonObject.optString("screen_orientation", "");

		// Defaults are added first and JSON entries afterwards; the Set collapses duplicates, so
		// listing 404 again adds nothing.
		customHttpErrorIntercept = new HashSet<>();
		// 默认采集的http错误码
		Integer[] defaultErrors = {
				400, 401, 402, 403, 404, 405, 406, 407, 408, 409, 410, 411, 412, 413, 414, 415, 416, 417,
				421, 422, 423, 424, 425, 426, 427, 428, 429, 431, 451,
				500, 501, 502, 503, 504, 505, 506, 507, 508, 510, 511
		};
		customHttpErrorIntercept.addAll(Arrays.asList(defaultErrors));
		if (jsonObject.has("custom_http_error")) {
			// If the key holds something other than an array, optJSONArray returns null and only
			// the defaults remain.
			JSONArray jsonArray = jsonObject.optJSONArray("custom_http_error");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// optInt gives 0 for an element that is not a number, so such an entry adds 0
					// to the set.
					customHttpErrorIntercept.add(jsonArray.optInt(i));
				}
			}
		}
	}

	/**
	 * Reads the single string written by writeToParcel and reparses it through the public
	 * constructor.
	 */
	private BrowserOption(Parcel in) {
		this(in.readString());
	}

	/**
	 * Emits only compactMode and closeEventData; toString relies on this reduced form.
	 */
	public JSONObject toJSONObject() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("compactMode", compactMode);
			jo.put("closeEventData", closeEventData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	@Override
	public String toString() {
		return toJSONObject().toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the parsed JSON rather than current field values, and "{}" when parsing failed,
		// so the reader then gets defaults.
		dest.writeString(jsonObject != null ? jsonObject.toString() : "{}");
	}

	public static final Creator<BrowserOption> CREATOR = new Creator<BrowserOption>() {
		@Override
		public BrowserOption createFromParcel(Parcel source) {
			return new BrowserOption(source);
		}

		@Override
		public BrowserOption[] newArray(int size) {
			return new BrowserOption[size];
		}
	};
}

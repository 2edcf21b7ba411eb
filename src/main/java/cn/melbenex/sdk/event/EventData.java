/*
 * Builds one analytics event record whose fields carry Gson serialization names. create stamps the
 * time, app id, source and run id, then takes reserved keys out of the caller's params map. "time"
 * and "runid" override the defaults, the account keys fill accInfo, and net, ip, latitude,
 * longitude and uuid are copied into devInfo. Game, channel, account, device and cddp blocks come
 * from InfoManager as org.json objects and are converted to Gson JsonObject. The caller's map is
 * changed in place.
 */
package cn.melbenex.sdk.event;

import android.text.TextUtils;

import cn.melbenex.sdk.core.InfoManager;
import cn.melbenex.sdk.core.common.AppInfo;
import cn.melbenex.sdk.core.common.RuntimeInfo;
import cn.melbenex.sdk.utils.JsonUtils;

import com.fenvevio.aclog.log.NGLog;
import com.fenvevio.gson.JsonObject;
import com.fenvevio.gson.JsonParser;
import com.fenvevio.gson.annotations.Expose;
import com.fenvevio.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventData {
	
	private static NGLog LOG = NGLog.createNGLog(EventData.class.getName());
	private static JsonParser jsonParser = new JsonParser();
	
	/**
	 * Milliseconds from System.currentTimeMillis unless the caller supplies "time".
	 */
	@Expose
	@SerializedName("time")
	private long timestamp;

	@Expose
	@SerializedName("appId")
	private String appId;

	@Expose
	@SerializedName("src")
	private String source;

	@Expose
	@SerializedName("event")
	private String event;

	@Expose
	@SerializedName("envInfo")
	private EnvInfo envInfo;

	@Expose
	@SerializedName("params")
	private JsonObject params;

	/**
	 * Nested environment block serialized under "envInfo".
	 */
	private static class EnvInfo {
		@Expose
		@SerializedName("runId")
		private String runId;

		@Expose
		@SerializedName("gmInfo")
		private JsonObject gmInfo;

		@Expose
		@SerializedName("chInfo")
		private JsonObject chInfo;
		
		@Expose
		@SerializedName("accInfo")
		private JsonObject accInfo;
		
		@Expose
		@SerializedName("devInfo")
		private JsonObject devInfo;

		@Expose
		@SerializedName("cddpInfo")
		private JsonObject cddpInfo;

	}
		
	/**
	 * params must be mutable, because reserved keys are removed from it.
	 */
	public static EventData create(String event, Map<String, String> params) {
		assert event != null;
		assert params != null;

		EventData eventData = new EventData();
		eventData.timestamp = System.currentTimeMillis();
		eventData.appId = AppInfo.getAppId();
		eventData.source = AppInfo.getSource();
		eventData.event = event;

		// 环境信息
		eventData.envInfo = new EnvInfo();

		eventData.envInfo.runId = RuntimeInfo.getRunId();

		// parseLong is not guarded, so a value such as "abc" throws NumberFormatException out of
		// create; "12345" sets timestamp to 12345.
		String time = params.remove("time");
		if (!TextUtils.isEmpty(time)) {
			eventData.timestamp = Long.parseLong(time);
		}

		// The key is lowercase "runid", unlike the "runId" field name.
		String runId = params.remove("runid");
		if (!TextUtils.isEmpty(runId)) {
			eventData.envInfo.runId = runId;
		}

		JsonObject gmInfo = JsonUtils.toJsonObject(InfoManager.getInstance().gameInfo().toJson());
		eventData.envInfo.gmInfo = gmInfo;

		JsonObject chInfo = JsonUtils.toJsonObject(InfoManager.getInstance().channelInfo().toJson());
		eventData.envInfo.chInfo = chInfo;

		JSONObject accInfo = new JSONObject();
		String accountId = params.remove("accountId");
		// The other account keys are removed only when accountId is present; otherwise they stay
		// and end up in params. A null value passed to org.json put removes the key instead of
		// storing it.
		if (accountId != null) {
			try {
				accInfo.put("accountId", accountId);
				accInfo.put("personId", params.remove("personId"));
				accInfo.put("ucid", params.remove("ucid"));
				accInfo.put("chUserType", params.remove("chUserType"));
				accInfo.put("chuid", params.remove("chuid"));
				accInfo.put("openId", params.remove("openId"));
			} catch (JSONException e) {
				LOG.e(e);
			}
		}

		// For example, "sdk.role.login" without an accountId sends InfoManager's account info,
		// while other events send an empty accInfo.
		if (accInfo.length() == 0 && event.startsWith("sdk.role")) {
			JSONObject accInfo2 = InfoManager.getInstance().accountInfo().toJson();
			accInfo = accInfo2;
		}
		
		JsonObject jsonObject = JsonUtils.toJsonObject(accInfo);
		eventData.envInfo.accInfo = jsonObject;

		// This runs before buildExtraInfo, so net, ip, latitude, longitude and uuid are still in
		// the map here and appear in params as well as in devInfo.
		eventData.params = JsonUtils.toJsonObject(convertParams(params));

		JsonObject devInfo = JsonUtils.toJsonObject(buildExtraInfo(event, params));
		eventData.envInfo.devInfo = devInfo;

		JsonObject cddpInfo = JsonUtils.toJsonObject(InfoManager.getInstance().cddpInfo().toJson());
		eventData.envInfo.cddpInfo = cddpInfo;

		return eventData;
	}
	
	/**
	 * Each value is passed through JsonUtils.parseValue. A non-null result replaces the string,
	 * and otherwise the raw string is kept, so no key is dropped.
	 */
	private static Map<String, Object> convertParams(Map<String, String> srcParams) {
		Map<String, Object> map = new HashMap<>();
		if (srcParams == null) {
			return map;
		}
		
		for (String key : srcParams.keySet()) {
			String valueStr = srcParams.get(key);
			
			Object value = JsonUtils.parseValue(valueStr);
			if (value != null) {
				map.put(key, value);
			} else {
				map.put(key, valueStr);
			}
		}
		
		return map;
	}
	
	// 启动类事件（含安装事件）
	private static boolean isStartupEvent(String event) {
		// Only these three exact names count; null or empty never does.
		if(!TextUtils.isEmpty(event)){
			return "sdk.startup".equals(event) || 
					"sdk.startup.native".equals(event)||
					"sdk.install".equals(event);   
		}else{
			return false;
		}
	}

	/**
	 * Startup events take the startup form of the device JSON, and other events take the regular
	 * one. Overrides are then written into that object.
	 */
	private static JSONObject buildExtraInfo(String event, Map<String, String> params) {
		JSONObject info;
		if (isStartupEvent(event)) {
			info = InfoManager.getInstance().deviceInfo().toStartupJson();
		} else {
			info = InfoManager.getInstance().deviceInfo().toJson();
		}

		// Each key is removed from params whether or not it is empty, but it is written only when
		// non-empty.
		String net = params.remove("net");
		if (!TextUtils.isEmpty(net)) {
			try {
				info.put("net", net);
			} catch (JSONException e) {
				LOG.e(e);
			}
		}
		
		String ip = params.remove("ip");
        if (!TextUtils.isEmpty(ip)) {
            try {
                info.put("ip", ip);
            } catch (JSONException e) {
                LOG.e(e);
            }
        }
        
		// Coordinates are stored as the strings given and are not parsed into numbers.
		String latitude = params.remove("latitude");
        if (!TextUtils.isEmpty(latitude)) {
            try {
                info.put("latitude", latitude);
            } catch (JSONException e) {
                LOG.e(e);
            }
        }
        
		String longitude = params.remove("longitude");
        if (!TextUtils.isEmpty(longitude)) {
            try {
                info.put("longitude", longitude);
            } catch (JSONException e) {
                LOG.e(e);
            }
        }
        
		String uuid = params.remove("uuid");
        if (!TextUtils.isEmpty(uuid)) {
            try {
                info.put("uuid", uuid);
            } catch (JSONException e) {
                LOG.e(e);
            }
        }

		return info;
	}
}

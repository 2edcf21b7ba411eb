package com.ixnevio.gamecenter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.utils.FileUtil;
import com.torbenix.fenvevio.utils.ZipUtil;
import com.unity3d.player.UnityPlayer;
import com.ixnevio.android.service.OnlineService;
import com.ixnevio.audiomp3.AudioRecorderMain;
import com.ixnevio.audiomp3.HttpVedioUtil;
import com.ixnevio.gamecenter.DB.DatabaseManager;
import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;
import com.ixnevio.gamecenter.net.Message;
import com.ixnevio.gamecenter.utl.UpdateAppUtl;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the game activity: settings from the manifest meta-data, the Unity message bridge, the
 * game-server requests, dynamic update, voice messages and the device jobs that Unity asks for.
 */
public abstract class Basic extends Activity {

	/** Unity receives every message on this object and method, as JSON {"key":..,"value":..}. */
	public static final String UNITY_OBJECT = "GameCenter";
	public static final String UNITY_METHOD = "OnPlatformMessage";

	static String PLATFORM = "";
	String helpStr1 = "";
	protected String mPlatformUserId = "";
	protected String mCurrentServerId = "";
	protected String mCurrentServerUrl = "";
	protected String mCurrPlatfrom = "";
	protected String gameId = "";
	protected String domail_url = "";
	protected String mServerListUrl = "";
	protected String mUserinfoUrl = "";
	protected String ixnevio_deviceid = "";
	protected String deviceId = "";
	protected JSONArray mProductList = null;
	protected JSONArray mProductList_pro = null;
	protected String gameGoleLevel = "", gameRoleId = "", gameRoleName = "", gameZoneId = "",
			gameZoneName = "", gameExtra = "", gameMoney = "", gameVip = "", gameExtraPay = "";

	private boolean debugMode = false;
	private UnityPlayer mUnityPlayer;
	/** Files of the last dynamic update check still to download: index 0 plain, 1 zip. */
	private final List<List<JSONObject>> pendingUpdates = new ArrayList<List<JSONObject>>();
	private final String[] updateDirs = new String[2];
	private String vedioUploadUrl = "";
	private String vedioPath;

	/** Message 0 hides the navigation bar (immersive full screen) after the login. */
	protected Handler hideBottomUIHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pendingUpdates.add(new ArrayList<JSONObject>());
		pendingUpdates.add(new ArrayList<JSONObject>());
		Bundle meta = null;
		try {
			meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (meta == null) {
			meta = new Bundle();
		}
		debugMode = meta.getBoolean("DEBUG_MODE", false);
		domail_url = meta.getString("DOMAIN_URL", "");
		mCurrPlatfrom = String.valueOf(meta.get("PLATFORM_ID"));
		gameId = String.valueOf(meta.get("GAME_ID"));
		PLATFORM = meta.getString("PLATFORM", "");
		SharedPreferences sp = getSharedPreferences("ixnevio", MODE_PRIVATE);
		ixnevio_deviceid = sp.getString("deviceid", null);
		if (ixnevio_deviceid == null) {
			ixnevio_deviceid = UUID.randomUUID().toString();
			sp.edit().putString("deviceid", ixnevio_deviceid).apply();
		}
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null) {
			deviceId = "";
		}
		UnityPlayer.currentActivity = this;
		if (!debugMode) {
			mUnityPlayer = new UnityPlayer(this);
			setContentView(mUnityPlayer);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		FenveVio.getInstance().onPause(this);
		if (mUnityPlayer != null) {
			mUnityPlayer.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mUnityPlayer != null) {
			mUnityPlayer.resume();
		}
	}

	@Override
	protected void onDestroy() {
		if (mUnityPlayer != null) {
			mUnityPlayer.quit();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FenveVio.getInstance().onConfigurationChanged(this, newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FenveVio.getInstance().onSaveInstanceState(this, outState);
	}

	protected boolean isDebugMode() {
		return debugMode;
	}

	protected abstract void checkLoginStatus();

	protected abstract void showSocial();

	protected abstract void accountLogin(String loginservername);

	protected abstract void quickLogin(String loginservername);

	protected abstract void loginChange();

	protected abstract void buyCommodityById(String goodsid);

	/** After the SDK: the update database and the share folder that mShare writes into. */
	protected void initIxnevio() {
		DatabaseManager.getIntence(this);
		new File(getFilesDir(), "zhidian").mkdirs();
	}

	protected void sendMessageToUnityPlayer(String key, String value) {
		JSONObject msg = new JSONObject();
		try {
			msg.put("key", key);
			msg.put("value", value == null ? "" : value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, msg.toString());
	}

	/** A game-server URL of the same form as the login URL, for another action. */
	private String gameUrl(String action) {
		return domail_url + "/index.php/p" + mCurrPlatfrom + "/" + action + "/pid/" + mCurrPlatfrom
				+ "/gid/" + gameId + "/o_system/android";
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "utf-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** HttpConnect reports errors as the exception text; a JSON body means the server answered. */
	private static JSONObject json(String body) {
		try {
			return new JSONObject(body);
		} catch (Exception e) {
			return null;
		}
	}

	protected void stepInfo(String step) {
		stepInfo(step, "");
	}

	protected void stepInfo(String flag, String pageName) {
		new HttpConnect().get(gameUrl("step") + "?step=" + enc(flag) + "&page=" + enc(pageName)
				+ "&deviceid=" + enc(ixnevio_deviceid), new CallBack() {
			@Override
			public void callBack(String body) {
				Log.d("ixnevio", "stepInfo:" + body);
			}
		});
	}

	protected void LoginServer(String url) {
		new HttpConnect().get(url, new CallBack() {
			@Override
			public void callBack(String body) {
				JSONObject data = json(body);
				if (data == null || data.optString("sessionid").length() == 0) {
					sendMessageToUnityPlayer(Message.AUTH_FAILED, body);
					return;
				}
				sendMessageToUnityPlayer(Message.USER_SESSION_ID, data.optString("sessionid"));
				sendMessageToUnityPlayer(Message.USER_INFO, data.optString("userinfo"));
				sendMessageToUnityPlayer(Message.AUTH_SUCCESS, "");
			}
		});
	}

	protected void sendIxnevioDeviceId(String ixneviodeviceid, String deviceid, String platform, String type, String serverId) {
		new HttpConnect().get(gameUrl("device") + "?ixneviodeviceid=" + enc(ixneviodeviceid) + "&deviceid=" + enc(deviceid)
				+ "&platform=" + enc(platform) + "&type=" + enc(type) + "&sid=" + enc(serverId), new CallBack() {
			@Override
			public void callBack(String body) {
				Log.d("ixnevio", "sendIxnevioDeviceId:" + body);
			}
		});
	}

	protected void sendRoleinfo(String userId, String serverId, String roleName, String roleLevel, String extra) {
		new HttpConnect().get(gameUrl("roleinfo") + "?platformuserid=" + enc(userId) + "&sid=" + enc(serverId)
				+ "&rolename=" + enc(roleName) + "&level=" + enc(roleLevel) + "&extra=" + enc(extra), new CallBack() {
			@Override
			public void callBack(String body) {
				if (json(body) != null) {
					sendMessageToUnityPlayer(Message.DATA_SUCCESS, body);
				}
			}
		});
	}

	protected JSONObject getJSONObjectByJSONArray(String key, String value, JSONArray array) {
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && value != null && value.equals(item.optString(key, null))) {
				return item;
			}
		}
		return null;
	}

	protected String serverlistToDynamicUrl(String url, String from, String to) {
		if (url == null) {
			return "";
		}
		return url.replace(from, to);
	}

	protected void serverList() {
		new HttpConnect().get(mServerListUrl, new CallBack() {
			@Override
			public void callBack(String body) {
				if (json(body) == null && !body.trim().startsWith("[")) {
					sendMessageToUnityPlayer(Message.GET_SERVER_LIST_FAILED, body);
					return;
				}
				sendMessageToUnityPlayer(Message.GET_SERVER_LIST_SUCCESS, body);
			}
		});
	}

	protected void platform() {
		sendMessageToUnityPlayer(Message.GET_PLATFORM_SUCCESS, mCurrPlatfrom);
	}

	protected void platformUserId() {
		sendMessageToUnityPlayer(Message.GET_PLATFORM_USERID_SUCCESS, mPlatformUserId);
	}

	protected void maintainNotice() {
		new HttpConnect().get(gameUrl("notice"), new CallBack() {
			@Override
			public void callBack(String body) {
				JSONObject data = json(body);
				sendMessageToUnityPlayer(Message.GET_MAINTAINNOTICE, data == null ? "" : data.optString("notice"));
			}
		});
	}

	/** The installed app's package and version. */
	protected void updateInfoBasic() {
		JSONObject info = new JSONObject();
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			info.put("packagename", getPackageName());
			info.put("versionName", pi.versionName);
			info.put("versionCode", pi.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendMessageToUnityPlayer(Message.GET_APP_INFO, info.toString());
	}

	protected void getShopPropsList() {
		loadGoods("goods", false);
	}

	protected void getShopPropsList_pro() {
		loadGoods("goodspro", true);
	}

	private void loadGoods(String action, final boolean pro) {
		new HttpConnect().get(gameUrl(action) + "?sid=" + enc(mCurrentServerId) + "&platformuserid=" + enc(mPlatformUserId), new CallBack() {
			@Override
			public void callBack(String body) {
				try {
					JSONArray list = new JSONArray(body);
					if (pro) {
						mProductList_pro = list;
					} else {
						mProductList = list;
					}
					sendMessageToUnityPlayer(pro ? Message.PAY_GOODS_LIST_PRO : Message.PAY_GOODS_LIST, body);
				} catch (Exception e) {
					Log.d("ixnevio", "goods list:" + body);
				}
			}
		});
	}

	protected void dynamicUpdate(String url) {
		checkUpdate(url, 0);
	}

	protected void dynamicUpdateZip(String url) {
		checkUpdate(url, 1);
	}

	protected void updateFiles() {
		downloadUpdate(0);
	}

	protected void updateFilesZip() {
		downloadUpdate(1);
	}

	private static String[] updateKeys(int zip) {
		return zip == 0
				? new String[]{Message.GET_DYNAMIC_UPDATE_TOTAL_SIZE, Message.GET_DYNAMIC_UPDATE_PER, Message.GET_DYNAMIC_UPDATE_SUCCESS, Message.GET_DYNAMIC_UPDATE_FAILED}
				: new String[]{Message.GET_DYNAMIC_UPDATE_TOTAL_SIZE_ZIP, Message.GET_DYNAMIC_UPDATE_PER_ZIP, Message.GET_DYNAMIC_UPDATE_SUCCESS_ZIP, Message.GET_DYNAMIC_UPDATE_FAILED_ZIP};
	}

	/**
	 * Reads the file list (url/filelist.json, or url/ziplist.json for zips: [{file, hash, size}]),
	 * keeps the files whose md5 differs from the database and sends their total size.
	 */
	private void checkUpdate(String url, final int zip) {
		final String base = url.startsWith("http") ? url : domail_url + "/" + url;
		updateDirs[zip] = getFilesDir() + "/" + base.substring(base.lastIndexOf('/') + 1);
		final String[] keys = updateKeys(zip);
		new HttpConnect().get(base + (zip == 0 ? "/filelist.json" : "/ziplist.json"), new CallBack() {
			@Override
			public void callBack(String body) {
				try {
					JSONArray files = new JSONArray(body);
					DatabaseManager db = DatabaseManager.getIntence(Basic.this);
					List<JSONObject> pending = new ArrayList<JSONObject>();
					long total = 0;
					for (int i = 0; i < files.length(); i++) {
						JSONObject f = files.getJSONObject(i);
						String have = zip == 0 ? db.SelectHash(f.getString("file")) : db.SelectHash2(f.getString("file"));
						if (!f.getString("hash").equalsIgnoreCase(have)) {
							f.put("url", base + "/" + f.getString("file"));
							pending.add(f);
							total += f.optLong("size");
						}
					}
					pendingUpdates.set(zip, pending);
					sendMessageToUnityPlayer(keys[0], String.valueOf(total));
				} catch (Exception e) {
					sendMessageToUnityPlayer(keys[3], body);
				}
			}
		});
	}

	/** Downloads the pending files, checks their md5, unpacks zips and records each in the database. */
	private void downloadUpdate(final int zip) {
		final List<JSONObject> pending = pendingUpdates.get(zip);
		final String[] keys = updateKeys(zip);
		new Thread() {
			@Override
			public void run() {
				DatabaseManager db = DatabaseManager.getIntence(Basic.this);
				try {
					for (int i = 0; i < pending.size(); i++) {
						JSONObject f = pending.get(i);
						String name = f.getString("file");
						File out = new File(updateDirs[zip], name);
						out.getParentFile().mkdirs();
						if (!UpdateAppUtl.downfile(Basic.this, f.getString("url"), out.getAbsolutePath())
								|| !f.getString("hash").equalsIgnoreCase(FileUtil.md5(out))) {
							throw new Exception(name);
						}
						if (zip == 1) {
							if (!ZipUtil.unzip(out.getPath(), out.getParentFile().getPath())) {
								throw new Exception(name);
							}
							out.delete();
						}
						ContentValues cv = new ContentValues();
						cv.put("file", name);
						cv.put("v", "1");
						cv.put("hash", f.getString("hash"));
						if (zip == 0) {
							db.delete(name);
							db.insert(cv);
						} else {
							db.delete2(name);
							db.insert2(cv);
						}
						sendMessageToUnityPlayer(keys[1], String.valueOf((i + 1) * 100 / pending.size()));
					}
					pending.clear();
					sendMessageToUnityPlayer(keys[2], updateDirs[zip] == null ? "" : updateDirs[zip]);
				} catch (Exception e) {
					sendMessageToUnityPlayer(keys[3], e.getMessage());
				}
			}
		}.start();
	}

	protected void clipoboard(String text) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * Records a voice message. name is the upload URL, type the bit-rate code of AudioRecorderMain
	 * and time the longest recording in seconds; the recording then stops by itself.
	 */
	protected void ykStartVedio(String name, String type, String time) {
		vedioUploadUrl = name;
		vedioPath = getFilesDir() + "/vedio/";
		int code = 1;
		try {
			code = Integer.parseInt(type);
		} catch (Exception e) {
		}
		if (!AudioRecorderMain.startRecording(this, code, "vedio.raw", "vedio.mp3", vedioPath)) {
			sendMessageToUnityPlayer(Message.VEDIO_FAILED, "");
			return;
		}
		try {
			hideBottomUIHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ykStopVedio();
				}
			}, Long.parseLong(time) * 1000);
		} catch (Exception e) {
		}
	}

	/** Stops the recording, uploads the mp3 and sends Unity the server's answer and the length. */
	protected void ykStopVedio() {
		if (vedioPath == null) {
			return;
		}
		hideBottomUIHandler.removeCallbacksAndMessages(null);
		final long ms = AudioRecorderMain.stopRecording(this, 0);
		String mp3 = vedioPath + "vedio.mp3";
		vedioPath = null;
		if (ms <= 0 || !new File(mp3).exists()) {
			sendMessageToUnityPlayer(Message.VEDIO_FAILED, "");
			return;
		}
		HttpVedioUtil.getIntence().uploadFile(vedioUploadUrl, mp3, new CallBack() {
			@Override
			public void callBack(String body) {
				if ("exception".equals(body)) {
					sendMessageToUnityPlayer(Message.VEDIO_FAILED, "");
					return;
				}
				JSONObject r = new JSONObject();
				try {
					r.put("url", body);
					r.put("time", ms);
				} catch (Exception e) {
				}
				sendMessageToUnityPlayer(Message.VEDIO_SUCCESS, r.toString());
			}
		});
	}

	protected void ykPlayVedio(String url) {
		sendMessageToUnityPlayer(Message.START_PLAYVEDIO, url);
		if (url.startsWith("http")) {
			AudioRecorderMain.playRecordingUrl(this, url);
		} else {
			AudioRecorderMain.playRecording(this, "", url);
		}
	}

	protected void getCurrBattery() {
		BatteryManager bm = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
		sendMessageToUnityPlayer(Message.CURR_BATTERY,
				String.valueOf(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)));
	}

	/** Free memory in MB. */
	protected void getIxnevioMemory() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		sendMessageToUnityPlayer(Message.GET_MEMORY, String.valueOf(mi.availMem / (1024 * 1024)));
	}

	protected void yk_restartApplication() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		finish();
		Process.killProcess(Process.myPid());
	}

	protected void startudppush(String serverIp, String serverPort, String userid) {
		Intent intent = new Intent(this, OnlineService.class);
		intent.putExtra("CMD", "START");
		intent.putExtra("serverIp", serverIp);
		intent.putExtra("serverPort", serverPort);
		intent.putExtra("userName", userid);
		intent.putExtra("path_activity", GameCenterActivity.class.getName());
		startService(intent);
	}
}

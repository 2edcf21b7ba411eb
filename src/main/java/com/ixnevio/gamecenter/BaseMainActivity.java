/*
 * Connects the game's login, server entry, payment and exit flows to EjoySDKAPI, and passes each
 * activity lifecycle event on to FenveVio. Login runs in stages: accountLogin starts the SDK
 * login, and onLoginSuccess hands the SDK uid to loginThree, which fetches the platform user id
 * and URLs from a server named in manifest meta-data. accountLoginServer then asks the SDK to
 * enter a server, and onEnterGameSuccess builds the game login URL from the state saved so far.
 * Results go back to the game side as keyed messages through sendMessageToUnityPlayer. Later steps
 * read fields filled by earlier ones (platform user id, server id, openid), so the stages must run
 * in that order.
 */
package com.ixnevio.gamecenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.export.EjoySDKAPI;
import com.torbenix.fenvevio.export.InitParamsBuilder;
import com.torbenix.fenvevio.export.SDKCallbackHandler;
import com.torbenix.fenvevio.export.SDKParams;
import com.torbenix.fenvevio.export.services.Game;
import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;
import com.ixnevio.gamecenter.utl.DialogManager;
import com.ixnevio.gamecenter.utl.FileOperationUtil;
import com.ixnevio.gamecenter.utl.SignUtil;
import com.ixnevio.notchlib.INotchScreen;
import com.ixnevio.notchlib.NotchScreenManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that bridges the Ejoy SDK and the Unity side. It forwards each lifecycle call to
 * FenveVio and reports SDK results to Unity as sendMessageToUnityPlayer keys.
 */
public class BaseMainActivity extends Basic {

	/**
	 * Points to the most recently created instance. It is set in onCreate before init, and SDK
	 * callbacks, retries and helpers use it as their Context; it is null until the first onCreate.
	 */
	public static BaseMainActivity baseMainActivity = null;

	/**
	 * Filled from the "open_id" field of the loginThree response and appended as userid to the
	 * server login URL in onEnterGameSuccess. It stays empty if that response never arrives.
	 */
	private String openid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before init, so callbacks fired during SDK initialisation can already reach
		// this instance through the static field.
		baseMainActivity = this;
		init();
		initIxnevio();
	}

	/**
	 * Opens an SDK vendor page by string identifiers; with null params and a null callback, no
	 * result comes back to the game side.
	 */
	public void openCafeBBS(){
		System.out.println("openCafeBBS.....");
		EjoySDKAPI.instance().invoke("vendors.cafe", "show_cafe_page", null, null);
	}
	private void init() {
		stepInfo("-1");
		System.out.println("getObbDir():" + getObbDir());
		System.out.println("getObbDirs():" + getObbDirs());

		initSdk();
	}
	/**
	 * Kept as a field so onInitFailed can call build() again and retry with exactly the same
	 * settings.
	 */
	InitParamsBuilder initParamsBuilder;
	/**
	 * FenveVio.onCreate runs before sdkInit so the SDK has the activity before initialising.
	 * mSDKCallbackHandler is a field initialiser, so it is already set when this runs.
	 */
	private void initSdk() {
		FenveVio.getInstance().onCreate(this);
		// The push listener registered here only logs the title, content and extra JSON in each of
		// its seven callbacks; no push event is forwarded to the game side.
		initParamsBuilder = new InitParamsBuilder()
		.setProductId("YOUR_PRODUCT_ID")
		.markOverseas()
		.enablePush(new Game.PushListener() {
            @Override
            public void onServerNotification(String title, String content, JSONObject ext) {
                System.out.println("[NATIVE] 推送回调 收到推送 title: " + title + ", content: " + content);
                System.out.println("[NATIVE] 推送回调 收到推送 ext: " + ext);
            }

            @Override
            public void onServerNotificationOpen(String title, String content, JSONObject ext) {
                System.out.println("[NATIVE] 推送回调 打开推送 title: " + title + ", content: " + content);
                System.out.println("[NATIVE] 推送回调 打开推送 ext: " + ext);
            }

            @Override
            public void onServerNotificationInApp(String title, String content, JSONObject ext) {
                System.out.println("[NATIVE] 推送回调 在 app 内打开推送 title: " + title + ", content: " + content);
                System.out.println("[NATIVE] 推送回调 在 app 内打开推送 ext: " + ext);
            }

            @Override
            public void onLocalNotification(String title, String content, JSONObject ext) {
            	System.out.println("[NATIVE] 推送回调 收到 [本地] 推送 title: " + title + ", content: " + content);
                System.out.println("[NATIVE] 推送回调 收到 [本地] 推送 ext: " + ext);
            }

            @Override
            public void onLocalNotificationOpen(String title, String content, JSONObject ext) {
            	System.out.println("[NATIVE] 推送回调 打开 [本地] 推送 title: " + title + ", content: " + content);
                System.out.println("[NATIVE] 推送回调 打开 [本地] 推送 ext: " + ext);
            }

            @Override
            public void onLocalNotificationInApp(String title, String content, JSONObject ext) {
                System.out.println("[NATIVE] 推送回调 在 app 内收到 [本地] 推送 title: " + title + ", content: " + content);
                System.out.println("[NATIVE] 推送回调 在 app 内收到 [本地] 推送 ext: " + ext);
            }

            @Override
            public void onServerMessage(String title, String content, JSONObject ext) {
                System.out.println("[NATIVE] 推送回调 收到消息 title: " + title + ", content: " + content);
                System.out.println("[NATIVE] 推送回调 收到消息 ext: " + ext);
            }
		});
		// The outcome is reported through mSDKCallbackHandler's onInitSuccess or onInitFailed.
		EjoySDKAPI.instance().sdkInit(this, initParamsBuilder.build(), mSDKCallbackHandler);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each lifecycle override calls super first and then forwards the same event, with this
		// activity, to FenveVio.
		FenveVio.getInstance().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		FenveVio.getInstance().onRestart(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		FenveVio.getInstance().onNewIntent(this, intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FenveVio.getInstance().onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FenveVio.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FenveVio.getInstance().onDestroy(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are forwarded as well, so FenveVio receives the request code, result
		// code and data of every result delivered here.
		FenveVio.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}


	@Override
	protected void checkLoginStatus(){
		// Always answers auth_status with the string "false", whatever happened in earlier logins;
		// boxing false and calling toString yields exactly "false".
		sendMessageToUnityPlayer("auth_status",
				((Boolean) false).toString());
	}

	/**
	 * This one handler is passed to sdkInit on the first attempt and on the retry, and its
	 * callbacks drive the login, enter-game, pay and exit flows.
	 */
	SDKCallbackHandler mSDKCallbackHandler = new SDKCallbackHandler() {
			@Override
			public void onInitSuccess() {
				Log.d("ixnevio" , "初始化成功");
			}

			@Override
			public void onInitFailed(int code, String msg) {
				Log.d("ixnevio" , "初始化失败: " + msg + ", code: " + code);
				// 如果初始化失败，可以考虑重新初始化
				if (!initRetried) {
					initRetried = true;
					// Uses baseMainActivity rather than this, because this refers to the handler
					// and not to an activity; the parameters are rebuilt from the saved builder.
					EjoySDKAPI.instance().sdkInit(baseMainActivity, initParamsBuilder.build(), mSDKCallbackHandler);
				}
			}

			private boolean initRetried = false;

			@Override
			public void onLoginSuccess(JSONObject ext) {
				Log.d("ixnevio" , "登录成功 jsonObject=" + ext.toString());
				// optString returns "" when uid is absent, in which case loginThree sends an empty
				// userid.
				String openId = ext.optString("uid");
				loginThree(openId);
			}


			@Override
			public void onLoginFailed(int code, String msg, JSONObject ext) {
				Log.d("ixnevio" , "登录失败: " + msg + ", code: " + code);
				// The SDK's failure message is forwarded unchanged as the payload.
				sendMessageToUnityPlayer(
						"login_failed",
						msg);
			}

			@Override
			public void onLogoutSuccess() {
				Log.d("ixnevio" , "退出登录成功");
				// Sent with an empty payload; the game side only learns that logout happened.
				sendMessageToUnityPlayer(
						"auth_logout",
						"");
			}

			@Override
			public void onLogoutFailed(int code, String msg) {
				Log.d("ixnevio" , "退出登录失败");
			}


			@Override
			public void onPaySuccess(String paidId, JSONObject ext) {
				// Before telling the game, commits a "game.pay" event with the platform user id
				// from loginThree, the server id from accountLoginServer and the paid id.
				SDKParams paramsRole = new SDKParams();
				paramsRole.put("userid", mPlatformUserId);
				paramsRole.put("serverid",mCurrentServerId);
				paramsRole.put("paydata", paidId);
				EjoySDKAPI.instance().sdkCommitEvent("game.pay", paramsRole);
				Log.d("ixnevio" , "支付成功: " + paidId);
				// The payload is empty, so the game side does not receive the paid id from this
				// message.
				sendMessageToUnityPlayer(
						"pay_success",
						"");
			}

			@Override
			public void onPayFail(int code, String msg, String orderId, JSONObject ext) {
				Log.d("ixnevio" , "支付失败，orderId: " + orderId + ", code: " + code + ", msg:" + msg + ", ext: " + ext);
				sendMessageToUnityPlayer(
						"pay_failed",
						"");
			}

			@Override
			public void onExitSuccess() {
				Log.d("ixnevio" , "退出成功");
				// 退出成功后，开发者决定关闭游戏，或者跳转到游戏指定界面
				System.exit(0);
			}

			@Override
			public void onExitFail(int code, String msg) {
				Log.d("ixnevio" , "退出失败，code: " + code + ", msg:" + msg);
			}

			@Override
			public void onEnterGameSuccess(JSONObject ext) {
				// Closes the progress dialog that accountLoginServer opened.
				DialogManager.dismiss();
				String userId = ext.optString("uid");
				String game_token = ext.optString("game_token");
				Log.d("ixnevio" , "登录成功 uid="+userId);
				// Example: with mCurrPlatfrom "7", gameId "3" and server "12", the path is
				// "/index.php/p7/login/pid/7/gid/3/sid/12/o_system/android".
				mCurrentServerUrl = "/index.php/p" +
						mCurrPlatfrom + "/login/pid/" + mCurrPlatfrom + "/gid/" + gameId + "/sid/"
						+ mCurrentServerId + "/o_system/android";

				// The query carries the platform user id and openid from loginThree, SignUtil's
				// "md5" signature info, the package name and game_token. Only game_token is
				// URL-encoded; the other values are appended as they are.
				String url =domail_url+mCurrentServerUrl + "?platformuserid="+mPlatformUserId
						+ "&signinfo="+ SignUtil.getSignInfo(baseMainActivity, "md5")
						+ "&packagename=" +baseMainActivity.getPackageName()+ "&token=" +URLEncoder.encode(game_token)+ "&userid=" +   openid ;
				Log.d("ixnevio" , domail_url+mCurrentServerUrl);
				// Runs the server login request first, then reports the device identifiers
				// together with the current server id.
				LoginServer(url);
				sendIxnevioDeviceId(
						ixnevio_deviceid,
						deviceId,
						PLATFORM,
						"0",
						mCurrentServerId);

			}

			@Override
			public void onEnterGameFail(int code, String msg, JSONObject ext) {
				Log.d("ixnevio" , "进入游戏失败: " + msg + ", code: " + code);
				// Dismissed before reporting, so the dialog from accountLoginServer does not stay
				// on screen after a failure.
				DialogManager.dismiss();
				sendMessageToUnityPlayer(
						"auth_failed",
						msg);

			}

			// Queue updates are accepted and ignored.
			@Override
			public void onQueueUpdate(String s, int i) {

			}

		};


	/**
	 * Reads a base URL from the manifest meta-data key LOGIN_THREE and appends the encoded openId
	 * as userid. It then shows a progress dialog and sends a GET request with HttpConnect. The
	 * response must be JSON with userid, serverlisturl, userinfourl and open_id. If any key is
	 * missing, getString throws and the catch sends login_failed.
	 */
	private void loginThree(String openId){
		ApplicationInfo appInfo = null; //获得ApplicationInfo 接口
		try {
			appInfo = baseMainActivity.getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String url=appInfo.metaData.getString("LOGIN_THREE");
		try {
			// Example: the uid "a b" becomes "a+b". If encoding throws, the raw id is kept and
			// still used.
			openId = URLEncoder.encode(openId, "utf-8");
		}catch (Exception e) {
			e.printStackTrace();
		}
		final String S_GM= url +"?userid="+openId;
		Log.d("ixnevio" , "loginThreeUrl:"+S_GM);
		// Posted to the UI thread, so the dialog is shown there whichever thread called
		// loginThree.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogManager.showProgress(baseMainActivity,
						"이용자 정보 로딩..", true, false);
			}
		});
		new HttpConnect().get(S_GM, new CallBack() {
			@Override
			public void callBack(String body) {
				// The dismiss is posted before the body is parsed, so the dialog closes on both
				// success and failure.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogManager.dismiss();
					}
				});
				Log.d("ixnevio" , body);
				try {
					JSONObject data = new JSONObject(body);
					mPlatformUserId = data.getString("userid");
					mServerListUrl = data.getString("serverlisturl");
					mUserinfoUrl = data.getString("userinfourl");
					// All four fields are assigned before validation, so their values stay set
					// even when login_failed is sent below.
					openid = data.getString("open_id");
					// A user id of "  " trims to "" and is rejected just like a missing server
					// list URL.
					if("".equals(mPlatformUserId.trim())||"".equals(mServerListUrl.trim())){
						sendMessageToUnityPlayer(
								"login_failed",
								"");
						return;
					}
					sendMessageToUnityPlayer(
							"login_success",
							"");
					hideBottomUIHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					// Catches JSON parse errors and missing keys alike and reports them as one
					// plain login_failed.
					sendMessageToUnityPlayer(
							"login_failed",
							"");
				}
			}
		});
	}
	@Override
	protected void showSocial() {
	}


	// 게임시작
	protected void ykEnterGame() {
	}

	@Override
	protected void accountLogin(String loginservername) {
		System.out.println("accountLogin...");
		// The SDK reports back through onLoginSuccess, which continues in loginThree, or through
		// onLoginFailed.
		EjoySDKAPI.instance().sdkLogin();

	}

	/**
	 * Second login stage, to be called after loginThree has set mPlatformUserId, which
	 * onEnterGameSuccess puts into the URL. The dialog opened here is closed in onEnterGameSuccess
	 * or onEnterGameFail.
	 */
	protected void accountLoginServer(String loginservername) {
		Log.d("ixnevio","serverId:"+loginservername);
		DialogManager.showProgress(this,
			"loading....", true, false);
		// Saved before entering the game, so the enter-game callback, payments and player info all
		// use this server id.
		mCurrentServerId = loginservername;
		SDKParams params = new SDKParams();
		params.put("login_server", loginservername);
		EjoySDKAPI.instance().sdkEnterGame(params);
	}

	@Override
	protected void quickLogin(String loginservername) {
		// Behaves exactly like accountLogin.
		accountLogin(loginservername);
	}

	@Override
	protected void loginChange() {
		System.out.println("loginChange...");
		// On success the SDK calls onLogoutSuccess, which sends auth_logout.
		EjoySDKAPI.instance().sdkLogout();
	}



	public void OpenChannelUserCenter() {
		System.out.println("OpenChannelUserCenter");
		EjoySDKAPI.instance().sdkShowUserCenter();
	}

	/**
	 * Finds the product by id in mProductList, checks its recharge flag, builds an order string,
	 * hands it to the game side and then starts the SDK payment.
	 */
	@Override
	protected void buyCommodityById(String goodsid) {
		Log.d("ixnevio", "mProductList = "+mProductList);
		// With no product list, only a toast is shown; the game side receives no message.
		if (mProductList == null) {
			Toast.makeText(baseMainActivity, "no goodlist", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			Log.d("ixnevio", "111");

			// Any exception from here on, including a missing name, amount or rate, lands in the
			// outer catch, which only prints it, so nothing is sent to the game side.
			JSONObject json = getJSONObjectByJSONArray("id",
					goodsid, mProductList);
			Log.d("ixnevio", "productJSON = "+json.toString());

			String name = json.getString("name");
			String amount = json.getString("amount");
			String rate = json.getString("rate");
			// The inner try makes recharge optional: a missing key throws and is caught, and the
			// purchase goes on. A value of "1" shows the toast and stops; "0" lets it continue.
			try{
				String recharge = json.getString("recharge");
				if(!"0".equals(recharge)){//0为开
					Toast.makeText(baseMainActivity, "충전 불가능합니다. 고객센터로 연락해주세요", Toast.LENGTH_LONG).show();
					return;
				}
			}catch(Exception e){
				System.out.println("not found "+goodsid+" recharge");
			}

			// Example: server "12", goods "g1", user "u9", PLATFORM "and" and time 123 give
			// "12|g1|u9|and|123".
			String order = mCurrentServerId + "|"
					+ goodsid + "|" + mPlatformUserId + "|"
					+ PLATFORM + "|"
					 + System.currentTimeMillis();


			Log.d("ixnevio", "name ="+name);
			Log.d("ixnevio", "amount ="+amount);
			Log.d("ixnevio", "rate ="+rate);

			Log.d("ixnevio", "order ="+order);

			Log.d("ixnevio", "order.len ="+order.length());

			// The order is sent to the game side before sdkPay, so the game has it whether or not
			// the payment succeeds.
			sendMessageToUnityPlayer("get_change_order",   order);
			SDKParams params = new SDKParams();
			SDKParams exts = new SDKParams();
			// The order travels to the SDK as attach_params inside ext; count is always 1 and
			// pay_vendor is always "OFFICIALPAY".
			exts.put("attach_params",order);
			params.put("count", 1)
					.put("product_id", goodsid)
					.put("ext", exts)
			//专用channel充值
				  .put("pay_vendor", "OFFICIALPAY");
			EjoySDKAPI.instance().sdkPay(params);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as buyCommodityById, but it uses mProductList_pro and puts largeGoodsId before the
	 * timestamp. Example: "12|g1|u9|and|L5|123" has six fields instead of five.
	 */
	protected void buyCommodityById_pro(String goodsid, String largeGoodsId) {
		if (mProductList_pro == null) {
			Toast.makeText(baseMainActivity, "no goodliost", Toast.LENGTH_LONG).show();
			return;
		}
		try {


			JSONObject json = getJSONObjectByJSONArray("id",
					goodsid, mProductList_pro);
			String name = json.getString("name");
			String amount = json.getString("amount");
			String rate = json.getString("rate");
			try{
				String recharge = json.getString("recharge");
				if(!"0".equals(recharge)){//0为开
					Toast.makeText(baseMainActivity, "충전 불가능합니다. 고객센터로 연락해주세요", Toast.LENGTH_LONG).show();
					return;
				}
			}catch(Exception e){
				System.out.println("not found "+goodsid+" recharge");
			}
			String order = mCurrentServerId + "|"
					+ goodsid + "|" + mPlatformUserId + "|"
					+ PLATFORM + "|" + largeGoodsId + "|"
					+ System.currentTimeMillis();


			Log.d("ixnevio", "name ="+name);
			Log.d("ixnevio", "amount ="+amount);
			Log.d("ixnevio", "rate ="+rate);

			Log.d("ixnevio", "order ="+order);
			Log.d("ixnevio", "order.len ="+order.length());

			sendMessageToUnityPlayer("get_change_order",   order);
			SDKParams params = new SDKParams();

			SDKParams exts = new SDKParams();
			exts.put("attach_params",order);
			params.put("count", 1)
					.put("product_id", goodsid)
					.put("ext", exts)
			//专用channel充值
					.put("pay_vendor", "OFFICIALPAY");
			EjoySDKAPI.instance().sdkPay(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	protected void exitPlatform() {
		// On success onExitSuccess ends the process with System.exit; on failure onExitFail only
		// logs.
		EjoySDKAPI.instance().sdkExit();
	}

	public void showExitGame(){
		// Only asks the game side to show its exit prompt; the SDK is not called.
		sendMessageToUnityPlayer("show_exit","");
	}


	public void openCustomerService(){
		System.out.println("openCustomerService");
		JSONObject param = new JSONObject();
		try {
			// Both values are strings, so enable_toolbar holds the text "false" and not a JSON
			// boolean.
			param.put("orientation","portrait");//or"landscape"
			param.put("enable_toolbar", "false");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		EjoySDKAPI.instance().getService(Game.class).showCustomService(param, new Game.ShowCustomServiceCallback() {
			@Override
			public void onResult(boolean result) {
				// The result is only logged and is not passed to the game side.
				Log.d("ixnevio" , "succ:"+result);
			}
		});
	}


	public void completeXinshou(String roleName,String roleId,String serverId,String serverName) {
		// Only logs the role and server details; nothing is sent to the SDK.
		Log.d("ixnevio" , "completeXinshou:roleId:" + roleId
				+ "：roleName："+roleName
				+ "：serverId："+serverId
				+ "：serverName："+serverName
		);
	}

	public void completeGuanKa(String roleName,String roleId,String serverId,String serverName,String name) {
		Log.d("ixnevio" , "completeXinshou:roleId:" + roleId
				+ "：roleName："+roleName
				+ "：serverId："+serverId
				+ "：serverName："+serverName+" :name"+name
		);
	}

	public void unlockAchievement(String roleName,String roleId,String serverId,String serverName,String name) {
		Log.d("ixnevio" , "unlockAchievement:roleId:" + roleId
				+ "：roleName："+roleName
				+ "：serverId："+serverId
				+ "：serverName："+serverName+" :name"+name
		);
	}


	/**
	 * Logs the role, then gives the SDK the player info. server_id comes from mCurrentServerId,
	 * set in accountLoginServer, and not from zoneId.
	 */
	protected void ykEnterGame(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, String extra) {
		Log.d("ixnevio" , "enterGame:roleId:" + roleId
						+ "：roleName："+roleName
						+ "：roleLevel："+roleLevel
						+ "：zoneId："+zoneId
						+ "：zoneName："+zoneName
						+ "：extra："+extra
		);

		SDKParams paramsRole = new SDKParams();
		paramsRole.put("player_id", roleId)
				.put("player_name", roleName)
				.put("server_id", mCurrentServerId);
		EjoySDKAPI.instance().sdkSetPlayerInfo(paramsRole);
	}

	protected void ykLevelUp(String level) {
		// Only logs the new level.
		Log.d("ixnevio" , "levelup:" + level);
	}

	protected void ykCreateRole(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, String extra) {
		Log.d("ixnevio" , "createRole:roleId:" + roleId
				+ "：roleName："+roleName
				+ "：roleLevel："+roleLevel
				+ "：zoneId："+zoneId
				+ "：zoneName："+zoneName
				+ "：extra："+extra
		);

	}

	/**
	 * The first mShareFB or mShare call sets this flag, and nothing in this class clears it, so
	 * every later share call returns at once.
	 */
	boolean isSharecmp = false;

	public void mShareFB(String cap, String url) {
		if (isSharecmp)
			return;
		isSharecmp = true;
	}

	public void openURL(String s) {
		// startActivity throws ActivityNotFoundException if no app can handle the URI.
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setData(Uri.parse(s));
		startActivity(it);
	}

	/**
	 * Sets the one-time flag before checking the file, so a missing file still uses up the share.
	 * It then resizes the picture into files/zhidian/share.png at 800x480 with quality 50.
	 */
	public void mShare(String shareParams, String cap, int operation, String shareFile) {
		if(isSharecmp)
			return;
		isSharecmp = true;
		Log.d("ixnevio" , "mUserinfoUrl = "+mUserinfoUrl);
		// serverlistToDynamicUrl derives an upload URL from mUserinfoUrl; here the URL is only
		// logged.
		String url = serverlistToDynamicUrl(mUserinfoUrl, "SelectUserinfo", "sendImage");
		Log.d("ixnevio" , " share url= "+url);
		Log.d("ixnevio" , shareParams);
		Log.d("ixnevio" , cap);
		Log.d("ixnevio" , operation+"");
		Log.d("ixnevio" , " picpath= "+shareFile);

		File picT = new File(shareFile);
		if(!picT.exists()){
			Log.d("ixnevio" , "shareFile  不存在");
			return ;
		}
		if(!shareFile.startsWith("/")){
			shareFile = "/"+shareFile;
		}
		Log.d("ixnevio" , "最终picpath路径 = "+ shareFile);
		String sharePath = getFilesDir().getAbsolutePath()+"/zhidian/share.png";
		Log.d("ixnevio" , "sharepic  要分享图片要保存的本地路径及名字 = "+sharePath);
		baseMainActivity.transImage(shareFile, sharePath, 800,480,50);
		Log.d("ixnevio" , url);
		Log.d("ixnevio" , sharePath);
	}

	/**
	 * Scales each axis on its own, so the output is exactly width x height and the aspect ratio is
	 * not kept. Example: 1000x1000 to 800x480 uses the scales 0.8 and 0.48. The file is written as
	 * JPEG whatever its extension.
	 */
	public void transImage(String fromFile, String toFile, int width,
						   int height, int quality) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(fromFile);
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			float scaleWidth = (float) width / bitmapWidth;
			float scaleHeight = (float) height / bitmapHeight;
	          Matrix matrix = new Matrix(); 
			matrix.postScale(scaleWidth, scaleHeight);
	          Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmapWidth, bitmapHeight, matrix, false);
	          File myFile = new File(toFile);
	          if (myFile.exists())
	                     myFile.delete();
	          // createNewFile throws IOException if the parent directory does not exist; the
	          // exception is caught and printed.
	          myFile.createNewFile();
	          FileOutputStream fos = new FileOutputStream(myFile);
			if (resizeBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
				fos.flush();
				fos.close();
			}
			// Both bitmaps are recycled to free pixel memory at once. With a scale of 1 on both
			// axes, createBitmap can return the source bitmap itself, and the second isRecycled
			// check prevents recycling it twice.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			if (!resizeBitmap.isRecycled()) {
				resizeBitmap.recycle();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores the role fields for later use and sends the role info together with the platform user
	 * id and the current server id.
	 */
	public void ykGameRoleInfo(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, String extra){
		gameGoleLevel = roleLevel;
		gameRoleId = roleId;
		gameRoleName = roleName;
		gameZoneId = zoneId;
		gameZoneName = zoneName;
		gameExtra = extra;
		sendRoleinfo(
		mPlatformUserId,
				mCurrentServerId,
		gameRoleName,
		gameGoleLevel,
		gameExtra);
		Log.d(
				"ixnevio",
				"gameGoleLevel:" + gameGoleLevel +
						" gameRoleId:" + gameRoleId +
						" gameRoleName:" + gameRoleName +
						" gameZoneId:" + gameZoneId +
						" gameZoneName:" + gameZoneName +
						" gameExtra:" + gameExtra
		);
	}
	public void ykPayGameRoleInfo(String money, String vip, String extra){
		// Only stores and logs these values; this class sends them nowhere.
		gameMoney = money;
		gameVip = vip;
		gameExtraPay = extra;
		Log.d(
				"ixnevio",
				"gameMoney:" + gameMoney +
						" gameVip:" + gameVip +
						" gameExtraPay:" + gameExtraPay
		);
	}

	/**
	 * Deletes the whole internal files directory, including the share image under zhidian. Success
	 * closes the activity; failure tells the user the path to delete by hand.
	 */
	public void cleanCache() {
		DialogManager.showProgress(baseMainActivity,
				"캐시 삭제 중...", true, false);
		String mPath = getFilesDir().getAbsolutePath();
		FileOperationUtil.deleteDirectory(mPath,new FileOperationUtil.DeleteCallback() {
			@Override
			public void finish(final boolean is_succ) {
				// The dismiss runs on whatever thread calls finish, while the toasts are posted to
				// the UI thread.
				DialogManager.dismiss();
				baseMainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!is_succ){
							Toast.makeText(baseMainActivity, "캐시 삭제 실패 "+mPath+" 목록 수동 삭제해주세요", Toast.LENGTH_LONG).show();

						}else {
							Toast.makeText(baseMainActivity, "캐시 삭제 성공. 게임 재접속해보세요.", Toast.LENGTH_LONG).show();
							// Closes this activity after a successful delete, so the game is
							// entered again from a clean state.
							baseMainActivity.finish();
						}
					}
				});
			}
		});
	}

	/**
	 * Allows drawing into the notch area, then reports the notch details to the game side as JSON.
	 * hasNotchScreen is the string "true" or "false", and the key "notchWight" is spelled exactly
	 * as the game side expects.
	 */
	public void ykOpenNotchScreen() {
		System.out.println("ykOpenNotchScreen");
		NotchScreenManager.getInstance().setDisplayInNotch(this);
		NotchScreenManager.getInstance().getNotchDetailInfo(this, new INotchScreen.NotchScreenDetailInfoCallback() {
			@Override
			public void onDetailResult(INotchScreen.NotchScreenInfo notchScreenInfo, int width, int height, String location) {
				Log.i("ixnevio", "Is this screen notch? " + notchScreenInfo.hasNotch);
				JSONObject notchScreenInfoJSON = new JSONObject();

				if(notchScreenInfo.hasNotch){
					try {
						notchScreenInfoJSON.put("hasNotchScreen","true");
						notchScreenInfoJSON.put("notchWight",width);
						notchScreenInfoJSON.put("notchHeight",height);
						notchScreenInfoJSON.put("notchLocation",location);
						// The model name is URL-encoded; for example "A B 1" becomes "A+B+1".
						notchScreenInfoJSON.put("name", URLEncoder.encode(Build.MODEL));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				    sendMessageToUnityPlayer("notchScreenInfo",notchScreenInfoJSON.toString());
					System.out.println("hasNotchScreen():true");
				}else{
					try {
						notchScreenInfoJSON.put("hasNotchScreen","false");
						// Without a notch, notchHeight holds the status bar height in pixels
						// instead.
						notchScreenInfoJSON.put("notchHeight", getStatusBarHeight(baseMainActivity));
						notchScreenInfoJSON.put("name", URLEncoder.encode(Build.MODEL));
					}catch (JSONException e){
						e.printStackTrace();
					}
					sendMessageToUnityPlayer("notchScreenInfo",notchScreenInfoJSON.toString());
				}
			}
		});
	}

	/**
	 * Looks up the system dimension "status_bar_height" by name in the "android" package.
	 * getIdentifier returns 0 when the name is not found, and the method then returns 0. Example:
	 * 24dp at density 3 gives 72 px.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
